/*
 * Stand-in for Play services'
 * com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener.
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
	void onRealTimeMessageReceived(RealTimeMessage message);
}
