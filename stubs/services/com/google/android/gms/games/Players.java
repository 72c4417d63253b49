/*
 * Stand-in for Play services' com.google.android.gms.games.Players (the type of games.b.o).
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.c;

public final class Players {
	/** getCurrentPlayerId */
	public String a(c client) {
		return client.playerId;
	}
}
