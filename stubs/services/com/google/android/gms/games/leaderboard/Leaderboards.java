/*
 * Stand-in for Play services' com.google.android.gms.games.leaderboard.Leaderboards (the type of
 * Games.Leaderboards) and its LoadPlayerScoreResult. Each leaderboard keeps the best score
 * submitted, on the client (GoogleApiClient.leaderboardScores).
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Leaderboards {
	/** Action of the leaderboard screen, which the app starts for a result. */
	public static final String ACTION_VIEW_LEADERBOARD_SCORES = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
	/** Extra of that intent: the leaderboard id. */
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent(ACTION_VIEW_LEADERBOARD_SCORES).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}

	/** A leaderboard keeps the best score submitted to it. */
	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		synchronized (client.leaderboardScores) {
			Long best = client.leaderboardScores.get(leaderboardId);
			if (best == null || score > best) {
				client.leaderboardScores.put(leaderboardId, score);
			}
		}
	}

	/**
	 * Status 0, with the kept score, or null when none was submitted. The stand-in keeps one
	 * all-time score, whatever span and collection are asked.
	 */
	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
			String leaderboardId, int span, int collection) {
		Long best = client.leaderboardScores.get(leaderboardId);
		return new PendingResult<LoadPlayerScoreResult>(
				new LoadPlayerScoreResult(new Status(0), best == null ? null : new LeaderboardScore(best)));
	}

	public static final class LoadPlayerScoreResult {
		private final Status status;
		private final LeaderboardScore score;

		LoadPlayerScoreResult(Status status, LeaderboardScore score) {
			this.status = status;
			this.score = score;
		}

		public Status getStatus() {
			return status;
		}

		public LeaderboardScore getScore() {
			return score;
		}
	}
}
