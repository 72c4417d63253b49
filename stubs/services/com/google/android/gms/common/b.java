/*
 * Stand-in for Play services' com.google.android.gms.common.GoogleApiAvailability (obfuscated as
 * common.b): the stand-in services are always present, so availability answers SUCCESS.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class b {
	private static final b INSTANCE = new b();

	private b() {
	}

	/** getInstance */
	public static b a() {
		return INSTANCE;
	}

	/** isGooglePlayServicesAvailable */
	public int a(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** getErrorDialog: a plain dialog naming the error code. */
	public Dialog a(Activity activity, int errorCode, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + errorCode)
				.setNeutralButton(android.R.string.ok, null)
				.create();
	}
}
