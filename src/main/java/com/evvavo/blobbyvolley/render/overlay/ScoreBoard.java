/*
 * Keeps text labels for two player names, the score and the latency, fed from the scene's two
 * PlayerInfo objects. layout positions and registers the labels, and hide unregisters them. update
 * compares cached scores with the players' live scores and rebuilds the score text only when one
 * changes. It asks the scene to show a result once a side has at least 10 points and leads by 2 or
 * more.
 */
package com.evvavo.blobbyvolley.render.overlay;

import android.os.SystemClock;

import com.evvavo.blobbyvolley.conadapters.multi.PlayerInfo;
import com.evvavo.blobbyvolley.render.MultiplayerScene;
import com.evvavo.blobbyvolley.font.TextBlock;

/**
 * Shows both player names, the score and the connection latency.
 */
public class ScoreBoard {	
	private int leftScore;
	private int rightScore;
	private byte[] separator = " : ".getBytes();
	private long lastUpdate = 0;
	private long latency = 0;
	
	private TextBlock leftLabel;
	private TextBlock centerLabel;
	private TextBlock rightLabel;
	private TextBlock latencyLabel;
	private PlayerInfo leftPlayer;
	private PlayerInfo rightPlayer;
	
	private MultiplayerScene context;
	
	
	public ScoreBoard(MultiplayerScene scene) {
		this.context = scene;
		
		leftLabel = new TextBlock(context.app.leftDrawer, 20, (short) 1, false);
		leftLabel.setScale(0.66f);
		
		centerLabel = new TextBlock(context.app.leftDrawer, 30, (short) 0, false);
		rightLabel = new TextBlock(context.app.leftDrawer, 20, (short) -1, false);
		rightLabel.setScale(0.66f);
		
		latencyLabel = new TextBlock(context.app.leftDrawer, 20, (short) -1, false);
		latencyLabel.setScale(0.53f);
		latencyLabel.appendString("latency: ");
		// The minimum length is the length of the "latency: " prefix, recorded before any value is
		// appended.
		latencyLabel.setMinLength(latencyLabel.length);
		latencyLabel.appendString("0ms");
		
		leftPlayer = context.player;
		rightPlayer = context.opponent;		
	}
	
	public void layout() {
		positionLabels();
		leftLabel.register();
		rightLabel.register();
		centerLabel.register();
		latencyLabel.register();
	}
	
	public void setLatency(long latency) {
		this.latency = latency;
	}
	
	/**
	 * The score of the player whose playerIndex is 0 is written first, so the order follows
	 * playerIndex rather than which object is leftPlayer.
	 */
	private void updateScores() {
		leftScore = leftPlayer.score;
		rightScore = rightPlayer.score;
		
		centerLabel.truncate(0);
		if(leftPlayer.playerIndex == 0) {
			centerLabel.appendInt(leftScore);					
			centerLabel.appendBytes(separator);
			centerLabel.appendInt(rightScore);									
		}else{
			centerLabel.appendInt(rightScore);					
			centerLabel.appendBytes(separator);
			centerLabel.appendInt(leftScore);									
		}				
	}
	
	public void update() {		
		// updateScores copies the live scores into the cache, so the end-of-game test runs once
		// per score change. At 10 : 9 play goes on; at 11 : 9 showResult gets the side holding 11.
		if(leftScore != leftPlayer.score || rightScore != rightPlayer.score) {
			//Update scores
			updateScores();
			
			//Check if the game is over
			if((leftPlayer.score >= 10 && rightPlayer.score <= leftPlayer.score - 2) ||
					(rightPlayer.score >= 10 && leftPlayer.score <= rightPlayer.score - 2)) { 

				if(leftPlayer.score > rightPlayer.score) {
					context.showResult(leftPlayer);
				}else{
					context.showResult(rightPlayer);
				}
			}
		}
		
		// lastUpdate starts at 0, so the first refresh comes once uptime passes one second. After
		// that the label is rebuilt at most once a second; a latency of 85 shows "85ms".
		if((SystemClock.uptimeMillis() - lastUpdate) > 1000) {
			lastUpdate = SystemClock.uptimeMillis();
			latencyLabel.truncate(0);
			latencyLabel.appendString(latency + "ms");			
		}
	}
	
	public void hide() {
		leftLabel.unregister();
		rightLabel.unregister();
		centerLabel.unregister();
		latencyLabel.unregister();
	}
	
	public void positionLabels() {
		leftLabel.clear();
		leftLabel.appendString(leftPlayer.name);
		rightLabel.clear();
		rightLabel.appendString(rightPlayer.name);
		centerLabel.clear();
		
		centerLabel.setOrigin(400f, 60f);
		
		// The player with playerIndex 0 goes at the left edge, x 10 with alignment -1, and the
		// other player goes at x 790 with alignment 1.
		if(leftPlayer.playerIndex == 0) {
			leftLabel.setOrigin(10f, 20.0f);
			leftLabel.setAlignment((short) -1);
			rightLabel.setOrigin(790f, 20.0f);
			rightLabel.setAlignment((short) 1);			
		}else{
			rightLabel.setOrigin(10f, 20.0f);
			rightLabel.setAlignment((short) -1);
			leftLabel.setOrigin(790f, 20.0f);
			leftLabel.setAlignment((short) 1);			
		}
		
		latencyLabel.setOrigin(10f, 60f);
				
		updateScores();
	}
}
