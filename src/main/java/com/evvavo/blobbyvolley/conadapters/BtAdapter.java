/*
 * Runs a two-device match over Bluetooth on top of MatchController. Each peer simulates play
 * locally and exchanges fixed-layout packets through the BluetoothController singleton, one slot
 * per message type. While the controller is inactive, onInput or prepareRound drives the handshake
 * in updateState, which picks who serves and swaps nicknames. After that, updateFrame applies any
 * slot whose ackCounters value has passed the matching entry in counters, and streams the local
 * blob every few frames, while hits and lost points are sent as they happen. X coordinates and
 * horizontal velocities are mirrored whenever a side is nonzero, so each peer keeps its own
 * left/right view.
 */
package com.evvavo.blobbyvolley.conadapters;

import com.evvavo.blobbyvolley.bluetooth2.BluetoothController;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.game.Player;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.render.GameScene;

public class BtAdapter extends MatchController {
	boolean active2 = true;
	String tag = "BTAdapter";
	
	/**
	 * Fixed-point factor for 4-byte fields: a float is multiplied by it and truncated to int
	 * before sending, and divided after reading, so four decimal places survive; e.g. 123.45678
	 * goes out as 1234567 and comes back as 123.4567.
	 */
	private final float scale = 10000F;

	/**
	 * Shared loop index over message slots, reused by resetRound and updateFrame, so neither may
	 * run inside the other's loop.
	 */
	int slot;
	/**
	 * With a limit of 3, updateFrame sends the first blob-state packet on the fourth frame and
	 * then on every third frame, because tick is reset to 0 and incremented in the same call.
	 */
	int sendIntervalLimit = 3;
	int tick;

	
	/**
	 * Handshake states for updateState; stateDone never survives a call, since updateState puts
	 * the state back to stateStart as soon as it is reached.
	 */
	private final int stateStart = 1;
	private final int stateWaitOpponent = 2;
	private final int stateDone = 3;
	
	

	private int state = stateStart;
	byte []separator;
	Player localPlayer;
	
	TextBlock firstSlider, secondSlider, centerSlider;
	
	
	int count;
	/**
	 * Per-slot count of the last packet already consumed; a slot holds fresh data only while
	 * BluetoothController's ackCounters entry for it is larger, and it is caught up to that value
	 * once handled.
	 */
	int []counters;

	public BtAdapter(GameScene gameScene, Player player) {
		super(gameScene, player);
		separator = " : ".getBytes();
		localPlayer = gameScene.player1; 
		// one counter per message slot
		count = 15;
		counters = new int[count]; 
		// Own nickname, opponent nickname and score, in that order; resetRound places them
		// according to the chosen side.
		firstSlider = new TextBlock(gameState.app.leftDrawer, 20, (short) 1, false);
		centerSlider = new TextBlock(gameState.app.leftDrawer, 30, (short) 0, false);
		secondSlider = new TextBlock(gameState.app.leftDrawer, 20, (short) -1, false);
	}
	
	/**
	 * Only a full reset calls the base reset; either way the text blocks are re-registered and
	 * laid out again, and the own nickname goes left at x 10 when leftSide is set, or right at x
	 * 790 otherwise.
	 */
	@Override
	public void resetRound(boolean withScoreReset) {
		if(withScoreReset)
			super.resetRound(withScoreReset);
		resetBars();
		firstSlider.clear();
		firstSlider.appendString(Settings2.INSTANCE.nickname);
		centerSlider.clear();
		centerSlider.setOrigin(400, 60);
		if(Settings2.INSTANCE.leftSide){
			firstSlider.setOrigin(10, 20);
			firstSlider.setAlignment((short) -1);
			secondSlider.setOrigin(790, 20);
			secondSlider.setAlignment((short) 1);
		}
		else{
			secondSlider.setOrigin(10, 20);
			secondSlider.setAlignment((short) -1);
			firstSlider.setOrigin(790, 20);
			firstSlider.setAlignment((short) 1);
		}
			
		updateBars();
		// A full reset deactivates the controller and rewinds the handshake, so the next onInput
		// calls rerun updateState; counters restart at 1 instead of 0.
		if(withScoreReset){
			tick = 0;
			for(slot = 0; slot < count; slot++) counters[slot] = 1;
			active = false;
			state = stateStart;
			gameState.player1.hitsReportedRemotely = false;
			gameState.player2.hitsReportedRemotely = true;
		}
		else{
			// A round without a score reset needs no handshake, so play resumes at once.
			active = true;
		}
	}
	
