/*
 * Base for screen elements tied to a GameView. It converts view pixels to an 800×600 space using
 * scale factors computed on first use. The draw, update and reset hooks are empty here.
 */
package com.evvavo.blobbyvolley.ui;

import com.evvavo.blobbyvolley.game.GameView;

import javax.microedition.khronos.opengles.GL10;

public class ScreenElement {
	public float scaleX=0f;
	public float scaleY=0f;
	public float posX;
	public float posY;
	public GameView screen;

	public ScreenElement(GameView screen) {
		this.screen = screen;
	}

	public void draw(GL10 gl) {

	}

	public void onUpdate() {
	}

	public void onReset() {

	}

	public float scaleWidth(float width) {
		// 0 means not computed yet. The factor is cached, so a view of width 1600 gives 0.5 for
		// good and later resizes are not seen.
		if (scaleX == 0f) {
			scaleX = (float) 800 / (float) screen.getWidth();

		}
		return scaleX * width;
	}

	public float scaleHeight(float height) {
		if (scaleY == 0f) {
			scaleY = (float) 600 / (float) screen.getHeight();

		}
		return scaleY * height;
	}

	public void setPosition(float px, float py) {
		posX = px;
		posY = py;
	}
}
