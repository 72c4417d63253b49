/*
 * Stand-in for Play services' RoomConfig (obfuscated as realtime.d) and its Builder (d.a): what a
 * room is created or joined with.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class d {
	/** Keys of the auto-match criteria Bundle (also the picker's result extras). */
	public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
	public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
	public static final String EXTRA_EXCLUSIVE_BIT_MASK = "exclusive_bit_mask";

	final h updateListener;
	final com.google.android.gms.games.multiplayer.realtime.a messageListener;
	final g statusListener;
	final int variant;
	final ArrayList<String> invitedPlayerIds;
	final Bundle autoMatchCriteria;
	final String invitationId;

	private d(a builder) {
		updateListener = builder.updateListener;
		messageListener = builder.messageListener;
		statusListener = builder.statusListener;
		variant = builder.variant;
		invitedPlayerIds = builder.invitedPlayerIds;
		autoMatchCriteria = builder.autoMatchCriteria;
		invitationId = builder.invitationId;
	}

	/** createAutoMatchCriteria */
	public static Bundle a(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt(EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
		criteria.putInt(EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
		criteria.putLong(EXTRA_EXCLUSIVE_BIT_MASK, exclusiveBitMask);
		return criteria;
	}

	/** builder */
	public static d.a a(h updateListener) {
		return new a(updateListener);
	}

	/** RoomConfig.Builder */
	public static final class a {
		private final h updateListener;
		private com.google.android.gms.games.multiplayer.realtime.a messageListener;
		private g statusListener;
		private int variant = -1;
		private final ArrayList<String> invitedPlayerIds = new ArrayList<>();
		private Bundle autoMatchCriteria;
		private String invitationId;

		private a(h updateListener) {
			this.updateListener = updateListener;
		}

		/** addPlayersToInvite */
		public a a(ArrayList<String> playerIds) {
			invitedPlayerIds.addAll(playerIds);
			return this;
		}

		/** setMessageReceivedListener */
		public a a(com.google.android.gms.games.multiplayer.realtime.a listener) {
			messageListener = listener;
			return this;
		}

		/** setRoomStatusUpdateListener */
		public a a(g listener) {
			statusListener = listener;
			return this;
		}

		/** setVariant */
		public a a(int variant) {
			this.variant = variant;
			return this;
		}

		/** setAutoMatchCriteria */
		public a a(Bundle criteria) {
			autoMatchCriteria = criteria;
			return this;
		}

		/** setInvitationIdToAccept */
		public a a(String invitationId) {
			this.invitationId = invitationId;
			return this;
		}

		/** build */
		public d a() {
			return new d(this);
		}
	}
}