	/**
	 * Only a point lost by player1 is decided here, then announced to the peer as a slot 4 packet,
	 * which the peer applies with the sides swapped; otherwise the ball is bounced back upward at
	 * 70% speed and the peer is left to report the point.
	 */
	@Override
	public void awardPoint(Player loser, Player scorer){
		if(loser == gameState.player1){
			BluetoothController.INSTANCE.writePacket(4, 8);
			BluetoothController.INSTANCE.writeNumber(1, (short) 2, 4);
			BluetoothController.INSTANCE.sendPacket(4);
			super.awardPoint(loser, scorer);
		}
		else{
			gameState.ball.velocity.vy *= -1f;
			gameState.ball.velocity.scale(0.7f);
		}
	}
	
	/**
	 * Advances the handshake by one step and returns true once it is complete, after positions and
	 * the score text have been reset.
	 */
	private boolean updateState(){
		switch(state){
			case stateStart:
				// The client waits for slot 0 from the server: offset 6 holds the serve flag,
				// offset 8 a value expected to be 1, offset 10 the name length and offset 12 the
				// name bytes.
				if(!BluetoothController.INSTANCE.isServer){
					if (counters[0] < BluetoothController.INSTANCE.ackCounters[0]) {
 						// The server writes 0 when its own player1 serves, which is the client's
 						// player2, so the roles are swapped on reading.
 						if(BluetoothController.INSTANCE.readNumber((short) 6, (short) 2, 0) == 0){
							servingPlayer = gameState.player2;
							gameState.gameLogic.resetServe(gameState.player2);
						}
						else{
							servingPlayer = gameState.player1;
							gameState.gameLogic.resetServe(gameState.player1);
						}
						
						if(BluetoothController.INSTANCE.readNumber((short) 8, (short) 2, 0) != 1){
							BluetoothController.INSTANCE.unused = 0xffffffff;
						}
						
						int nameStrLen = BluetoothController.INSTANCE.readNumber((short) 10, (short) 2, 0);
						
						//store the opponent name and show it
						secondSlider.truncate(0);
						secondSlider.appendBytes(BluetoothController.INSTANCE.readArray((short) 12, (short) nameStrLen, 0)); 
	
						// The reply on slot 1 uses the same layout: 12 bytes before the name, so a
						// 5-byte nickname gives a packet length of 17.
						BluetoothController.INSTANCE.writePacket(1, Settings2.INSTANCE.nickname.getBytes().length + 12);
						BluetoothController.INSTANCE.writeNumber(1, (short) 2, 1);
						BluetoothController.INSTANCE.writeNumber(1, (short) 2, 1);
						BluetoothController.INSTANCE.writeNumber(Settings2.INSTANCE.nickname.getBytes().length, (short) 2, 1);
						BluetoothController.INSTANCE.writeArray(Settings2.INSTANCE.nickname.getBytes(), (short) Settings2.INSTANCE.nickname.getBytes().length, 1);
						BluetoothController.INSTANCE.sendPacket(1);
						state = stateDone;
						counters[0] = BluetoothController.INSTANCE.ackCounters[0];
						
					}
					break;
				}
				
				
				
				// On the server the packet is written only once, because the state moves to
				// stateWaitOpponent straight after; a random boolean decides who serves.
				BluetoothController.INSTANCE.writePacket(0, Settings2.INSTANCE.nickname.getBytes().length + 12);
				if(!random.nextBoolean()){
					BluetoothController.INSTANCE.writeNumber(0, (short) 2, 0);
					servingPlayer = gameState.player1;
					gameState.gameLogic.resetServe(gameState.player1);
				}
				else{
					BluetoothController.INSTANCE.writeNumber(1, (short) 2, 0);
					servingPlayer = gameState.player2;
					gameState.gameLogic.resetServe(gameState.player2);
				}
				BluetoothController.INSTANCE.writeNumber(1, (short) 2, 0);
				BluetoothController.INSTANCE.writeNumber(Settings2.INSTANCE.nickname.getBytes().length, (short) 2, 0);
				BluetoothController.INSTANCE.writeArray(Settings2.INSTANCE.nickname.getBytes(), (short) Settings2.INSTANCE.nickname.getBytes().length, 0);
				BluetoothController.INSTANCE.sendPacket(0);
				state = stateWaitOpponent;
				
					
				
				break;
			// The server waits for the client's slot 1 reply, then reads the name in the same way
			// the client read slot 0.
			case stateWaitOpponent:
				if (counters[1] < BluetoothController.INSTANCE.ackCounters[1]) {
					if(BluetoothController.INSTANCE.readNumber((short) 8, (short) 2, 1) != 1){
						BluetoothController.INSTANCE.unused = 0xffffffff;
					}
					
					int nameStrLen = BluetoothController.INSTANCE.readNumber((short) 10, (short) 2, 1);
					
					//store the opponent name and show it
					secondSlider.truncate(0);
					secondSlider.appendBytes(BluetoothController.INSTANCE.readArray((short) 12, (short) nameStrLen, 1)); 
					counters[1] = BluetoothController.INSTANCE.ackCounters[1];
					state = stateDone;
				}
				break;
		}
		
		if(state == stateDone){
			resetPositions();
			updateBars();
			state = stateStart;
			return true;
		}
		return false;
	}
	
