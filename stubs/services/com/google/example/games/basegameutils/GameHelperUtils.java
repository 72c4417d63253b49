/*
 * Stand-in for BaseGameUtils' com.google.example.games.basegameutils.GameHelperUtils: the
 * sign-in failure texts (plain strings here, as the app's R has none) and the log for a
 * misconfigured app.
 */
package com.google.example.games.basegameutils;

import android.content.Context;
import android.util.Log;

public final class GameHelperUtils {
	private GameHelperUtils() {
	}

	public static void printMisconfiguredDebugInfo(Context context) {
		Log.w("GameHelper", "****");
		Log.w("GameHelper", "**** APP NOT CORRECTLY CONFIGURED TO USE GOOGLE PLAY GAME SERVICES");
		Log.w("GameHelper", "**** Check that the package name " + context.getPackageName()
				+ " and the signing certificate match the client ID in the Developer Console.");
		Log.w("GameHelper", "****");
	}

	/** 1 sign-in failed, 2 app misconfigured, 3 license failed. */
	public static String getString(Context context, int which) {
		switch (which) {
			case 1:
				return "Failed to sign in. Please check your network connection and try again.";
			case 2:
				return "The application is incorrectly configured. Check that the package name and signing certificate match the client ID created in Developer Console.";
			case 3:
				return "License check failed.";
			default:
				return "Unknown error.";
		}
	}
}
