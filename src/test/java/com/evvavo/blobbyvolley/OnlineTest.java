/*
 * Drives online play from the main menu with the activity's GoogleApiClient, which records
 * leaderboard scores, unlocked achievements, open rooms and invitations so the tests can seed and
 * inspect them. Each test starts from a fresh Game set to the left side, side steering and
 * steering mode 0, then taps through lobby() and quickMatch() or answers Play Games screens
 * through answer(). Where a real match must run, an Opponent on the room acks the app's packets
 * and sends its own, with Opponent.play advancing the clock. Leaving a match, a peer leaving and
 * closing the app are checked through the client's room list, and sign-in state through the
 * leaderboard and achievement records.
 */
package com.evvavo.blobbyvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.evvavo.blobbyvolley.conadapters.multi.Packet;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.game.AchievementStore;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.render.MultiplayerScene;
import com.evvavo.blobbyvolley.ui.LabeledButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Online play, against the Play Games stand-in, from the main menu's "wifi" entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OnlineTest {
	/**
	 * Leaderboard id under which the client stores the submitted total; tests seed
	 * client.leaderboardScores with it and the lobby's leaderboard intent must carry it.
	 */
	static final String LEADERBOARD = "CgkIh_vu9PcKEAIQCg";
	/**
	 * Achievement id expected among client.unlockedAchievements once the quick match lifts the
	 * seeded total from 90 to 110.
	 */
	static final String HUNDRED_POINTS = "CgkIh_vu9PcKEAIQCQ";

	private Game game;
	private GoogleApiClient client;

	/**
	 * Fixes side and steering before each test, so the fixed tap coordinates of steering controls,
	 * such as jump at (700, 560), hit their targets.
	 */
	@Before
	public void start() {
		game = new Game().start();
		client = game.activity.getApiClient();
		Settings2.INSTANCE.leftSide = true;
		Settings2.INSTANCE.steerFromSide = true;
		Settings2.INSTANCE.steering = 0;
	}

	@Test
	public void signsInAtStartAndTheMenuButtonSignsOutAndInDroppingPendingScore() {
		assertTrue(game.activity.isSignedIn());
		tapSignButton();
		assertFalse(game.activity.isSignedIn());
		// Points left while signed out wait for the next leaderboard load; signing out drops them.
		game.activity.addScore(5);
		tapSignButton();
		assertTrue(game.activity.isSignedIn());
		// Signing out and in once more before opening the lobby; afterwards the lobby shows a
		// total of 0 and the client holds no score under the leaderboard id.
		tapSignButton();
		tapSignButton();
		lobby();
		assertTrue(status().endsWith(" 0"));
		assertNull(client.leaderboardScores.get(LEADERBOARD));
	}

	@Test
	public void trophiesOpenAchievementsOrSignInAndUnlocksWhileSignedOutAreSentOnSignIn() {
		game.tap(100, 350);
		assertEquals(Achievements.ACTION_VIEW_ACHIEVEMENTS, startedForResult().intent.getAction());
		tapSignButton();
		// An unlock while signed out is kept in AchievementStore but not sent to the client.
		game.view.showMessage("CgkIh_vu9PcKEAIQBw");
		game.ticks(1);
		assertTrue(AchievementStore.INSTANCE.firstAchievementUnlocked);
		assertTrue(client.unlockedAchievements.isEmpty());
		// While signed out the trophies area signs in instead of starting the achievements screen,
		// and that sign-in sends the held unlock.
		game.tap(100, 350);
		assertNull(startedForResult());
		assertTrue(game.activity.isSignedIn());
		assertTrue(client.unlockedAchievements.contains("CgkIh_vu9PcKEAIQBw"));
	}

	@Test
	public void lobbyShowsLoadingThenBestScoreOrNotAvailableAndOpensTheLeaderboard() {
		client.leaderboardScores.put(LEADERBOARD, 42L);
		lobby();
		// Every resume of the lobby shows "loading" until the leaderboard answers.
		game.view.onlineScreen.onResume();
		assertTrue(status().endsWith(game.activity.getString(R.string.loading)));
		game.tick();
		assertTrue(status().endsWith(" 42"));
		game.tap(200, 300);
		ShadowActivity.IntentForResult leaderboard = startedForResult();
		assertEquals(Leaderboards.ACTION_VIEW_LEADERBOARD_SCORES, leaderboard.intent.getAction());
		assertEquals(LEADERBOARD, leaderboard.intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
		// Back to the main menu, where the sign button sits; once signed out, the lobby shows
		// not_available instead of a total.
		game.back();
		game.loaded();
		tapSignButton();
		lobby();
		assertTrue(status().endsWith(game.activity.getString(R.string.not_available)));
	}

	@Test
	public void pointsAfterSigningOutAreNotAddedToTheTotalLoadedBefore() {
		client.leaderboardScores.put(LEADERBOARD, 42L);
		lobby();
		game.tick();
		assertTrue(status().endsWith(" 42"));
		game.back();
		game.loaded();
		tapSignButton();
		// The 42 loaded while signed in stays as it was: points added after signing out are not
		// submitted on top of it.
		game.activity.addScore(5);
		assertEquals(42L, (long) client.leaderboardScores.get(LEADERBOARD));
	}

	@Test
	public void quickMatchIsPlayedToTenAndLeavingReportsTheScore() {
		client.leaderboardScores.put(LEADERBOARD, 90L);
		lobby();
		Room room = quickMatch();
		// A quick match asks for a variant-9 room, which reports its points when left.
		assertEquals(9, room.getVariant());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(game.activity.getString(R.string.creating_game), shadowOf(progress).getMessage());
		MultiplayerScene match = game.view.multiplayerScreen;
		assertSame(match, game.view.currentScreen());

		// The app opens with its PositionPacket, pings with JoinPackets, and plays once synced.
		Opponent opponent = new Opponent(game, room);
		// 8200 ms lets the handshake and syncing finish before any input is sent.
		opponent.play(8200);
		assertTrue(opponent.sent.containsAll(List.of(Packet.POSITION, Packet.JOIN)));
		assertFalse(match.adapter.isSyncing());
		int token = opponent.input(500, false);
		opponent.play(1000);
		assertTrue(opponent.acked.contains(token));
		// Opponent sends 800 - x, so its blob is drawn at the asked-for x 500.
		assertEquals(500f, match.opponent.position.vx, 0.1f);
		// position is the app's own PositionPacket; the inputs move the opponent under the ball at
		// 578, jump once, then step back to 500.
		if (!opponent.position.getCoinFlip()) {
			// The coin gave the opponent the first serve: it serves into its own court.
			opponent.input(578, false);
			opponent.play(1000);
			opponent.input(578, true);
			opponent.play(1000);
			opponent.input(578, false);
			opponent.play(2500);
			opponent.input(500, false);
			opponent.play(2000);
		}
		// Each pass holds jump for 200 ms and lets about 4.3 s of play run; twelve passes bound
		// the loop, and the local blob must end at exactly 10.
		for (int i = 0; i < 12 && !match.isGameOver(); i++) {
			jump(opponent);
			opponent.play(4300);
		}
		assertTrue(opponent.sent.contains(Packet.CONTROL));
		assertTrue(match.isGameOver());
		assertEquals(10, match.player.score);

		// The result screen's main-menu button at (160, 550) leads back to the lobby; leaving
		// removes the room from the client, takes the stored total from 90 to 110 and unlocks the
		// hundred-point achievement.
		game.tap(160, 550);
		assertSame(game.view.onlineScreen, game.loaded());
		assertTrue(client.rooms.isEmpty());
		assertEquals(110L, (long) client.leaderboardScores.get(LEADERBOARD));
		assertTrue(client.unlockedAchievements.contains(HUNDRED_POINTS));
	}

	@Test
	public void skirmishPicksAnOpponentForAVariantTenRoomThatReportsNoScore() {
		client.leaderboardScores.put(LEADERBOARD, 90L);
		lobby();
		game.tap(200, 210);
		ShadowActivity.IntentForResult picker = startedForResult();
		assertEquals(RealTimeMultiplayer.ACTION_SHOW_SELECT_PLAYERS, picker.intent.getAction());
		// The player picker's result must come back under request code 89789 for the app to create
		// the room.
		assertEquals(89789, picker.requestCode);
		ArrayList<String> players = new ArrayList<>(List.of("friend"));
		shadowOf(game.activity).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RealTimeMultiplayer.EXTRA_PLAYER_IDS, players));
		game.ticks(1);
		Room room = client.rooms.values().iterator().next();
		assertEquals(10, room.getVariant());
		assertEquals("friend", room.getParticipants().get(1).playerId());
		// 120 is the waiting room's request code, as in quickMatch; answering OK starts the match.
		answer(120);
		assertSame(game.view.multiplayerScreen, game.loaded());
		// Points of the match, which a variant-10 room does not report when left.
		game.view.multiplayerScreen.player.score = 5;
		game.back();
		game.back();
		assertSame(game.view.onlineScreen, game.loaded());
		assertEquals(90L, (long) client.leaderboardScores.get(LEADERBOARD));
	}

	@Test
	public void anInvitationIsCountedInTheLobbyAndJoinedFromTheInbox() {
		Games.Invitations.receive(client, new Invitation("inv_1", new Participant("p_0", "Alice", "alice")));
		game.ticks(1);
		assertEquals(game.activity.getString(R.string.new_invitation) + "Alice", ShadowToast.getTextOfLatestToast());
		lobby();
		// The lobby's invitations button ends with the pending count in parentheses.
		assertTrue(invitationsLabel().endsWith("(1)"));
		game.tap(200, 390);
		ShadowActivity.IntentForResult inbox = startedForResult();
		assertEquals(Invitations.ACTION_SHOW_INVITATIONS, inbox.intent.getAction());
		assertEquals(10001, inbox.requestCode);
		shadowOf(game.activity).receiveResult(inbox.intent, Activity.RESULT_OK,
				new Intent().putExtra(Invitations.EXTRA_INVITATION, client.invitations.get("inv_1")));
		game.ticks(1);
		assertSame(game.view.multiplayerScreen, game.loaded());
		Room room = client.rooms.values().iterator().next();
		assertEquals("p_0", room.getParticipants().get(0).getParticipantId());
		// Joining from the inbox takes the invitation off the count.
		assertTrue(invitationsLabel().endsWith("(0)"));
	}

	@Test
	public void anInvitationAcceptedOutsideTheAppIsJoinedOnTheNextSignIn() {
		tapSignButton();
		client.launchInvitation = new Invitation("inv_2", new Participant("p_0", "Bob", "bob"));
		// The invitation set while signed out is picked up by this sign-in, which goes straight
		// into the match.
		tapSignButton();
		assertSame(game.view.multiplayerScreen, game.loaded());
		assertEquals("p_0", client.rooms.values().iterator().next().getParticipants().get(0).getParticipantId());
	}

	@Test
	public void anOpponentLeavingEndsTheMatchUnlessOverAndARoomErrorShowsItsToast() {
		lobby();
		// Play Games answers a room request with status 6 (network error).
		game.view.onRoomCreated(6, null);
		game.ticks(1);
		assertEquals(game.activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

		Room room = quickMatch();
		game.view.onPeerLeft(room, Collections.singletonList("p_2"));
		assertSame(game.view.multiplayerScreen, game.view.currentScreen()); // the engine pops it, between ticks
		game.ticks(1);
		assertSame(game.view.onlineScreen, game.loaded());
		assertTrue(client.rooms.isEmpty());

		room = quickMatch();
		// The match is over: the result screen shows (as ScoreBoard shows it at the winning point).
		game.view.multiplayerScreen.showResult(game.view.multiplayerScreen.player);
		// Once the match is over, a disconnect still leaves the room and shows opponent_left, but
		// the match screen stays, so the result remains visible.
		game.view.onPeersDisconnected(room, Collections.singletonList("p_2"));
		game.ticks(1);
		assertSame(game.view.multiplayerScreen, game.view.currentScreen());
		assertTrue(client.rooms.isEmpty());
		assertEquals(game.activity.getString(R.string.opponent_left), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closingTheAppLeavesTheRoom() {
		lobby();
		quickMatch();
		game.phone.controller.pause().stop().destroy();
		// Runs what the activity's teardown queued on the main looper before the room list is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(client.rooms.isEmpty());
	}

	@Test
	public void tiltSteersTheOnlineBlobThroughTheActivity() {
		Settings2.INSTANCE.steering = 2;
		lobby();
		Opponent opponent = new Opponent(game, quickMatch());
		// Syncs first, so the tilt that follows sends CONTROL packets into a running match.
		opponent.play(8200);
		assertTrue(shadowOf(game.activity.sensorManager).hasListener(game.activity));
		for (int i = 0; i < 40; i++) {
			// Forty 20 ms steps give 800 ms of tilt, each followed by Opponent's acks; the blob
			// must end right of 300.
			game.phone.tilt(0f, 9f, 0f);
			opponent.play(20);
		}
		assertTrue(opponent.sent.contains(Packet.CONTROL));
		assertTrue(game.view.multiplayerScreen.player.position.vx > 300f);
	}

	/** Opens the online lobby from the main menu's "wifi" entry. */
	private void lobby() {
		game.tap(650, 150);
		assertSame(game.view.onlineScreen, game.loaded());
	}

	/** "match_ranked", then the waiting room answered OK; returns the room. */
	private Room quickMatch() {
		// Taps the quick-match button, then answers the waiting room under request code 120; with
		// one room open, the first in client.rooms is this one.
		game.tap(200, 120);
		assertEquals(RealTimeMultiplayer.ACTION_SHOW_WAITING_ROOM, answer(120).getAction());
		game.loaded();
		return client.rooms.values().iterator().next();
	}

	/** Holds the jump button of the match's steering for 200 ms. */
	private void jump(Opponent opponent) {
		game.phone.touch(MotionEvent.ACTION_DOWN, 700, 560);
		opponent.play(200);
		game.phone.touch(MotionEvent.ACTION_UP, 700, 560);
	}

	private void tapSignButton() {
		// (148, 552) is the sign-in/sign-out button on the main menu.
		game.tap(148, 552);
	}

	private ShadowActivity.IntentForResult startedForResult() {
		// Takes the next started-for-result screen off the activity's queue, or null when none was
		// started, as the trophies test relies on.
		return shadowOf(game.activity).getNextStartedActivityForResult();
	}

	/** Answers OK to the Play Games screen last started, which must have used this request code. */
	private Intent answer(int requestCode) {
		ShadowActivity.IntentForResult started = startedForResult();
		assertEquals(requestCode, started.requestCode);
		// An OK with no data; the tick lets the app handle the result before the caller checks the
		// screen.
		shadowOf(game.activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		game.ticks(1);
		return started.intent;
	}

	private String status() {
		// Reads the private statusText by reflection; tests check only its end, where the total or
		// the loading and not_available text appears.
		return ((TextBlock) Game.field(game.view.onlineScreen, "statusText")).getText();
	}

	private String invitationsLabel() {
		// Reads the invitations button's label, whose end holds the pending count as "(n)".
		return ((LabeledButton) Game.field(game.view.onlineScreen, "invitationsButton")).label.getText();
	}
}