	/**
	 * While inactive, each input only drives the handshake; play is enabled on the call that
	 * completes it.
	 */
	@Override
	public void onInput(long dt, float x, float y, boolean pressed){
		if(!active)
			if(updateState())
				active = true;
	}
	
	@Override
	public void prepareRound(){
		if(!roundPending)
			if(updateState())
				roundPending = true;
	}
	
	/**
	 * Only hits by the local player are sent, so each peer reports its own touches; a player hit
	 * sends a full snapshot on slot 3, and any other hit sends only the ball on slot 8.
	 */
	@Override
	public void handleHit(Player hitter, Player other, boolean hitPlayer) {
		if (hitPlayer) {
			if (hitter.equals(localPlayer)) {
				// 54 is 6 plus twelve 4-byte fields, the layout updateFrame reads at offsets 6
				// through 50.
				BluetoothController.INSTANCE.writePacket(3, 54);
 				if(localPlayer.side == 0){
					BluetoothController.INSTANCE.writeNumber((int)(gameState.ball.position.vx * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)(gameState.ball.position.vy * scale), (short) 4, 3);
					// Velocities are offset by 100 before scaling and the offset is removed after
					// reading; for a nonzero side, 100 minus vx encodes the negated velocity, e.g.
					// vx 3.5 becomes 96.5, which the receiver turns back into -3.5.
					BluetoothController.INSTANCE.writeNumber((int)((gameState.ball.velocity.vx + 100F) * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)((gameState.ball.velocity.vy + 100F) * scale), (short) 4, 3);				
				}
				else{
					BluetoothController.INSTANCE.writeNumber((int)((800F - gameState.ball.position.vx) * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)(gameState.ball.position.vy * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)((100F - gameState.ball.velocity.vx) * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)((gameState.ball.velocity.vy + 100F) * scale), (short) 4, 3);				
				}
				
				// player2 goes before player1, so the receiver reads the sender's player2 fields
				// into its own player1 and the sender's player1 fields into its own player2.
				if(gameState.player2.side == 0){
					BluetoothController.INSTANCE.writeNumber((int)(gameState.player2.targetX * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)(gameState.player2.position.vx * scale), (short) 4, 3);			
				}
				else{
					BluetoothController.INSTANCE.writeNumber((int)((800F - gameState.player2.targetX) * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)((800F - gameState.player2.position.vx) * scale), (short) 4, 3);			
				}
	
				BluetoothController.INSTANCE.writeNumber((int)(gameState.player2.position.vy * scale), (short) 4, 3);
				BluetoothController.INSTANCE.writeNumber((int)((gameState.player2.velocity.vy + 100F) * scale), (short) 4, 3);				
				
				
				if(gameState.player1.side == 0){
					BluetoothController.INSTANCE.writeNumber((int)(gameState.player1.targetX * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)(gameState.player1.position.vx * scale), (short) 4, 3);			
				}
				else{
					BluetoothController.INSTANCE.writeNumber((int)((800F - gameState.player1.targetX) * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)((800F - gameState.player1.position.vx) * scale), (short) 4, 3);			
				}
				
				BluetoothController.INSTANCE.writeNumber((int)(gameState.player1.position.vy * scale), (short) 4, 3);
				BluetoothController.INSTANCE.writeNumber((int)((gameState.player1.velocity.vy + 100F) * scale), (short) 4, 3);
				BluetoothController.INSTANCE.sendPacket(3);
				
				if(hitPlayer){
					gameState.app.soundManager.playSound(1);
					hitter.touchCount++;
					hitter.refreshAnimation();
					
					// Going past gameState.maxScore touches costs player1 the point, which is sent
					// on slot 4 exactly as awardPoint does.
					if(hitter.touchCount > gameState.maxScore){
						BluetoothController.INSTANCE.writePacket(4, 8); 
						BluetoothController.INSTANCE.writeNumber(1, (short) 2, 4);
						BluetoothController.INSTANCE.sendPacket(4);
						applyPoint(gameState.player1, gameState.player2);							
					}
						
				}
			}
		}
		else{
			if (hitter.equals(localPlayer)) {
				// 22 is 6 plus four 4-byte ball fields.
				BluetoothController.INSTANCE.writePacket(8, 22);
 				if(localPlayer.side == 0){
					BluetoothController.INSTANCE.writeNumber((int)(gameState.ball.position.vx * scale), (short) 4, 8);
					BluetoothController.INSTANCE.writeNumber((int)(gameState.ball.position.vy * scale), (short) 4, 8);
					BluetoothController.INSTANCE.writeNumber((int)((gameState.ball.velocity.vx + 100F) * scale), (short) 4, 8);
					BluetoothController.INSTANCE.writeNumber((int)((gameState.ball.velocity.vy + 100F) * scale), (short) 4, 8);				
				}
				else{
					BluetoothController.INSTANCE.writeNumber((int)((800F - gameState.ball.position.vx) * scale), (short) 4, 8);
					BluetoothController.INSTANCE.writeNumber((int)(gameState.ball.position.vy * scale), (short) 4, 8);
					BluetoothController.INSTANCE.writeNumber((int)((100F - gameState.ball.velocity.vx) * scale), (short) 4, 8);
					BluetoothController.INSTANCE.writeNumber((int)((gameState.ball.velocity.vy + 100F) * scale), (short) 4, 8);				
				}
				
				BluetoothController.INSTANCE.sendPacket(8);
				
			}
				
		}
		
	}
	
