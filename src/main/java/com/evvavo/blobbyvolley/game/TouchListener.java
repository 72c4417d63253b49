package com.evvavo.blobbyvolley.game;

public interface TouchListener {

	/**
	 * MainActivity hands in the smoothed accelerometer reading: x, y, and z in pressed.
	 */
	public abstract void onTouch(float x, float y, float pressed);

}
