/*
 * Runs the networked match as a rollback simulation over a ring of historySize GameStates, one
 * slot per frame modulo the ring size. advance() builds frames from pending up to the frame the
 * clock says has elapsed, copying each from its predecessor and ticking it, then pushes the newest
 * state to the renderers. applyInput() writes input into a past frame and, if that changes it,
 * moves pending back so the next advance() replays from there. startFrame, advance and applyInput
 * synchronize on this object. startFrame reads serving and hosting, and advance() stays idle while
 * frame is 0.
 */
package com.evvavo.blobbyvolley.conadapters.multi.data;

import android.os.SystemClock;

import com.evvavo.blobbyvolley.conadapters.multi.BallRenderer;
import com.evvavo.blobbyvolley.conadapters.multi.PlayerInfo;

import java.util.ArrayList;

public class Simulation {

	private PlayerInfo playerBody;
	private PlayerInfo opponentBody;
	private BallRenderer arena;
	
	private final int historySize;	
	private ArrayList<GameState> frames;
	
	/**
	 * Round tag written into each state's set field; while it is 0, advance() does nothing.
	 */
	private int frame = 0;
	private long startTime = 0L;
	
    private boolean serving = false;
    private boolean hosting = false;
	
    public int playerSlot;
    public int opponentSlot;
    
	/**
	 * Earliest frame that still has to be computed; lowered when a past input changes.
	 */
	private int pending = 0;
	
    private Listener listener;

	public Simulation(PlayerInfo playerBody, PlayerInfo opponentBody, BallRenderer arenaBall, int numHistory) {		
		super();

		this.playerBody = playerBody;
		this.opponentBody = opponentBody;
		this.arena = arenaBall;
		
		this.historySize = numHistory;
		this.frames = new ArrayList<GameState>(historySize);
		for(int i=0; i<historySize ; i++) {
			frames.add(i, new GameState());
		}

		setListener(null);
	}
	
	public void setListener(Listener listener)
	{
		if (listener == null) {
			this.listener = Listener.NOOP;
		}
		else {
			this.listener = listener;
		}
	}
	
	public interface Listener {
		
		Listener NOOP = new Listener() {
			@Override
			public void onRoundEnd() {
				//do nothing.		
			}
			
			@Override
			public void onBallTouch() {
				//do nothing.
			}
		};
		
		void onBallTouch();
		void onRoundEnd();
	}

	public void setServing(boolean serving) {
		this.serving = serving;		
	}
	
	public void setHosting(boolean hosting) {
		this.hosting = hosting;		
	}

	

	public void setStartTime(long startTime) {
		this.startTime = startTime;	
	}


	public void startFrame(int frame) {
		synchronized(this) {
			this.frame = frame;
			this.pending = 0;
			
			//assign players to the sides.			
            if (serving) {
                // The serving peer takes slot 0 and the other peer takes slot 1.
                this.playerSlot = 0;
                this.opponentSlot = 1;
            }
            else {
                this.playerSlot = 1;
                this.opponentSlot = 0;
            }
			assignSlots();
			
			//set the turn for the first move.
			if ((hosting && serving) || (!hosting && !serving)) {
				// PLAYER serves first when hosting and serving agree, OPPONENT otherwise.
				setTurn(Side.PLAYER);
			}
			else {
				setTurn(Side.OPPONENT);
			}
		}
	}

	private void assignSlots() {
		frameAt(pending).initRound(playerSlot, opponentSlot);
	}

	private void setTurn(Side side) {
		frameAt(pending).setServerSide(side);		
	}

	public void advance() {
		synchronized(this) {
            if (frame != 0) {
                int elapsed = elapsedFrames();

                // Run the simulation up to the elapsed frame
                for (int i = pending; i <= elapsed; i++) {
                    // At i = 0, frameAt(-1) is null, so frame 0 keeps its initial state. With
                    // pending 5 and elapsed 8, frames 5 to 8 are rebuilt and pending ends at 8.
                    propagate(frameAt(i - 1), frameAt(i));
                    pending = i;
                }

                // Update the renderer
                syncStates();
            }			
		}
	}

	private void syncStates() {
		frameAt(pending).syncPlayers(playerBody, opponentBody, arena);
		
	}

	public void applyInput(int frame, Side side, long x, boolean sliding, boolean jumping) {
		synchronized(this) {
            // Input older than the ring is dropped: with history 60 and pending 100, frame 40's
            // slot is already reused, and so is the slot of frame 41's previous frame.
            if (pending - frame < historySize - 1) {
            	GameState state = frameAt(frame);

            	// A sliding x is mirrored when the sender's playerIndex and the body's court side
            	// differ.
            	boolean changed = state.applyInput(side, sliding ? Constants.mirrorX(x, bodyOf(side).playerIndex, state.getPlayer(side).side) : x, sliding, jumping);

                // If we've changed a different state, need to rerun simulation from that state
                // at the next update
                if (changed && frame < pending)
                    pending = frame;
            }			
		}
	}

	private PlayerInfo bodyOf(Side side) {
		return (side == Side.PLAYER) ? playerBody : opponentBody;
	}

	/**
	 * The slot is frame % historySize, and a slot whose set and serve tags don't match this round
	 * and frame is re-initialised for it. With a history of 60, frame 65 takes slot 5, which wipes
	 * frame 5.
	 */
	private GameState frameAt(int frame) {
		if (frame < 0) {
			return null;
		}
		else {
			int index = frame % historySize;
			GameState nextState = frames.get(index);
			if (!(nextState.set == this.frame && nextState.serve == frame)) {
				nextState.setState(this.frame, frame, playerSlot, opponentSlot);
			}
			return nextState;
		}
	}

	private void propagate(GameState prev, GameState next) {
		if(prev != null) {
			next.copyFrom(prev);

			next.tick(listener);
		}
	}

	public int elapsedFrames() {
		// About 60 frames per second: 1000 ms after startTime gives frame 60.
		return (int)((SystemClock.uptimeMillis() - startTime) / 16.666666f);
	}

	//resets all states to btwn sets.
	public void resetFrames() {
		 // A set of -1 leaves each slot's tag unmatched unless frame is -1, so frameAt
		 // re-initialises every slot on first use.
		 for (int i = 0; i < historySize; i++)
         {
			 GameState state = frames.get(i);
			 state.reset(-1, i);
         }
		
	}
	
}
