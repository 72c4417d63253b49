/*
 * Stand-in for Play services' com.google.android.gms.common.api.GoogleApiClient (obfuscated as
 * common.api.c), with its Builder (c.a), ConnectionCallbacks (c.b) and
 * OnConnectionFailedListener (c.c_2). Connecting always succeeds; the connected callback runs on
 * the main looper. The client also holds, in memory, what the Play Games server keeps for the
 * player signed in through it (stand-in only; the Games stand-ins read and write it).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class c {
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
	public volatile com.google.android.gms.games.multiplayer.e invitationListener;
	/**
	 * Stand-in only: an invitation the player accepted outside the app (from its notification). The
	 * next connection hands it over in the connection hint, under "invitation", and keeps it pending.
	 */
	public volatile Invitation launchInvitation;

	private final b callbacks;
	private volatile boolean connected;
	private volatile boolean connecting;

	private c(b callbacks) {
		this.callbacks = callbacks;
	}

	/** connect: succeeds, and the connected callback follows on the main looper. */
	public void b() {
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
						invitations.put(accepted.e(), accepted);
						hint = new Bundle();
						hint.putParcelable("invitation", accepted);
					}
					callbacks.a(hint);
				}
			}
		});
	}

	/** disconnect */
	public void c() {
		connecting = false;
		connected = false;
	}

	/** isConnected */
	public boolean d() {
		return connected;
	}

	/** isConnecting */
	public boolean e() {
		return connecting;
	}

	/** GoogleApiClient.Builder */
	public static final class a {
		private final b callbacks;

		/** The stand-in never fails to connect, so the failure listener is never called. */
		public a(Context context, b callbacks, c_2 failureListener) {
			this.callbacks = callbacks;
		}

		/** addApi and addScope: every API is always there in the stand-in. */
		public a a(Api api) {
			return this;
		}

		/** setViewForPopups: the stand-in shows no popups. */
		public a a(View view) {
			return this;
		}

		/** build */
		public c b() {
			return new c(callbacks);
		}
	}

	/** ConnectionCallbacks */
	public interface b {
		/** onConnected */
		void a(Bundle connectionHint);

		/** onConnectionSuspended */
		void a(int cause);
	}

	/** OnConnectionFailedListener */
	public interface c_2 {
		/** onConnectionFailed */
		void a(ConnectionResult result);
	}
}
