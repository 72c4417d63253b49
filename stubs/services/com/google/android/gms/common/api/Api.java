/*
 * Stand-in for Play services' com.google.android.gms.common.api.Api: an API constant a client
 * builder is given. The stand-in client offers every API, so it carries nothing.
 */
package com.google.android.gms.common.api;

public final class Api {
}
