/*
 * End-of-match overlay: a black quad at 0.3 alpha, a main-menu button, and either the wreath with
 * the win text or the lost text. showWon, showLost and reset write the flags under the object's
 * lock, while draw, isShown and isWon read them without it. draw chooses only by won and does not
 * check shown, so it shows the lost text whenever won is false.
 */
package com.evvavo.blobbyvolley.render.overlay;

import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.render.MultiplayerScene;
import com.evvavo.blobbyvolley.ui.Button;
import com.evvavo.blobbyvolley.ui.ColoredQuad;
import com.evvavo.blobbyvolley.ui.TexturedQuad;

import javax.microedition.khronos.opengles.GL10;

/**
 * shown marks that a result is shown, and won also marks a win. Through these setters, won is
 * never true while shown is false.
 */
public class ResultScreen {
	private boolean shown = false;
	private boolean won = false;
	private MultiplayerScene context;
	private ColoredQuad background;
	private Button mainMenuButton;
	private TexturedQuad wreath;
	private TexturedQuad lostText;
	private TexturedQuad wonText;
	
	public ResultScreen(MultiplayerScene scene) {
		this.context = scene;
		
		background = new ColoredQuad(800.0f, 600.0f, 
				0.06f, 0, 0, (short) 0, (short) 3);
		background.setColor(0f, 0f, 0f, 0.3f);	
		
		mainMenuButton = new Button("mainmenu", 300.0f, 75.0f, 10.0f, 515.0f, 0.04f);
		wreath =  new TexturedQuad(400f, 400f, 200f, 70.0f, 0.04f, TexManager.INSTANCE.getTexture("wieniec"));
		lostText =  new TexturedQuad(400f, 60f, 200f, 340f, 0.04f, TexManager.INSTANCE.getTexture("lost"));
		wonText =  new TexturedQuad(400f, 60f, 200f, 410f, 0.04f, TexManager.INSTANCE.getTexture("youwon"));
	}
	
	public void reset() {
		synchronized(this) {
			shown = false;
			won = false;
		}
	}
	
	public void showWon() {
		synchronized(this) {
			shown = true;
			won = true;
		}
	}
	
	public void showLost() {		
		synchronized(this) {
			shown = true;
			won = false;
		}
	}
	
	public boolean isShown() {
		return shown;
	}
	
	public void draw(GL10 gl) {
		gl.glDisable(GL10.GL_TEXTURE_2D);
		background.draw(gl);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		mainMenuButton.draw(gl);
		if(won) {
			wreath.draw(gl);
			wonText.draw(gl);
		}else{
			lostText.draw(gl);
		}
		
		gl.glDisable(GL10.GL_TEXTURE_2D);
		
	}
	
	public void update() {
		
	}
	
	/**
	 * Touches are handled whether or not a result is shown. The main-menu button takes the same
	 * exit as in the pause menu, the scene's connection-error path with code 1.
	 */
	public void onTouch(float x, float y, boolean down) {		
		if(mainMenuButton.handleTouch(x, y, down)) {					
			context.onConnectionError(1);
		}
	}	
	
	public boolean isWon() {
		return won;
	}
	
}
