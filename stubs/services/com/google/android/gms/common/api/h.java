/*
 * Stand-in for Play services' com.google.android.gms.common.api.ResultCallback (obfuscated as
 * common.api.h).
 */
package com.google.android.gms.common.api;

public interface h<R> {
	/** onResult */
	void a(R result);
}
