/*
 * Draws the end-of-match overlay in the 800x600 layout space and handles its touches. It draws a
 * translucent black full-screen quad, a main-menu button, a restart button, and either a wreath
 * with a win banner or a loss banner, depending on the current match's userWon. draw sets shown,
 * and the buttons that leave or restart clear it. In a Bluetooth match the restart button is drawn
 * only on the server side, and pressing it only raises the scene's waitingOpponent flag instead of
 * restarting locally.
 */
package com.evvavo.blobbyvolley.game;

import com.evvavo.blobbyvolley.bluetooth2.BluetoothController;
import com.evvavo.blobbyvolley.render.GameScene;
import com.evvavo.blobbyvolley.ui.Button;
import com.evvavo.blobbyvolley.ui.TexturedQuad;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GameOverlay {
	TexturedQuad wieniecSprite= new TexturedQuad(400, 400, 200, 70, 0.04f, TexManager.INSTANCE.getTexture("wieniec"));
	TexturedQuad loseSprite= new TexturedQuad(400, 60, 200, 340, 0.04f, TexManager.INSTANCE.getTexture("lost"));
	TexturedQuad wonSprite= new TexturedQuad(400, 60, 200, 410, 0.04f, TexManager.INSTANCE.getTexture("youwon"));
	private GameScene g;
	public boolean shown;
	
	Button mainMenuButton=new Button("mainmenu", 300,75,10,515, 0.04f);
    Button restartButton=new Button("restartbt", 300,75,490,515, 0.04f);
    
    public void setEnabled(boolean m)
    {
    	mainMenuButton.setWasDown(m);
    	restartButton.setWasDown(m);
    }

	private float vertices[] = { 0, 0, 0.07f, 
            0, 600, 0.07f,
            800, 0, 0.07f,
            800, 600, 0.07f,

	};

	private FloatBuffer vertexBuffer;

    
    private float bbvertices[] = { 250, 270, 0.4f, 
    		250, 330, 0.4f,
            550, 270, 0.4f,
            550, 330, 0.4f,

	};
	
	
	private FloatBuffer backVB;
    
    public GameOverlay(GameScene gra)
    {
    	g=gra;
    	ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		
		
    	ByteBuffer byteBuf2 = ByteBuffer.allocateDirect(bbvertices.length * 4);
		byteBuf2.order(ByteOrder.nativeOrder());
		backVB = byteBuf2.asFloatBuffer();
		backVB.put(bbvertices);
		backVB.position(0);
		
    }
    
    public void draw(GL10 gl)
    {
    	synchronized (this) {
    		gl.glColor4f(0f, 0f, 0f, 0.3f);
    		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
    		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
    		gl.glEnable(GL10.GL_TEXTURE_2D);
    		mainMenuButton.draw(gl);
    		// A match counts as a Bluetooth one when currentMatch is the scene's btAdapter; only
    		// then does the server check apply.
    		if(g.currentMatch==g.btAdapter)
    		{
    			if(BluetoothController.INSTANCE.isServer) restartButton.draw(gl);
    		}
    		else restartButton.draw(gl);
    		
    		
    		if(g.currentMatch.userWon)
    		{
    			wieniecSprite.draw(gl);
    			wonSprite.draw(gl);
    		}
    		else
    		{
    			loseSprite.draw(gl);
    		}
    		
    		gl.glDisable(GL10.GL_TEXTURE_2D);
    		shown=true;
    	}
    }

    /**
     * Each button's handleTouch is given every event, and a press counts only when it returns
     * true. Leaving through the main menu pops the screen, stops Bluetooth for a Bluetooth match,
     * and saves achievements.
     */
    public void onTouch(float x, float y, boolean isPressed) {
        if(mainMenuButton.handleTouch(x, y, isPressed))
        {
        	g.app.popScreen();
        	if(g.currentMatch==g.btAdapter)
        		BluetoothController.INSTANCE.stop();
        	AchievementStore.INSTANCE.save(g.app.getContext());
        	shown=false;
        }
        if (g.currentMatch == g.btAdapter) {

			if (restartButton.handleTouch(x, y, isPressed)) {

				// Only the server can ask for a rematch, and repeated presses while it is already
				// waiting change nothing.
				if (BluetoothController.INSTANCE.isServer && !g.waitingOpponent) {
					g.waitingOpponent = true;

				}

			}

		} else if (restartButton.handleTouch(x, y, isPressed)) {
			// A local restart clears the finished flag, resets the round, and returns touch input
			// to the configured steering mode before saving achievements.
			shown = false;
			g.finished = false;
            g.app.touchHandler.reset();
            g.app.gameScreen.currentMatch.resetRound(true);

			g.app.touchHandler.reset();
			g.app.touchHandler.setMode(Settings2.INSTANCE.steering);
			AchievementStore.INSTANCE.save(g.app.getContext());
		}
        
    }
}
