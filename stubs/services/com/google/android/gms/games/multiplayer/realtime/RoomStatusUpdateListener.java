/*
 * Stand-in for Play services' com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener.
 */
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

public interface RoomStatusUpdateListener {
	void onConnectedToRoom(Room room);

	/**
	 * Of these callbacks, this stub's RealTimeMultiplayer calls only onConnectedToRoom; the rest
	 * never fire.
	 */
	void onDisconnectedFromRoom(Room room);

	void onRoomConnecting(Room room);

	void onRoomAutoMatching(Room room);

	void onP2PConnected(String participantId);

	void onP2PDisconnected(String participantId);

	void onPeerDeclined(Room room, List<String> participantIds);

	void onPeerInvitedToRoom(Room room, List<String> participantIds);

	void onPeerJoined(Room room, List<String> participantIds);

	void onPeerLeft(Room room, List<String> participantIds);

	void onPeersConnected(Room room, List<String> participantIds);

	void onPeersDisconnected(Room room, List<String> participantIds);
}
