/*
 * Stand-in for Play services' com.google.android.gms.games.Players (the type of Games.Players).
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
	public String getCurrentPlayerId(GoogleApiClient client) {
		return client.playerId;
	}
}
