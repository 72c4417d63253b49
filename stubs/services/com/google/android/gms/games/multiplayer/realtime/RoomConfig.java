/*
 * Stand-in for Play services' com.google.android.gms.games.multiplayer.realtime.RoomConfig and its
 * Builder: what a room is created or joined with.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class RoomConfig {
	/** Keys of the auto-match criteria Bundle (also the picker's result extras). */
	public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
	public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
	public static final String EXTRA_EXCLUSIVE_BIT_MASK = "exclusive_bit_mask";

	final RoomUpdateListener updateListener;
	final RealTimeMessageReceivedListener messageListener;
	final RoomStatusUpdateListener statusListener;
	final int variant;
	final ArrayList<String> invitedPlayerIds;
	final Bundle autoMatchCriteria;
	final String invitationId;

	private RoomConfig(Builder builder) {
		updateListener = builder.updateListener;
		messageListener = builder.messageListener;
		statusListener = builder.statusListener;
		variant = builder.variant;
		invitedPlayerIds = builder.invitedPlayerIds;
		autoMatchCriteria = builder.autoMatchCriteria;
		invitationId = builder.invitationId;
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt(EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
		criteria.putInt(EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
		criteria.putLong(EXTRA_EXCLUSIVE_BIT_MASK, exclusiveBitMask);
		return criteria;
	}

	public static Builder builder(RoomUpdateListener updateListener) {
		return new Builder(updateListener);
	}

	public static final class Builder {
		private final RoomUpdateListener updateListener;
		private RealTimeMessageReceivedListener messageListener;
		private RoomStatusUpdateListener statusListener;
		private int variant = -1;
		private final ArrayList<String> invitedPlayerIds = new ArrayList<>();
		private Bundle autoMatchCriteria;
		private String invitationId;

		private Builder(RoomUpdateListener updateListener) {
			this.updateListener = updateListener;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			invitedPlayerIds.addAll(playerIds);
			return this;
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			messageListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			statusListener = listener;
			return this;
		}

		/**
		 * Any int is kept here; Play services accepts only -1 or a value from 1 to 1023.
		 */
		public Builder setVariant(int variant) {
			this.variant = variant;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria) {
			autoMatchCriteria = criteria;
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			this.invitationId = invitationId;
			return this;
		}

		public RoomConfig build() {
			return new RoomConfig(this);
		}
	}
}
