/*
 * Stand-in for Play services' com.google.android.gms.games.multiplayer.Participant: one person in a
 * room, or the sender of an invitation.
 */
package com.google.android.gms.games.multiplayer;

public final class Participant {
	private final String participantId;
	private final String displayName;
	/** Null for an auto-matched participant, whose player is not disclosed. */
	private final String playerId;

	public Participant(String participantId, String displayName, String playerId) {
		this.participantId = participantId;
		this.displayName = displayName;
		this.playerId = playerId;
	}

	public String getParticipantId() {
		return participantId;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** Stand-in only: the player's id, or null (Room.getParticipantId looks participants up by it). */
	public String playerId() {
		return playerId;
	}
}
