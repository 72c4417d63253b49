/*
 * Two-texture button (textureName plus "_up"/"_down"). handleTouch() is called each frame with the
 * current touch state. It arms the button when a touch starts inside, shows the down frame while
 * the armed touch stays inside, and returns true once when that touch is lifted inside.
 */
package com.evvavo.blobbyvolley.ui;

import com.evvavo.blobbyvolley.game.TexManager;

import javax.microedition.khronos.opengles.GL10;

public class Button {

	/**
	 * Default margin of 7 on each side. contains() is half-open in X, [posX - m, posX + width +
	 * m), and open at the top in Y, (posY - m, posY + height + m].
	 */
	private float touchMarginY=7;
	private float touchMarginX=7;
	
	String textureName;
	TexturedQuad upFrame, downFrame;
	public boolean pressed;
	public float posX, posY, width, height;

	TexturedQuad currentFrame;
	public boolean wasDown;
	public boolean armed;

	public Button(String textureName, float width, float height, float px,
			float py, float depth) {


		
		this.textureName = textureName;
		upFrame = new TexturedQuad(width, height, px, py, depth,
				TexManager.INSTANCE.getTexture(textureName + "_up"));
		downFrame = new TexturedQuad(width, height, px, py, depth,
				TexManager.INSTANCE.getTexture(textureName + "_down"));
		this.posX = px;
		this.posY = py;
		this.width = width;
		this.height = height;

		currentFrame = upFrame;
		wasDown = false;
		armed = false;
	}

	public void setPosition(float px, float py) {
		synchronized (this) {
			posX = px;
			posY = py;
			try {
				upFrame.setPosition(px, py);
				downFrame.setPosition(px, py);
			} catch (Throwable t) {
			}
		}
	}

	public boolean contains(float touchX, float touchY) {
		return touchX >= posX-touchMarginX && touchX < posX + width+touchMarginX
				&& touchY > posY-touchMarginY && touchY <= posY + height+touchMarginY;
	}

	public boolean handleTouch(float touchX, float touchY, boolean down) {
		boolean released = false;
		if (down) {
			if (contains(touchX, touchY)) {
				// Only a touch that starts inside arms the button. One that slides in already has
				// wasDown set, so it can be released without firing.
				if (!wasDown) {
					armed = true;
					currentFrame = downFrame;
					pressed = true;
				}
				if (armed) {
					currentFrame = downFrame;
				}
			} else {

				currentFrame = upFrame;
			}
			wasDown = true;

		} else {
			if (wasDown) {
				// The position passed with down false is the one checked, so callers should pass
				// the last known touch position.
				if (contains(touchX, touchY) && armed) {
					released = true;
				}
				pressed = false;
				armed = false;
				wasDown = false;
				currentFrame = upFrame;
			}
		}
		return released;
	}

	public void draw(GL10 gl) {
		try{
			currentFrame.draw(gl);
		}catch (Throwable t){}
	}

	/**
	 * Clearing armed means the current touch cannot fire on release. Passing true makes an ongoing
	 * touch count as having started elsewhere.
	 */
	public void setWasDown(boolean wasDown) {
		this.armed = false;
		this.wasDown = wasDown;
	}

	public void setTouchMargin(float x, float y) {
		touchMarginX=x;
		touchMarginY=y;
	}

}
