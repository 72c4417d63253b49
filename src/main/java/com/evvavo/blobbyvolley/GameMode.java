package com.evvavo.blobbyvolley;

import android.os.Bundle;

/**
 * Game modes whose choice is logged to analytics.
 */
public enum GameMode {
	MULTIPLAYER;

	public void logChoice() {
		Bundle params = new Bundle();
		params.putString("mode", name());
		App.analytics.logEvent("game_mode", params);
	}
}
