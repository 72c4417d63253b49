package com.evvavo.blobbyvolley.conadapters;

import com.evvavo.blobbyvolley.bluetooth2.BluetoothController;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.game.Player;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.render.GameScene;

public class BtAdapter extends MatchController {
	boolean active2 = true;
	String tag = "BTAdapter";
	
	private final float scale = 10000F;

	int sendInterval;
	int sendIntervalLimit = 3;
	int tick;

	
	private final int stateStart = 1;
	private final int stateWaitOpponent = 2;
	private final int stateDone = 3;
	
	

	private int state = stateStart;
	byte []separator;
	Player player2;
	
	TextBlock firstSlider, secondSlider, centerSlider;
	
	
	int count;
	int []counters;

	public BtAdapter(GameScene gameScene, Player player) {
		super(gameScene, player);
		separator = " : ".getBytes();
		player2 = gameScene.localPlayer; 
		// one counter per message slot
		count = 15;
		counters = new int[count]; 
		firstSlider = new TextBlock(gameState.app.font, 20, (short) 1, false);
		centerSlider = new TextBlock(gameState.app.font, 30, (short) 0, false);
		secondSlider = new TextBlock(gameState.app.font, 20, (short) -1, false);
	}
	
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
		if(withScoreReset){
			tick = 0;
			for(sendInterval = 0; sendInterval < count; sendInterval++) counters[sendInterval] = 1;
			active = false;
			state = stateStart;
			gameState.localPlayer.isRemote = false;
			gameState.remotePlayer.isRemote = true;
		}
		else{
			active = true;
		}
	}
	
	@Override
	public void awardPoint(Player scorer, Player loser){
		if(scorer == gameState.localPlayer){
			BluetoothController.INSTANCE.writePacket(4, 8);
			BluetoothController.INSTANCE.writeNumber(1, (short) 2, 4);
			BluetoothController.INSTANCE.parseBuffer(4);
			super.awardPoint(scorer, loser);
		}
		else{
			gameState.ball.velocity.y *= -1f;
			gameState.ball.velocity.multiply(0.7f);
		}
	}
	
	private boolean updateState(){
		switch(state){
			case stateStart:
				if(!BluetoothController.INSTANCE.isServer){
					if (counters[0] < BluetoothController.INSTANCE.ackCounters[0]) {
 						if(BluetoothController.INSTANCE.readNumber((short) 6, (short) 2, 0) == 0){
							servingPlayer = gameState.remotePlayer;
							gameState.referee.setServingPlayer(gameState.remotePlayer);
						}
						else{
							servingPlayer = gameState.localPlayer;
							gameState.referee.setServingPlayer(gameState.localPlayer);
						}
						
						if(BluetoothController.INSTANCE.readNumber((short) 8, (short) 2, 0) != 1){
							BluetoothController.INSTANCE.unused = 0xffffffff;
						}
						
						int nameStrLen = BluetoothController.INSTANCE.readNumber((short) 10, (short) 2, 0);
						
						//store the opponent name and show it
						secondSlider.truncate(0);
						secondSlider.appendBytes(BluetoothController.INSTANCE.readArray((short) 12, (short) nameStrLen, 0)); 
	
						BluetoothController.INSTANCE.writePacket(1, Settings2.INSTANCE.nickname.length() + 12);
						BluetoothController.INSTANCE.writeNumber(1, (short) 2, 1);
						BluetoothController.INSTANCE.writeNumber(1, (short) 2, 1);
						BluetoothController.INSTANCE.writeNumber(Settings2.INSTANCE.nickname.length(), (short) 2, 1);
						BluetoothController.INSTANCE.writeArray(Settings2.INSTANCE.nickname.getBytes(), (short) Settings2.INSTANCE.nickname.length(), 1);
						BluetoothController.INSTANCE.parseBuffer(1);
						state = stateDone;
						counters[0] = BluetoothController.INSTANCE.ackCounters[0];
						
					}
					break;
				}
				
				
				
				BluetoothController.INSTANCE.writePacket(0, Settings2.INSTANCE.nickname.length() + 12);
				if(!random.nextBoolean()){
					BluetoothController.INSTANCE.writeNumber(0, (short) 2, 0);
					servingPlayer = gameState.localPlayer;
					gameState.referee.setServingPlayer(gameState.localPlayer);
				}
				else{
					BluetoothController.INSTANCE.writeNumber(1, (short) 2, 0);
					servingPlayer = gameState.remotePlayer;
					gameState.referee.setServingPlayer(gameState.remotePlayer);
				}
				BluetoothController.INSTANCE.writeNumber(1, (short) 2, 0);
				BluetoothController.INSTANCE.writeNumber(Settings2.INSTANCE.nickname.length(), (short) 2, 0);
				BluetoothController.INSTANCE.writeArray(Settings2.INSTANCE.nickname.getBytes(), (short) Settings2.INSTANCE.nickname.length(), 0);
				BluetoothController.INSTANCE.parseBuffer(0);
				state = stateWaitOpponent;
				
					
				
				break;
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
	
	@Override
	public void onInput(long eventTime_millis, float x, float y, boolean down){
		if(!active)
			if(updateState())
				active = true;
	}
	
	@Override
	public void prepareRound(){
		if(!doingRoundTransition)
			if(updateState())
				doingRoundTransition = true;
	}
	
	@Override
	public void handleHit(Player hitter, Player blocker, boolean lastFrame) {
		if (lastFrame) {
			if (hitter.equals(player2)) {
				BluetoothController.INSTANCE.writePacket(3, 54);
 				if(player2.side == 0){
					BluetoothController.INSTANCE.writeNumber((int)(gameState.ball.position.x * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)(gameState.ball.position.y * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)((gameState.ball.velocity.x + 100F) * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)((gameState.ball.velocity.y + 100F) * scale), (short) 4, 3);				
				}
				else{
					BluetoothController.INSTANCE.writeNumber((int)((800F - gameState.ball.position.x) * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)(gameState.ball.position.y * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)((100F - gameState.ball.velocity.x) * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)((gameState.ball.velocity.y + 100F) * scale), (short) 4, 3);				
				}
				
				if(gameState.remotePlayer.side == 0){
					BluetoothController.INSTANCE.writeNumber((int)(gameState.remotePlayer.targetX * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)(gameState.remotePlayer.position.x * scale), (short) 4, 3);			
				}
				else{
					BluetoothController.INSTANCE.writeNumber((int)((800F - gameState.remotePlayer.targetX) * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)((800F - gameState.remotePlayer.position.x) * scale), (short) 4, 3);			
				}
	
				BluetoothController.INSTANCE.writeNumber((int)(gameState.remotePlayer.position.y * scale), (short) 4, 3);
				BluetoothController.INSTANCE.writeNumber((int)((gameState.remotePlayer.velocity.y + 100F) * scale), (short) 4, 3);				
				
				
				if(gameState.localPlayer.side == 0){
					BluetoothController.INSTANCE.writeNumber((int)(gameState.localPlayer.targetX * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)(gameState.localPlayer.position.x * scale), (short) 4, 3);			
				}
				else{
					BluetoothController.INSTANCE.writeNumber((int)((800F - gameState.localPlayer.targetX) * scale), (short) 4, 3);
					BluetoothController.INSTANCE.writeNumber((int)((800F - gameState.localPlayer.position.x) * scale), (short) 4, 3);			
				}
				
				BluetoothController.INSTANCE.writeNumber((int)(gameState.localPlayer.position.y * scale), (short) 4, 3);
				BluetoothController.INSTANCE.writeNumber((int)((gameState.localPlayer.velocity.y + 100F) * scale), (short) 4, 3);
				BluetoothController.INSTANCE.parseBuffer(3);
				
				if(lastFrame){
					gameState.app.stats.add(1);
					hitter.serveCount++;
					hitter.refreshAnimation();
					
					if(hitter.serveCount > gameState.winScore){
						BluetoothController.INSTANCE.writePacket(4, 8); 
						BluetoothController.INSTANCE.writeNumber(1, (short) 2, 4);
						BluetoothController.INSTANCE.parseBuffer(4);
						applyPoint(gameState.localPlayer, gameState.remotePlayer);							
					}
						
				}
			}
		}
		else{
			if (hitter.equals(player2)) {
				BluetoothController.INSTANCE.writePacket(8, 22);
 				if(player2.side == 0){
					BluetoothController.INSTANCE.writeNumber((int)(gameState.ball.position.x * scale), (short) 4, 8);
					BluetoothController.INSTANCE.writeNumber((int)(gameState.ball.position.y * scale), (short) 4, 8);
					BluetoothController.INSTANCE.writeNumber((int)((gameState.ball.velocity.x + 100F) * scale), (short) 4, 8);
					BluetoothController.INSTANCE.writeNumber((int)((gameState.ball.velocity.y + 100F) * scale), (short) 4, 8);				
				}
				else{
					BluetoothController.INSTANCE.writeNumber((int)((800F - gameState.ball.position.x) * scale), (short) 4, 8);
					BluetoothController.INSTANCE.writeNumber((int)(gameState.ball.position.y * scale), (short) 4, 8);
					BluetoothController.INSTANCE.writeNumber((int)((100F - gameState.ball.velocity.x) * scale), (short) 4, 8);
					BluetoothController.INSTANCE.writeNumber((int)((gameState.ball.velocity.y + 100F) * scale), (short) 4, 8);				
				}
				
				BluetoothController.INSTANCE.parseBuffer(8);
				
			}
				
		}
		
	}
	
	@Override
	public void applyPoint(Player scorer, Player loser) {
		super.applyPoint(scorer, loser);
		updateBars();
	}
	
	@Override
	public void release(){
		gameState = null;
	}
	
	float tempValue;
	@Override
	public void updateFrame(long currentTime){
		for(sendInterval = 0; sendInterval < count - 1; sendInterval++){
			if (counters[sendInterval] < BluetoothController.INSTANCE.ackCounters[sendInterval]) {
				switch(sendInterval){
					case 3:
						tempValue = (float)(BluetoothController.INSTANCE.readNumber((short) 6, (short) 4, 3) / scale);
						if(player.side != 0)
							tempValue = 800F - tempValue;						
						gameState.ball.position.x = tempValue;
						
						tempValue = (float)(BluetoothController.INSTANCE.readNumber((short) 10, (short) 4, 3) / scale);
						gameState.ball.position.y = tempValue;
						
						tempValue = (float)(BluetoothController.INSTANCE.readNumber((short) 14, (short) 4, 3) / scale);
						tempValue -= 100.0f;
						if(player.side != 0)
							tempValue = -tempValue;	
						gameState.ball.velocity.x = tempValue;
						
						tempValue = (float)(BluetoothController.INSTANCE.readNumber((short) 18, (short) 4, 3) / scale);
						gameState.ball.velocity.y = (float)(tempValue - 100f);
						gameState.referee.bounceFlag = true;
						gameState.referee.hitFlag = true;
						
						tempValue = (float)(BluetoothController.INSTANCE.readNumber((short) 26, (short) 4, 3) / scale);
						if(tempValue > 270.0f){
							if(gameState.localPlayer.side != 0)
								tempValue = 800F - tempValue;						
							gameState.localPlayer.position.x = tempValue;
							
							tempValue = (float)(BluetoothController.INSTANCE.readNumber((short) 22, (short) 4, 3) / scale);
							if(gameState.localPlayer.side != 0)
								tempValue = 800F - tempValue;	
							gameState.localPlayer.moveTo(tempValue);
							
							tempValue = (float)(BluetoothController.INSTANCE.readNumber((short) 30, (short) 4, 3) / scale);
							gameState.localPlayer.position.y = tempValue;
							
							tempValue = (float)(BluetoothController.INSTANCE.readNumber((short) 34, (short) 4, 3) / scale);
							gameState.localPlayer.velocity.y = tempValue - 100f;
							
							if(gameState.localPlayer.velocity.y != 0)
								gameState.localPlayer.moving = true;
							else
								player.moving = false;
						}
						
						tempValue = (float)(BluetoothController.INSTANCE.readNumber((short) 38, (short) 4, 3) / scale);
						if(gameState.remotePlayer.side != 0)
							tempValue = 800F - tempValue;	
						gameState.remotePlayer.moveTo(tempValue);
						
						tempValue = (float)(BluetoothController.INSTANCE.readNumber((short) 42, (short) 4, 3) / scale);
						if(gameState.remotePlayer.side != 0)
							tempValue = 800F - tempValue;						
						gameState.remotePlayer.position.x = tempValue;
						
						tempValue = (float)(BluetoothController.INSTANCE.readNumber((short) 46, (short) 4, 3) / scale);
						gameState.remotePlayer.position.y = tempValue;
						
						tempValue = (float)(BluetoothController.INSTANCE.readNumber((short) 50, (short) 4, 3) / scale);
						gameState.remotePlayer.velocity.y = tempValue - 100f;
						
						if(gameState.remotePlayer.velocity.y != 0)
							gameState.remotePlayer.moving = true;
						else
							player.moving = false;
						
						gameState.app.stats.add(1);
						gameState.remotePlayer.refreshAnimation();
						gameState.localPlayer.serveCount = 0;
						break;
					case 8:
						tempValue = (float)(BluetoothController.INSTANCE.readNumber((short) 6, (short) 4, 8) / scale);
						if(player.side != 0)
							tempValue = 800F - tempValue;						
						gameState.ball.position.x = tempValue;
						
						tempValue = (float)(BluetoothController.INSTANCE.readNumber((short) 10, (short) 4, 8) / scale);
						gameState.ball.position.y = tempValue;
						
						tempValue = (float)(BluetoothController.INSTANCE.readNumber((short) 14, (short) 4, 8) / scale);
						tempValue -= 100.0f;
						if(player.side != 0)
							tempValue = -tempValue;	
						gameState.ball.velocity.x = tempValue;
						
						tempValue = (float)(BluetoothController.INSTANCE.readNumber((short) 18, (short) 4, 8) / scale);
						gameState.ball.velocity.y = (float)(tempValue - 100f);
						break;
						
					case 2:
						tempValue = BluetoothController.INSTANCE.readNumber((short) 6, (short) 2, 2);
						if(player.side != 0)
							tempValue = 800F - tempValue;	
						player.moveTo(tempValue);
						
						tempValue = BluetoothController.INSTANCE.readNumber((short) 8, (short) 2, 2);
						if(player.side != 0)
							tempValue = 800F - tempValue;						
						player.position.x = tempValue;
						
						tempValue = BluetoothController.INSTANCE.readNumber((short) 10, (short) 2, 2);
						player.position.y = tempValue;
						
						tempValue = BluetoothController.INSTANCE.readNumber((short) 12, (short) 2, 2);
						player.velocity.y = tempValue - 100f;
						
						if(player.velocity.y != 0)
							player.moving = true;
						else
							player.moving = false;
						break;
					
					case 4:
						applyPoint(gameState.remotePlayer, gameState.localPlayer);
						break;
		
				}
				
				counters[sendInterval] = BluetoothController.INSTANCE.ackCounters[sendInterval];
			}
			
		}
		
		super.updateFrame(currentTime);
		
	    /**Update values of second blobby here*/
	    if(tick >= sendIntervalLimit){
	    	BluetoothController.INSTANCE.writePacket(2, 14);
	    	
			if(player2.side == 0){
				BluetoothController.INSTANCE.writeNumber((int)player2.targetX, (short) 2, 2);
				BluetoothController.INSTANCE.writeNumber((int)(player2.position.x), (short) 2, 2);
			}
			else{
				BluetoothController.INSTANCE.writeNumber((int)(800F - player2.targetX), (short) 2, 2);
				BluetoothController.INSTANCE.writeNumber((int)(800F - player2.position.x), (short) 2, 2);
			}
			BluetoothController.INSTANCE.writeNumber((int)player2.position.y, (short) 2, 2);
			BluetoothController.INSTANCE.writeNumber((int)(player2.velocity.y + 100F), (short) 2, 2);
			BluetoothController.INSTANCE.parseBuffer(2);
			
			tick = 0;	  		
		}
		
		tick++;
	}
	
	public void updateBars() {	
		
		centerSlider.truncate(0);
		if(Settings2.INSTANCE.leftSide){
			centerSlider.fitToWidth(gameState.localPlayer.hitCount);
			centerSlider.appendBytes(separator);
			centerSlider.fitToWidth(gameState.remotePlayer.hitCount);
		}
		else{
			centerSlider.fitToWidth(gameState.remotePlayer.hitCount);
			centerSlider.appendBytes(separator);
			centerSlider.fitToWidth(gameState.localPlayer.hitCount);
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
		if( (gameState.localPlayer.hitCount >= 15 && gameState.remotePlayer.hitCount <= gameState.localPlayer.hitCount - 2) ||
			(gameState.remotePlayer.hitCount >= 15 && gameState.localPlayer.hitCount <= gameState.remotePlayer.hitCount - 2)){
			if(gameState.localPlayer.hitCount > gameState.remotePlayer.hitCount)
				resetPending = true;
			else
				resetPending = false;
			super.startMatch();
		}
		super.resumeAfterPause();
	}


}
