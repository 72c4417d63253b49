/*
 * Stand-in for Play services' com.google.android.gms.common.api.Scope: a scope constant a client
 * builder is given. The stand-in client grants every scope, so it carries nothing.
 */
package com.google.android.gms.common.api;

public final class Scope {
}
