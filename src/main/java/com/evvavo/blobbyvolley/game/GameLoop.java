/*
 * Drives the game at a fixed 50 ticks per second on its own thread. Each pass calls the current
 * screen's onTick with the milliseconds since the previous pass, requests a render, and sleeps out
 * the rest of the 20 ms slot. While paused it sleeps in one-second steps, and while the screen is
 * not loaded it only requests renders every 16 ms. Overrun passes get at most two extra ticks, and
 * pendingAction push and pop requests run here between ticks.
 */
package com.evvavo.blobbyvolley.game;

import com.evvavo.blobbyvolley.render.Scene;

public class GameLoop extends Thread 
{
	public volatile boolean running=true;
	public volatile boolean paused = false;
	GameView game;
	private int maxCatchUp = 2;
	public volatile short pendingAction = 0;
	
	public GameLoop(GameView gv)
	{
		game=gv;
		setName("Engine");
	}
	public void setRunning(boolean running) {
			synchronized (this) {
			this.running = running;
		}
	}
	@Override
	public void run()
	{
		loop();
	}
	public void loop() 
	{
		long lastTime;
		long thisTime;
		long timeEl;
		final long rate = 1000000000L / 50;
		int framesThis = 0;
		lastTime = System.nanoTime();
		long lastFPS = lastTime;
		while (running) {
			int catchUp = 0;
			if (paused) 
			{
				try 
				{ 
					sleep(1000); 
					// Resetting lastTime here keeps the first tick after a pause from reporting
					// the whole paused span as elapsed.
					lastTime = System.nanoTime();
					lastFPS = lastTime;
					framesThis = 0;
					continue;
				} 
			    catch (InterruptedException e) { continue; }
			}
			if (!game.currentScreen().loaded) {
	            try {
	                sleep(16);
	                game.requestRender();
	                continue;
	            } catch (InterruptedException e) { continue; }
	        }
			
			framesThis++;
			thisTime = System.nanoTime();
			timeEl = thisTime - lastTime;
			game.currentScreen().onTick(timeEl / 1000000);
			if (System.nanoTime() - lastFPS > 1000000000L) {
				framesThis = 0;
				lastFPS = System.nanoTime();
			}
			game.requestRender();
			// milliseconds left of this frame; negative when the frame overran
			long timeFr = (rate - (System.nanoTime() - thisTime)) / 1000000;
					// Example: a 27 ms pass gives timeFr -7, and one extra tick brings it to 13. A
					// 70 ms pass gives -50, and two extra ticks leave -10, which is then raised to
					// the 3 ms minimum sleep.
					while (timeFr < 0 && catchUp < maxCatchUp) {
						timeFr += 20;
						catchUp++;
			           Scene s = game.currentScreen();
			                if (s != null)
			                    s.onTick(timeEl / 1000000);
					}
					if (pendingAction == -1) {
						game.popScreen();
						pendingAction = 0;
					} else if (pendingAction == 1) {
						game.pushScreen();
						pendingAction = 0;
					}
				
			if (timeFr < 3) timeFr = 3;
			try
			{
				sleep(timeFr);
			}
			catch (InterruptedException e) { }
			lastTime = thisTime;
			}
		}
}
