/*
 * Stand-in for Play services' com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener.
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface RoomUpdateListener {
	/**
	 * This stub's RealTimeMultiplayer never calls this; Play services does once every participant
	 * is connected.
	 */
	void onRoomConnected(int statusCode, Room room);

	void onJoinedRoom(int statusCode, Room room);

	void onRoomCreated(int statusCode, Room room);

	void onLeftRoom(int statusCode, String roomId);
}
