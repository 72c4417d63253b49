/*
 * Stand-in for Play services' RoomUpdateListener (obfuscated as realtime.h).
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface h {
	/** onRoomConnected */
	void a(int statusCode, Room room);

	/** onJoinedRoom */
	void b(int statusCode, Room room);

	/** onRoomCreated */
	void c(int statusCode, Room room);

	/** onLeftRoom */
	void a(int statusCode, String roomId);
}
