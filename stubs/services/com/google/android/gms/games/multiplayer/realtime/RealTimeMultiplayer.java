/*
 * Stand-in for Play services' com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer
 * (the type of Games.RealTimeMultiplayer). Rooms are made in memory and kept on the client
 * (GoogleApiClient.rooms); every listener call runs on the main looper, and is dropped once the client has disconnected.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class RealTimeMultiplayer {
	/** Action of the waiting room, which the app starts for a result. */
	public static final String ACTION_SHOW_WAITING_ROOM = "com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM";
	/** Extras of the waiting room intent: the room id and the participants needed to start. */
	public static final String EXTRA_ROOM_ID = "room_id";
	public static final String EXTRA_MIN_PARTICIPANTS = "min_participants";
	/** Action of the opponent picker, which the app starts for a result. */
	public static final String ACTION_SHOW_SELECT_PLAYERS = "com.google.android.gms.games.SHOW_SELECT_PLAYERS";
	/** Extras of the picker intent: how many opponents may be chosen. */
	public static final String EXTRA_MIN_PLAYERS = "min_players";
	public static final String EXTRA_MAX_PLAYERS = "max_players";
	/** Extra of the picker's result: the chosen player ids (an ArrayList of String). */
	public static final String EXTRA_PLAYER_IDS = "players";
	/** Status code of a join whose invitation is not pending (GamesStatusCodes.STATUS_INTERNAL_ERROR). */
	public static final int STATUS_INTERNAL_ERROR = 1;
	/** Result of a message sent to a room that is not open. */
	public static final int REAL_TIME_MESSAGE_FAILED = -1;

	private static final AtomicInteger roomCount = new AtomicInteger();

	/**
	 * A room with the signed-in player, plus one participant per invited player and per
	 * auto-match slot. "Room created" follows, then "connected to room".
	 */
	public void create(GoogleApiClient client, RoomConfig config) {
		List<Participant> participants = new ArrayList<>();
		String local = nextParticipantId(participants);
		participants.add(new Participant(local, client.playerName, client.playerId));
		for (String playerId : config.invitedPlayerIds) {
			participants.add(new Participant(nextParticipantId(participants), playerId, playerId));
		}
		int slots = config.autoMatchCriteria == null ? 0
				: config.autoMatchCriteria.getInt(RoomConfig.EXTRA_MAX_AUTOMATCH_PLAYERS);
		for (int i = 0; i < slots; i++) {
			String id = nextParticipantId(participants);
			participants.add(new Participant(id, id, null));
		}
		final Room room = open(client, config, participants, local);
		final RoomConfig roomConfig = config;
		post(client, new Runnable() {
			@Override
			public void run() {
				roomConfig.updateListener.onRoomCreated(0, room);
				roomConfig.statusListener.onConnectedToRoom(room);
			}
		});
	}

	/**
	 * Accepts the pending invitation named in the config, in a room with its inviter and the
	 * signed-in player. "Joined room" follows, then "connected to room". An invitation that is not
	 * pending gives "joined room" with an error status and no room.
	 */
	public void join(GoogleApiClient client, final RoomConfig config) {
		Invitation invitation = config.invitationId == null ? null : client.invitations.remove(config.invitationId);
		if (invitation == null) {
			post(client, new Runnable() {
				@Override
				public void run() {
					config.updateListener.onJoinedRoom(STATUS_INTERNAL_ERROR, null);
				}
			});
			return;
		}
		List<Participant> participants = new ArrayList<>();
		participants.add(invitation.getInviter());
		String local = nextParticipantId(participants);
		participants.add(new Participant(local, client.playerName, client.playerId));
		final Room room = open(client, config, participants, local);
		post(client, new Runnable() {
			@Override
			public void run() {
				config.updateListener.onJoinedRoom(0, room);
				config.statusListener.onConnectedToRoom(room);
			}
		});
	}

	/** The room is closed, and "left room" follows. */
	public void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
		client.rooms.remove(roomId);
		post(client, new Runnable() {
			@Override
			public void run() {
				listener.onLeftRoom(0, roomId);
			}
		});
	}

	public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
		return new Intent(ACTION_SHOW_WAITING_ROOM)
				.putExtra(EXTRA_ROOM_ID, room.getRoomId())
				.putExtra(EXTRA_MIN_PARTICIPANTS, minParticipantsToStart);
	}

	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
		return new Intent(ACTION_SHOW_SELECT_PLAYERS)
				.putExtra(EXTRA_MIN_PLAYERS, minPlayers)
				.putExtra(EXTRA_MAX_PLAYERS, maxPlayers);
	}

	/** The message goes into the room's outbox. */
	public int sendUnreliableMessage(GoogleApiClient client, byte[] messageData, String roomId, String recipientParticipantId) {
		Room room = client.rooms.get(roomId);
		if (room == null) {
			return REAL_TIME_MESSAGE_FAILED;
		}
		room.outbox().add(new RealTimeMessage(messageData.clone()));
		return 0;
	}

	/**
	 * Stand-in only: another participant of an open room sends the local player a message; the
	 * room's message listener gets it on the main looper. False when the room is not open.
	 */
	public boolean deliver(GoogleApiClient client, String roomId, byte[] messageData) {
		final Room room = client.rooms.get(roomId);
		if (room == null) {
			return false;
		}
		final RealTimeMessage message = new RealTimeMessage(messageData.clone());
		post(client, new Runnable() {
			@Override
			public void run() {
				room.config.messageListener.onRealTimeMessageReceived(message);
			}
		});
		return true;
	}

	private static Room open(GoogleApiClient client, RoomConfig config, List<Participant> participants, String local) {
		Room room = new Room("room_" + roomCount.incrementAndGet(), config, participants, local);
		client.rooms.put(room.getRoomId(), room);
		return room;
	}

	/** The first id of the form p_N that no participant has yet. */
	private static String nextParticipantId(List<Participant> participants) {
		for (int n = 1; ; n++) {
			String id = "p_" + n;
			boolean taken = false;
			for (Participant participant : participants) {
				taken |= id.equals(participant.getParticipantId());
			}
			if (!taken) {
				return id;
			}
		}
	}

	/** Listener calls run on the main looper, and only while the client is still connected. */
	private static void post(final GoogleApiClient client, final Runnable callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (client.isConnected()) {
					callback.run();
				}
			}
		});
	}
}
