/*
 * Stand-in for Play services' com.google.android.gms.games.achievement.Achievements (the type of
 * games.b.g). Unlocks are kept on the client (c.unlockedAchievements).
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.c;

public final class Achievements {
	/** Action of the achievements screen, which the app starts for a result. */
	public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

	/** getAchievementsIntent */
	public Intent a(c client) {
		return new Intent(ACTION_VIEW_ACHIEVEMENTS);
	}

	/** unlock */
	public void a(c client, String achievementId) {
		client.unlockedAchievements.add(achievementId);
	}
}
