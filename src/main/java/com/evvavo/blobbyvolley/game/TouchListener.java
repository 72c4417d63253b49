package com.evvavo.blobbyvolley.game;

public interface TouchListener {

	/**
	 * One smoothed accelerometer sample, a value per axis; MainActivity sends each sensor event
	 * to every registered listener.
	 */
	public abstract void onTouch(float x, float y, float z);

}
