/*
 * Logs an "app_open" event with no parameters to the FirebaseAnalytics instance passed to its
 * constructor.
 */
package com.evvavo.blobbyvolley;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs the app-open analytics event.
 */
public class AppOpenLogger {
	private final FirebaseAnalytics analytics;

	public AppOpenLogger(FirebaseAnalytics analytics) {
		this.analytics = analytics;
	}

	public void logAppOpen() {
		analytics.logEvent("app_open", null);
	}
}
