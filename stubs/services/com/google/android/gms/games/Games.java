/*
 * Stand-in for Play services' com.google.android.gms.games.Games: the Games API constants and the
 * entry points the app calls.
 */
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public final class Games {
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope();
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Invitations Invitations = new Invitations();
	public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();
	public static final Players Players = new Players();

	private Games() {
	}

	/** The stand-in shows no popups. */
	public static void setViewForPopups(GoogleApiClient client, View view) {
	}

	/** Ends the connection. */
	public static void signOut(GoogleApiClient client) {
		// This stub only disconnects the client and returns nothing, whereas the Play Games
		// library's signOut returns a PendingResult<Status> for the sign-out.
		client.disconnect();
	}
}
