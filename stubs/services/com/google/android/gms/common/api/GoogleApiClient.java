/*
 * Stand-in for Play services' com.google.android.gms.common.api.GoogleApiClient, with its Builder,
 * ConnectionCallbacks and OnConnectionFailedListener. Connecting always succeeds; the connected
 * callback runs on the main looper. The client also holds, in memory, what the Play Games server
 * keeps for the player signed in through it (stand-in only; the Games stand-ins read and write
 * it).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleApiClient {
	/** Stand-in only: the signed-in player's id and name. */
	public final String playerId = "local_player";
	public final String playerName = "Player";
	/** Stand-in only: achievement ids unlocked, in unlock order. */
	public final Set<String> unlockedAchievements = Collections.synchronizedSet(new LinkedHashSet<String>());
	/** Stand-in only: the best score submitted, per leaderboard id. */
	public final Map<String, Long> leaderboardScores = Collections.synchronizedMap(new LinkedHashMap<String, Long>());
	/** Stand-in only: the rooms created or joined and not left, by room id. */
	public final Map<String, Room> rooms = new ConcurrentHashMap<>();
	/** Stand-in only: invitations received and not yet accepted, by invitation id. */
	public final Map<String, Invitation> invitations = new ConcurrentHashMap<>();
	/** Stand-in only: the listener registered through Invitations, or null. */
	public volatile OnInvitationReceivedListener invitationListener;
	/**
	 * Stand-in only: an invitation the player accepted outside the app (from its notification). The
	 * next connection hands it over in the connection hint, under "invitation", and keeps it pending.
	 */
	public volatile Invitation launchInvitation;

	private final ConnectionCallbacks callbacks;
	private volatile boolean connected;
	private volatile boolean connecting;

	private GoogleApiClient(ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/** Succeeds, and the connected callback follows on the main looper. */
	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A disconnect in between cancels the attempt.
				if (connecting) {
					connecting = false;
					connected = true;
					Bundle hint = null;
					Invitation accepted = launchInvitation;
					if (accepted != null) {
						launchInvitation = null;
						invitations.put(accepted.getInvitationId(), accepted);
						hint = new Bundle();
						hint.putParcelable("invitation", accepted);
					}
					callbacks.onConnected(hint);
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public static final class Builder {
		private final ConnectionCallbacks callbacks;

		/** The stand-in never fails to connect, so the failure listener is never called. */
		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failureListener) {
			this.callbacks = callbacks;
		}

		/** Every API is always there in the stand-in. */
		public Builder addApi(Api api) {
			return this;
		}

		/** Every scope is always granted in the stand-in. */
		public Builder addScope(Scope scope) {
			return this;
		}

		/** The stand-in shows no popups. */
		public Builder setViewForPopups(View view) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(callbacks);
		}
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
