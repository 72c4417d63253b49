/*
 * Stand-in for Play services' com.google.android.gms.games.achievement.Achievements (the type of
 * Games.Achievements). Unlocks are kept on the client (GoogleApiClient.unlockedAchievements).
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Achievements {
	/** Action of the achievements screen, which the app starts for a result. */
	public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent(ACTION_VIEW_ACHIEVEMENTS);
	}

	public void unlock(GoogleApiClient client, String achievementId) {
		client.unlockedAchievements.add(achievementId);
	}
}
