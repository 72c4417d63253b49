package com.evvavo.blobbyvolley.game;

public interface TouchListener {

	/**
	 * pressed arrives as a float here, not a boolean; x and y give the touch position.
	 */
	public abstract void onTouch(float x, float y, float pressed);

}