	@Override
	public void applyPoint(Player loser, Player scorer) {
		super.applyPoint(loser, scorer);
		updateBars();
	}
	
	@Override
	public void release(){
		gameState = null;
	}
	
	/**
	 * Scratch value reused while decoding each received field.
	 */
	float tempValue;
	@Override
	public void updateFrame(long currentTime){
		// Stops before the last slot; slots with no case below only have their counter caught up,
		// so they are marked seen without effect.
		for(slot = 0; slot < count - 1; slot++){
			if (counters[slot] < BluetoothController.INSTANCE.ackCounters[slot]) {
				switch(slot){
					case 3:
						tempValue = BluetoothController.INSTANCE.readNumber((short) 6, (short) 4, 3) / scale;
						if(player.side != 0)
							tempValue = 800F - tempValue;						
						gameState.ball.position.vx = tempValue;
						
						tempValue = BluetoothController.INSTANCE.readNumber((short) 10, (short) 4, 3) / scale;
						gameState.ball.position.vy = tempValue;
						
						tempValue = BluetoothController.INSTANCE.readNumber((short) 14, (short) 4, 3) / scale;
						tempValue -= 100.0f;
						if(player.side != 0)
							tempValue = -tempValue;	
						gameState.ball.velocity.vx = tempValue;
						
						tempValue = BluetoothController.INSTANCE.readNumber((short) 18, (short) 4, 3) / scale;
						gameState.ball.velocity.vy = tempValue - 100f;
						gameState.gameLogic.playerTouchedBall = true;
						gameState.gameLogic.ballInPlay = true;
						
						// The peer's player2 fields feed the local player1, and the position is
						// applied only when its decoded x, before mirroring, exceeds 270.
						tempValue = BluetoothController.INSTANCE.readNumber((short) 26, (short) 4, 3) / scale;
						if(tempValue > 270.0f){
							if(gameState.player1.side != 0)
								tempValue = 800F - tempValue;						
							gameState.player1.position.vx = tempValue;
							
							tempValue = BluetoothController.INSTANCE.readNumber((short) 22, (short) 4, 3) / scale;
							if(gameState.player1.side != 0)
								tempValue = 800F - tempValue;	
							gameState.player1.moveTo(tempValue);
							
							tempValue = BluetoothController.INSTANCE.readNumber((short) 30, (short) 4, 3) / scale;
							gameState.player1.position.vy = tempValue;
							
							tempValue = BluetoothController.INSTANCE.readNumber((short) 34, (short) 4, 3) / scale;
							gameState.player1.velocity.vy = tempValue - 100f;
							
							if(gameState.player1.velocity.vy != 0)
								gameState.player1.isMoving = true;
							else
								gameState.player1.isMoving = false;
						}
						
						tempValue = BluetoothController.INSTANCE.readNumber((short) 38, (short) 4, 3) / scale;
						if(gameState.player2.side != 0)
							tempValue = 800F - tempValue;	
						gameState.player2.moveTo(tempValue);
						
						tempValue = BluetoothController.INSTANCE.readNumber((short) 42, (short) 4, 3) / scale;
						if(gameState.player2.side != 0)
							tempValue = 800F - tempValue;						
						gameState.player2.position.vx = tempValue;
						
						tempValue = BluetoothController.INSTANCE.readNumber((short) 46, (short) 4, 3) / scale;
						gameState.player2.position.vy = tempValue;
						
						tempValue = BluetoothController.INSTANCE.readNumber((short) 50, (short) 4, 3) / scale;
						gameState.player2.velocity.vy = tempValue - 100f;
						
						if(gameState.player2.velocity.vy != 0)
							gameState.player2.isMoving = true;
						else
							player.isMoving = false;
						
						gameState.app.soundManager.playSound(1);
						gameState.player2.refreshAnimation();
						// An opponent hit restarts the local player1's touch count, which
						// handleHit checks against maxScore.
						gameState.player1.touchCount = 0;
						break;
					case 8:
						tempValue = BluetoothController.INSTANCE.readNumber((short) 6, (short) 4, 8) / scale;
						if(player.side != 0)
							tempValue = 800F - tempValue;						
						gameState.ball.position.vx = tempValue;
						
						tempValue = BluetoothController.INSTANCE.readNumber((short) 10, (short) 4, 8) / scale;
						gameState.ball.position.vy = tempValue;
						
						tempValue = BluetoothController.INSTANCE.readNumber((short) 14, (short) 4, 8) / scale;
						tempValue -= 100.0f;
						if(player.side != 0)
							tempValue = -tempValue;	
						gameState.ball.velocity.vx = tempValue;
						
						tempValue = BluetoothController.INSTANCE.readNumber((short) 18, (short) 4, 8) / scale;
						gameState.ball.velocity.vy = tempValue - 100f;
						break;
						
					// Blob-state fields are 2-byte integers without scaling, so positions arrive
					// truncated; e.g. x 412.7 is sent as 412.
					case 2:
						tempValue = BluetoothController.INSTANCE.readNumber((short) 6, (short) 2, 2);
						if(player.side != 0)
							tempValue = 800F - tempValue;	
						player.moveTo(tempValue);
						
						tempValue = BluetoothController.INSTANCE.readNumber((short) 8, (short) 2, 2);
						if(player.side != 0)
							tempValue = 800F - tempValue;						
						player.position.vx = tempValue;
						
						tempValue = BluetoothController.INSTANCE.readNumber((short) 10, (short) 2, 2);
						player.position.vy = tempValue;
						
						tempValue = BluetoothController.INSTANCE.readNumber((short) 12, (short) 2, 2);
						player.velocity.vy = tempValue - 100f;
						
						if(player.velocity.vy != 0)
							player.isMoving = true;
						else
							player.isMoving = false;
						break;
					
					// The peer lost a point, so the local player1 scores.
					case 4:
						applyPoint(gameState.player2, gameState.player1);
						break;
		
				}
				
				counters[slot] = BluetoothController.INSTANCE.ackCounters[slot];
			}
			
		}
		
		super.updateFrame(currentTime);
		
	    /**Send the local blob's state every sendIntervalLimit ticks*/
	    if(tick >= sendIntervalLimit){
	    	BluetoothController.INSTANCE.writePacket(2, 14);
	    	
			if(localPlayer.side == 0){
				BluetoothController.INSTANCE.writeNumber((int)localPlayer.targetX, (short) 2, 2);
				BluetoothController.INSTANCE.writeNumber((int)(localPlayer.position.vx), (short) 2, 2);
			}
			else{
				BluetoothController.INSTANCE.writeNumber((int)(800F - localPlayer.targetX), (short) 2, 2);
				BluetoothController.INSTANCE.writeNumber((int)(800F - localPlayer.position.vx), (short) 2, 2);
			}
			BluetoothController.INSTANCE.writeNumber((int)localPlayer.position.vy, (short) 2, 2);
			BluetoothController.INSTANCE.writeNumber((int)(localPlayer.velocity.vy + 100F), (short) 2, 2);
			BluetoothController.INSTANCE.sendPacket(2);
			
			tick = 0;	  		
		}
		
		tick++;
	}
	
