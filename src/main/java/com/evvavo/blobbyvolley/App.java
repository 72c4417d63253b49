package com.evvavo.blobbyvolley;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The application. Its static hooks log one named analytics event each.
 */
public class App extends Application {
	/** Set when the application starts, before any activity. */
	static FirebaseAnalytics analytics;

	@Override
	public void onCreate() {
		super.onCreate();
		analytics = FirebaseAnalytics.getInstance(this);
	}

	public static void onGameShared() {
		analytics.logEvent("share", null);
	}

	public static void onAchievementsOpened() {
		analytics.logEvent("achievements_opened", null);
	}

	public static void onSignedIn() {
		analytics.logEvent("login", null);
	}

	public static void onSettingsOpened() {
		analytics.logEvent("settings_opened", null);
	}
}
