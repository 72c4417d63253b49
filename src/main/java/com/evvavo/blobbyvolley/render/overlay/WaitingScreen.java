/*
 * Dims the screen with half-transparent black and shows "Waiting for opponent". show and hide
 * register or unregister the message only when the shown flag actually changes, so repeated calls
 * do nothing.
 */
package com.evvavo.blobbyvolley.render.overlay;

import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.render.MultiplayerScene;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.ui.ColoredQuad;

import javax.microedition.khronos.opengles.GL10;

public class WaitingScreen {
	private boolean shown = false;
	private ColoredQuad background = new ColoredQuad(800.0f, 600.0f, 
			0.06f, 0, 0, (short) 0, (short) 3);
	private TextBlock message;
	
	public WaitingScreen(MultiplayerScene context) {
		background.setColor(0f, 0f, 0f, 0.5f);
		
		message = new TextBlock(context.app.leftDrawer, 48, (short) 0, 0.8f, true);
		message.appendString("Waiting for opponent");
	}
	
	public void show() {
		if(!shown) {
			shown = true;
			if(Settings2.INSTANCE.leftSide) {
				message.setOrigin(600f, 280f);
			}else{
				message.setOrigin(200f, 280f);
			}
			message.register();
		}
	}	
	
	public void hide() {
		if(shown) {
			shown = false;
			message.unregister();
		}
	}	
	
	/**
	 * This clears the flag without unregistering the message, so a later show registers it again.
	 */
	public void reset() {
		shown = false;
	}
	
	/**
	 * Only the background is drawn here, and GL_TEXTURE_2D is left disabled.
	 */
	public void draw(GL10 gl) {
		if(shown) {
			gl.glDisable(GL10.GL_TEXTURE_2D);
			background.draw(gl);
		}
	}
}
