/*
 * Stand-in for Play services' com.google.android.gms.games.multiplayer.realtime.RealTimeMessage:
 * a message between two participants of a room.
 */
package com.google.android.gms.games.multiplayer.realtime;

public final class RealTimeMessage {
	private final String senderParticipantId;
	private final String recipientParticipantId;
	private final byte[] data;

	RealTimeMessage(String senderParticipantId, String recipientParticipantId, byte[] data) {
		this.senderParticipantId = senderParticipantId;
		this.recipientParticipantId = recipientParticipantId;
		this.data = data;
	}

	/** getMessageData */
	public byte[] a() {
		return data;
	}

	/** Stand-in only: the sending participant's id. */
	public String sender() {
		return senderParticipantId;
	}

	/** Stand-in only: the receiving participant's id. */
	public String recipient() {
		return recipientParticipantId;
	}
}
