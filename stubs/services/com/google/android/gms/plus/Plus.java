/*
 * Stand-in for Play services' com.google.android.gms.plus.Plus: only the API and scope constants
 * the client builder is given.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {
	public static final Api API = new Api();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope();

	private Plus() {
	}
}
