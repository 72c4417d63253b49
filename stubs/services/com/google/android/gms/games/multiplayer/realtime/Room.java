/*
 * Stand-in for Play services' com.google.android.gms.games.multiplayer.realtime.Room: a real-time
 * room, with what its getters return and (stand-in only) the messages sent into it.
 */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Room {
	private final String roomId;
	private final List<Participant> participants;
	final RoomConfig config;
	final String localParticipantId;
	private final List<RealTimeMessage> outbox = Collections.synchronizedList(new ArrayList<RealTimeMessage>());

	Room(String roomId, RoomConfig config, List<Participant> participants, String localParticipantId) {
		this.roomId = roomId;
		this.config = config;
		this.participants = Collections.unmodifiableList(participants);
		this.localParticipantId = localParticipantId;
	}

	public String getRoomId() {
		return roomId;
	}

	public int getVariant() {
		return config.variant;
	}

	public List<Participant> getParticipants() {
		return participants;
	}

	/** The participant id of the given player in this room, or null. */
	public String getParticipantId(String playerId) {
		for (Participant participant : participants) {
			if (playerId.equals(participant.playerId())) {
				return participant.getParticipantId();
			}
		}
		return null;
	}

	/**
	 * Stand-in only: the messages the local player sent in this room, oldest first. The list is
	 * live; whoever plays the other side may take messages out of it.
	 */
	public List<RealTimeMessage> outbox() {
		return outbox;
	}
}
