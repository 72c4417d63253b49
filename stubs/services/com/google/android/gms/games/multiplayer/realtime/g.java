/*
 * Stand-in for Play services' RoomStatusUpdateListener (obfuscated as realtime.g).
 */
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

public interface g {
	/** onConnectedToRoom */
	void a(Room room);

	/** onDisconnectedFromRoom */
	void b(Room room);

	/** onRoomConnecting */
	void c(Room room);

	/** onRoomAutoMatching */
	void d(Room room);

	/** onP2PConnected */
	void b(String participantId);

	/** onP2PDisconnected */
	void c(String participantId);

	/** onPeerDeclined */
	void a(Room room, List<String> participantIds);

	/** onPeerInvitedToRoom */
	void b(Room room, List<String> participantIds);

	/** onPeerJoined */
	void c(Room room, List<String> participantIds);

	/** onPeerLeft */
	void d(Room room, List<String> participantIds);

	/** onPeersConnected */
	void e(Room room, List<String> participantIds);

	/** onPeersDisconnected */
	void f(Room room, List<String> participantIds);
}
