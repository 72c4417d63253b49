/*
 * One frame of the match: two PlayerStates, the ball, the frame number it stands for (serve) and
 * the round tag (set). tick() updates both players, moves the ball, tests hits for each court
 * side, then tests walls, net and ground. Touches and ground hits arrive as exceptions that end in
 * handleTouch or handleRally. When a rally ends, phase records that frame and pendingOwner records
 * the losing side. Exactly 120 frames later, the ball is reset for the other player to serve.
 */
package com.evvavo.blobbyvolley.conadapters.multi.data;

import com.evvavo.blobbyvolley.conadapters.multi.BallRenderer;
import com.evvavo.blobbyvolley.conadapters.multi.PlayerInfo;

public class GameState {

	private PlayerState leftBody;
	private PlayerState rightBody;
	
	private Ball ball;
	
	public int serve;
	public int set;
	/**
	 * Frame at which the last rally ended; initRound and reset set it negative.
	 */
	private int phase;
	/**
	 * Court side of the player who lost the last rally, or -1 when no serve reset is due.
	 */
	private int pendingOwner;
	
	
	private int startLeft;
    private int startRight;
    
    public GameState() {
    	super();
        
        leftBody = new PlayerState();
        rightBody = new PlayerState();
        ball = new Ball();
        
        phase = -1;
        pendingOwner = -1;
    }
    
    public void initRound(int left, int right)
    {
    	startLeft = left;
    	startRight = right;
    	leftBody.reset(left, serve);
    	rightBody.reset(right, serve);
     	ball.setFrame(serve);
        
        phase = -130;
        pendingOwner = 0;
    }
    
	public void setServerSide(Side side) {
		if(side == Side.PLAYER) {
			ball.reset(leftBody.side, serve);
		}
		else {
			ball.reset(rightBody.side, serve);
		}
	}
	
	public void syncPlayers(PlayerInfo left, PlayerInfo right, BallRenderer ballRenderer)
    {
		leftBody.writeTo(left);
		rightBody.writeTo(right);
		
		ball.writeTo(ballRenderer, leftBody.side, left.playerIndex);
    }

	public void copyFrom(GameState source) {
		// The children take this state's own frame number rather than the source's.
		this.leftBody.copyFrom(source.leftBody, serve);
		this.rightBody.copyFrom(source.rightBody, serve);
		this.ball.copyFrom(source.ball, serve);
		
		this.phase = source.phase;
        this.pendingOwner = source.pendingOwner;
		
	}

	public void reset(int set, int serve) {
		this.set = set;
		this.serve = serve;
		
		phase = -120;
        pendingOwner = -1;

        if (set >= 0)
        {
        	leftBody.reset(startLeft, serve);
        	rightBody.reset(startRight, serve);
        	ball.setFrame(serve);
        }
	}

	public void setState(int set, int serve, int left, int right) {
		this.set = set;
		this.serve = serve;
		initRound(left, right);
	}

	public boolean applyInput(Side side, long x, boolean sliding, boolean jumping) {
		
		//check if its the left player
        if (side == Side.PLAYER) {
        	return leftBody.updateInput(x, sliding, jumping);
        }
        else {
        	return rightBody.updateInput(x, sliding, jumping);
        }
	}

	public void tick(Simulation.Listener listener) {
		leftPlayer().update();
		rightPlayer().update();
		
		ball.step();
		
		try
    	{
    		ball.checkPlayerHit(leftPlayer());
    	} 
    	catch (BallHitException e)
    	{    		
    		handleTouch(listener, e.player);
    	}

    	try
    	{
    		ball.checkPlayerHit(rightPlayer());
    	}
    	catch (BallHitException e)
    	{
    		handleTouch(listener, e.player);
    	}
    	
    	try
    	{
    		ball.collideWithWorld();
    	}
    	catch (GroundHitException e)
    	{
    		handleRally(listener, getPlayerByIndex(e.side));
    	}
    	
		
    	// Fires only on the 120th frame after the rally ended.
    	if ((serve - phase) == 120)
        {
            if (pendingOwner >= 0)
            {
                if (getPlayerByIndex(pendingOwner) == leftBody)
                    setServerSide(Side.OPPONENT);
                else
                	setServerSide(Side.PLAYER);
                pendingOwner = -1;
            }
        }
	}
	
	private PlayerState getPlayerByIndex(int side) {
		
		// Matches by court side; any side that isn't leftBody's returns rightBody.
		if(leftBody.side == side)
			return leftBody;
		else
			return rightBody;
	}
	
	private void handleTouch(Simulation.Listener listener, PlayerState player) {
		// A touch clears the other player's count, so counts only run across consecutive touches
		// by one side.
		otherPlayer(player).hitCount = 0;

    	if (!player.spiking) {
    		player.spiking = true;
    		listener.onBallTouch();
    	}
    	// A fourth or later touch in a row loses the rally for this player.
    	if (player.hitCount >= 4) {
    		handleRally(listener, player);
    	}
		
	}
	
	private void handleRally(Simulation.Listener listener, PlayerState player) {
		// This guard turns a second fault in the same frame into a no-op, so the score rises at
		// most once per frame.
		if (!(phase == serve)) {
            pendingOwner = player.side;
            PlayerState opponent = otherPlayer(player);
            opponent.score++;
            player.resetHits();
            opponent.resetHits();
            phase = serve;
            ball.setGroundHitArmed(false);
            leftBody.lastSetTime = serve;
            rightBody.lastSetTime = serve;
            listener.onRoundEnd();
        }
	}
	
	private PlayerState otherPlayer(PlayerState player) {
		if(player == leftBody) {
			return rightBody;
		}
		else {
			return leftBody;
		}
	}
	
	public PlayerState getPlayer(Side side) {
		return (side == Side.PLAYER) ? leftBody : rightBody;
	}
	
	private PlayerState leftPlayer() {
		// Selects by court side 0, which is rightBody when the slots are swapped.
		return (leftBody.side == 0) ? leftBody : rightBody;
	}
	
	private PlayerState rightPlayer() {
		return (leftBody.side == 1) ? leftBody : rightBody;
	}
	
}
