/*
 * Stand-in for Play services' com.google.android.gms.plus.Plus (obfuscated as plus.c): only the
 * API and scope constants the client builder is given.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class c {
	/** API */
	public static final Api c = new Api();
	/** SCOPE_PLUS_LOGIN */
	public static final Api d = new Api();

	private c() {
	}
}
