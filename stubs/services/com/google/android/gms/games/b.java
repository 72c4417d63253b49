/*
 * Stand-in for Play services' com.google.android.gms.games.Games (obfuscated as games.b): the
 * Games API constants and the entry points the app calls.
 */
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.c;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public final class b {
	/** API */
	public static final Api c_3 = new Api();
	/** SCOPE_GAMES */
	public static final Api b_3 = new Api();
	/** Achievements */
	public static final Achievements g = new Achievements();
	/** Leaderboards */
	public static final com.google.android.gms.games.a.m j = new com.google.android.gms.games.a.m();
	/** Invitations */
	public static final Invitations k = new Invitations();
	/** RealTimeMultiplayer */
	public static final RealTimeMultiplayer m = new RealTimeMultiplayer();
	/** Players */
	public static final Players o = new Players();

	private b() {
	}

	/** setViewForPopups: the stand-in shows no popups. */
	public static void a(c client, View view) {
	}

	/** signOut: ends the connection. */
	public static void b(c client) {
		client.c();
	}
}
