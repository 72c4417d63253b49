/*
 * Pause overlay for a multiplayer match: a half-transparent black full-screen quad under main-menu
 * and resume buttons, a volume slider and its caption. updateLayout moves the controls to the
 * right column when leftSide is set and to the left column otherwise, and adds scrollOffset to
 * every y, so resume lands at 120 + 50 = 170. show and hide switch the visible flag and the ad
 * together. draw ignores the flag, so callers decide when to draw.
 */
package com.evvavo.blobbyvolley.render.overlay;

import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.render.MultiplayerScene;
import com.evvavo.blobbyvolley.ui.Button;
import com.evvavo.blobbyvolley.ui.ColoredQuad;
import com.evvavo.blobbyvolley.ui.SliderControl;
import com.evvavo.blobbyvolley.ui.TexturedQuad;

import javax.microedition.khronos.opengles.GL10;

public class PauseMenu {
	private boolean visible = false;
	private float scrollOffset = 50.0f;
	private MultiplayerScene context;
	private Button mainMenuButton;
	private Button resumeButton;
	private SliderControl volumeSlider;
	private TexturedQuad volumeText;
	private ColoredQuad background;
	
	public PauseMenu(MultiplayerScene scene) {
		this.context = scene;
		mainMenuButton = new Button("mainmenu", 300.0f, 75.0f, 450.0f, 400.0f, 0.04f);
		resumeButton = new Button("resumegame", 300.0f, 75.0f, 450.0f, 120.0f, 0.04f);
		volumeSlider = new SliderControl("slider", 250.0f, 45.0f, 475.0f, 270.0f, 0.04f);
		volumeText = new TexturedQuad(130.0f, 44f, 480.0f, 210.0f, 0.04f, TexManager.INSTANCE.getTexture("volumetxt"));

		volumeSlider.setValue(Settings2.INSTANCE.volume);

		background = new ColoredQuad(800.0f, 600.0f, 0.06f, 0, 0, (short) 0, (short) 3);
		background.setColor(0f, 0f, 0f, 0.5f);
	}
	
	public void updateLayout() {
		// This resets to hidden without going through hide(), so the ad is left as it was.
		visible = false;
		
		volumeSlider.setValue(Settings2.INSTANCE.volume);
		if(Settings2.INSTANCE.leftSide) {
			mainMenuButton.setPosition(450.0f, scrollOffset + 400.0f);
			resumeButton.setPosition(450.0f, scrollOffset + 120.0f);
			volumeSlider.setPosition(475.0f, scrollOffset + 270.0f);
			volumeText.setPosition(480.0f, scrollOffset + 210.0f);
		}else{
			mainMenuButton.setPosition(50.0f, scrollOffset + 400.0f);
			resumeButton.setPosition(50.0f, scrollOffset + 120.0f);
			volumeSlider.setPosition(75.0f, scrollOffset + 270.0f);
			volumeText.setPosition(80.0f, scrollOffset + 210.0f);			
		}
	}
	
	public void show() {
		visible = true;
		context.app.getAdmobControl().showAd();
	}

	public void hide() {
		visible = false;
		context.app.getAdmobControl().hideAd();
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void update() {
		
	}	
	
	/**
	 * Touches are ignored while hidden. Every handled event, down or up, writes the slider's value
	 * back to Settings2 volume.
	 */
	public void onTouch(float x, float y, boolean down) {		
		if(visible) {
			synchronized(this) {
				if(mainMenuButton.handleTouch(x, y, down)) {					
					// Leaving for the main menu goes through the scene's connection-error path
					// with code 1.
					context.onConnectionError(1);
				}
				if(resumeButton.handleTouch(x, y, down)) {
					hide();
				}
				Settings2.INSTANCE.volume = volumeSlider.updateValue(x, y, down);
			}
		}		
	}
	
	public void draw(GL10 gl) {
		synchronized(this) {

			// Texturing is off for the colored backdrop and on for the textured controls, and it
			// is off again on return.
			gl.glDisable(GL10.GL_TEXTURE_2D);
			background.draw(gl);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			mainMenuButton.draw(gl);
			resumeButton.draw(gl);
			volumeSlider.draw(gl);
			volumeText.draw(gl);

			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}	
}
