/*
 * Stand-in for Play services' com.google.android.gms.games.leaderboard.Leaderboards (obfuscated
 * as games.a.m, the type of games.b.j) and its LoadPlayerScoreResult (m.b). Each leaderboard keeps
 * the best score submitted, on the client (c.leaderboardScores).
 */
package com.google.android.gms.games.a;

import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;

public final class m {
	/** Action of the leaderboard screen, which the app starts for a result. */
	public static final String ACTION_VIEW_LEADERBOARD_SCORES = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
	/** Extra of that intent: the leaderboard id. */
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

	/** getLeaderboardIntent */
	public Intent a(c client, String leaderboardId) {
		return new Intent(ACTION_VIEW_LEADERBOARD_SCORES).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}

	/** submitScore: a leaderboard keeps the best score submitted to it. */
	public void a(c client, String leaderboardId, long score) {
		synchronized (client.leaderboardScores) {
			Long best = client.leaderboardScores.get(leaderboardId);
			if (best == null || score > best) {
				client.leaderboardScores.put(leaderboardId, score);
			}
		}
	}

	/**
	 * loadCurrentPlayerLeaderboardScore: status 0, with the kept score, or null when none was
	 * submitted. The stand-in keeps one all-time score, whatever span and collection are asked.
	 */
	public PendingResult<b> b(c client, String leaderboardId, int span, int collection) {
		Long best = client.leaderboardScores.get(leaderboardId);
		return new PendingResult<b>(new b(new Status(0), best == null ? null : new LeaderboardScore(best)));
	}

	/** LoadPlayerScoreResult */
	public static final class b {
		private final Status status;
		private final LeaderboardScore score;

		b(Status status, LeaderboardScore score) {
			this.status = status;
			this.score = score;
		}

		/** getStatus */
		public Status b() {
			return status;
		}

		/** getScore */
		public LeaderboardScore c() {
			return score;
		}
	}
}
