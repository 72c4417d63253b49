/*
 * Stand-in for Play services' RealTimeMessageReceivedListener (obfuscated as realtime.a).
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface a {
	/** onRealTimeMessageReceived */
	void a(RealTimeMessage message);
}
