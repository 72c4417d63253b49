package com.evvavo.blobbyvolley;

/**
 * Logs the app-open analytics event.
 */
public class AppOpenLogger {
	private final com.google.firebase.a.a analytics;

	public AppOpenLogger(com.google.firebase.a.a analytics) {
		this.analytics = analytics;
	}

	public void logAppOpen() {
		analytics.logEvent("app_open", null);
	}
}
