/*
 * Stand-in for Play services' com.google.android.gms.common.api.Api and Scope: the constants a
 * client builder is given. The stand-in client offers every API, so they carry nothing.
 */
package com.google.android.gms.common.api;

public final class Api {
}