	/**
	 * The score text follows the chosen side; e.g. with scores 7 and 5 and leftSide set, it reads
	 * 7 : 5, and otherwise 5 : 7.
	 */
	public void updateBars() {	
		
		centerSlider.truncate(0);
		if(Settings2.INSTANCE.leftSide){
			centerSlider.appendInt(gameState.player1.score);
			centerSlider.appendBytes(separator);
			centerSlider.appendInt(gameState.player2.score);
		}
		else{
			centerSlider.appendInt(gameState.player2.score);
			centerSlider.appendBytes(separator);
			centerSlider.appendInt(gameState.player1.score);
		}
		
	}
	
	public void resetBars(){
		
		firstSlider.register();
		secondSlider.register();
		centerSlider.register();
		
	}
	
	@Override
	public void onPause(){
		
		firstSlider.unregister();
		secondSlider.unregister();
		centerSlider.unregister();
		
	}
	
	@Override
	public void resumeAfterPause(){
		if( (gameState.player1.score >= 15 && gameState.player2.score <= gameState.player1.score - 2) ||
			(gameState.player2.score >= 15 && gameState.player1.score <= gameState.player2.score - 2)){
			if(gameState.player1.score > gameState.player2.score)
				userWon = true;
			else
				userWon = false;
			super.endMatch();
		}
		super.resumeAfterPause();
	}


}
