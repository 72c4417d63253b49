/*
 * Stand-in for Play services' com.google.android.gms.games.multiplayer.realtime.RealTimeMessage:
 * a message between two participants of a room.
 */
package com.google.android.gms.games.multiplayer.realtime;

public final class RealTimeMessage {
	private final byte[] data;

	RealTimeMessage(byte[] data) {
		this.data = data;
	}

	public byte[] getMessageData() {
		return data;
	}
}
