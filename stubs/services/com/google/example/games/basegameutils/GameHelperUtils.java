/*
 * Stand-in for BaseGameUtils' com.google.example.games.basegameutils.GameHelperUtils: the
 * sign-in failure texts (plain strings here, as the app's R has none) and the log for a
 * misconfigured app.
 */
package com.google.example.games.basegameutils;

import android.content.Context;
import android.util.Log;

public final class GameHelperUtils {
	public static final int R_SIGN_IN_FAILED = 1;
	public static final int R_APP_MISCONFIGURED = 2;
	public static final int R_LICENSE_FAILED = 3;

	private GameHelperUtils() {
	}

	/**
	 * Logs only the package name, unlike BaseGameUtils, which also logs the certificate's SHA1
	 * fingerprint and the app id.
	 */
	public static void printMisconfiguredDebugInfo(Context context) {
		Log.w("GameHelper", "****");
		Log.w("GameHelper", "**** APP NOT CORRECTLY CONFIGURED TO USE GOOGLE PLAY GAME SERVICES");
		Log.w("GameHelper", "**** Check that the package name " + context.getPackageName()
				+ " and the signing certificate match the client ID in the Developer Console.");
		Log.w("GameHelper", "****");
	}

	public static String getString(Context context, int which) {
		switch (which) {
			case R_SIGN_IN_FAILED:
				return "Failed to sign in. Please check your network connection and try again.";
			case R_APP_MISCONFIGURED:
				return "The application is incorrectly configured. Check that the package name and signing certificate match the client ID created in Developer Console.";
			case R_LICENSE_FAILED:
				return "License check failed.";
			default:
				return "Unknown error.";
		}
	}
}
