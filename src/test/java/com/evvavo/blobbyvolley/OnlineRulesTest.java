/*
 * Checks the rules of online play in isolation. It covers ClientConnection's resend, ack and
 * expiry timing, captured as bytes in a list, and how a joining app takes serve and sides from the
 * initiator's PositionPacket. It also covers how Simulation replays late input and sends off a
 * served ball, and ScoreBoard's first-to-ten, lead-of-two rule. Time moves only through clock(),
 * which idles Robolectric's main looper and so advances the SystemClock.uptimeMillis that
 * connections and simulations read. Every Simulation comes from simulation(), which fixes history
 * size, serve and host roles and the start frame before a test advances it.
 */
package com.evvavo.blobbyvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evvavo.blobbyvolley.conadapters.multi.BallRenderer;
import com.evvavo.blobbyvolley.conadapters.multi.ClientConnection;
import com.evvavo.blobbyvolley.conadapters.multi.ConnectionListener;
import com.evvavo.blobbyvolley.conadapters.multi.Packet;
import com.evvavo.blobbyvolley.conadapters.multi.PingPacket;
import com.evvavo.blobbyvolley.conadapters.multi.PlayerInfo;
import com.evvavo.blobbyvolley.conadapters.multi.data.Constants;
import com.evvavo.blobbyvolley.conadapters.multi.data.Side;
import com.evvavo.blobbyvolley.conadapters.multi.data.Simulation;
import com.evvavo.blobbyvolley.conadapters.multi.packets.ControlPacket;
import com.evvavo.blobbyvolley.conadapters.multi.packets.JoinPacket;
import com.evvavo.blobbyvolley.conadapters.multi.packets.PositionPacket;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.render.MultiplayerScene;
import com.evvavo.blobbyvolley.render.overlay.ScoreBoard;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.Participant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The rules the online match rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OnlineRulesTest {

	/**
	 * A sent packet goes out again once about 350 ms pass without its ack (not yet at 200), under
	 * the same token, and a PingPacket carrying that token stops the resends and reports the
	 * packet acked.
	 */
	@Test
	public void packetConnectionResendsUntilAckedOrExpiredAndAcksWhatItReceives() {
		final List<byte[]> out = new ArrayList<>();
		final List<String> events = new ArrayList<>();
		ClientConnection connection = new ClientConnection(out::add);
		connection.setListener(new ConnectionListener() {
			public void onPacketReceived(Packet packet) {
				events.add("received " + packet.getType());
			}

			public void onPacketAcknowledged(Packet packet) {
				events.add("acked " + packet.getType());
			}

			public void onPacketExpired(Packet packet) {
				events.add("expired " + packet.getType());
			}
		});

		connection.send(new JoinPacket());
		// The token is the int at byte offset 8 of the encoded packet; acks name the packet by it.
		int token = Packet.readIntAt(out.get(0), 8);
		clock(200);
		connection.checkTimeouts();
		assertEquals(1, out.size());
		clock(150);
		connection.checkTimeouts();
		assertEquals(2, out.size());
		assertEquals(token, Packet.readIntAt(out.get(1), 8));
		// An ack is a PingPacket whose payload is the acked token, itself encoded with token 0.
		connection.receive(new PingPacket(token).encode(0));
		clock(400);
		connection.checkTimeouts();
		assertEquals(2, out.size());

		ControlPacket control = new ControlPacket(1, 5, 0L, true, false);
		// With a retry limit of 2 the control packet goes out twice in all over the three 301 ms
		// waits, taking out from 2 to 4 entries, and then expires instead of being sent a third
		// time.
		control.setRetryLimit(2);
		connection.send(control);
		clock(301);
		connection.checkTimeouts();
		clock(301);
		connection.checkTimeouts();
		clock(301);
		connection.checkTimeouts();
		assertEquals(4, out.size());

		// A received non-ping packet is acked at once: the reply at index 4 is a PingPacket
		// carrying the sender's token 77.
		connection.receive(new PositionPacket(3, true).encode(77));
		assertEquals(77, new PingPacket(out.get(4)).getPing());
		// A ping for a token nothing waits on draws no reply and no listener event.
		connection.receive(new PingPacket(12345).encode(78));
		assertEquals(5, out.size());
		// Types as the listener reports them: 1 for the JoinPacket, 11 for the ControlPacket, 10
		// for the PositionPacket; neither ping reaches onPacketReceived.
		assertEquals(List.of("acked 1", "expired 11", "received 10"), events);
	}

	/** The initiator's PositionPacket decides: its coin says whether it serves, and it plays the side it serves from. */
	@Test
	public void theJoiningSideTakesServeAndSidesFromTheInitiatorsPositionPacket() {
		Game game = new Game().start();
		Settings2.INSTANCE.leftSide = true;
		// Opens the online lobby; each pass then taps the invitations button at (200, 390) and
		// answers the inbox with the invitation, so the app joins as the non-initiator.
		game.tap(650, 150);
		game.loaded();
		GoogleApiClient client = game.activity.getApiClient();
		for (boolean coin : new boolean[] { true, false }) {
			Invitation invitation = new Invitation("inv_" + coin, new Participant("p_0", "Alice", "alice"));
			Games.Invitations.receive(client, invitation);
			game.tap(200, 390);
			ShadowActivity.IntentForResult inbox = shadowOf(game.activity).getNextStartedActivityForResult();
			shadowOf(game.activity).receiveResult(inbox.intent, Activity.RESULT_OK,
					new Intent().putExtra(Invitations.EXTRA_INVITATION, invitation));
			game.ticks(1);
			MultiplayerScene match = (MultiplayerScene) game.loaded();
			// A fresh Opponent numbers its packets from 1, so the PositionPacket sent by agree
			// carries token 1, which the app must ack.
			Opponent opponent = new Opponent(game, client.rooms.values().iterator().next());
			opponent.agree(7, coin);
			opponent.play(5200);
			assertTrue(opponent.acked.contains(1));
			// Either coin leaves the app's blob drawn on the left at 177.5 and the opponent
			// mirrored at 800 - 177.5 = 622.5; only the hanging ball moves, to 600 over the
			// initiator's court when its coin says it serves, else to 200.
			assertEquals(177.5f, match.player.position.vx, 0.01f);
			assertEquals(622.5f, match.opponent.position.vx, 0.01f);
			assertEquals(coin ? 600f : 200f, match.ball.position.vx, 0.01f);
			// Two backs leave the match for the lobby, so the next pass starts from the same
			// place.
			game.back();
			game.back();
			game.loaded();
		}
	}

	@Test
	public void lateInputRollsTheSimulationBackToItsFrame() {
		Simulation onTime = simulation();
		Simulation late = simulation();
		Simulation none = simulation();
		// All three simulations read one clock; 50 ms is about frame 3 at 16.7 ms a frame, so
		// frame 2 is already past for onTime, and late first runs to about frame 36 (600 ms)
		// before the same frame-2 input must rewind and replay it.
		clock(50);
		onTime.applyInput(2, Side.PLAYER, Constants.toFixed(300f), true, false);
		clock(550);
		late.advance();
		late.applyInput(2, Side.PLAYER, Constants.toFixed(300f), true, false);
		assertEquals(300f, blobX(onTime), 0.01f);
		assertEquals(300f, blobX(late), 0.01f);
		// Without input the blob stays at its start x 177.5.
		assertEquals(177.5f, blobX(none), 0.01f);
	}

	/** A blob jumping under the hanging serve reaches it with the hand 19 above its centre, and sends it off from there. */
	@Test
	public void aJumpUnderTheServeSendsTheBallOffFromTheReachingHand() {
		Simulation simulation = simulation();
		clock(2100); // a jump counts from 120 frames after the serve
		simulation.advance();
		simulation.applyInput(simulation.elapsedFrames(), Side.PLAYER, 0L, false, true);
		PlayerInfo blob = (PlayerInfo) Game.field(simulation, "playerBody");
		BallRenderer ball = (BallRenderer) Game.field(simulation, "arena");
		// Steps until the hit gives the ball a vertical speed, bounded at 200 steps of 5 ms.
		for (int i = 0; i < 200 && ball.velocity.vy == 0; i++) {
			clock(5); // one frame at most, so blob and ball are drawn as on the frame of the hit
			simulation.advance();
		}
		// The ball leaves along the line from the hand (blob x, blob y - 19) to the hanging ball
		// at (200, 300.5) at speed 13.125; a hand at (177.5, 280.5), for example, gives dx 22.5,
		// dy 20, length about 30.1, so about (9.81, 8.72).
		float dx = 200 - blob.position.vx, dy = 300.5f - (blob.position.vy - 19);
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		assertEquals(13.125f * dx / length, ball.velocity.vx, 0.01f);
		assertEquals(13.125f * dy / length, ball.velocity.vy, 0.01f);
	}

	/** Input as late as the ring's edge must not re-run from a frame whose slot now holds the newest. */
	@Test
	public void inputAtTheEdgeOfTheHistoryLeavesTheMatchAsItWas() {
		Simulation simulation = simulation();
		clock(50);
		simulation.applyInput(2, Side.PLAYER, Constants.toFixed(300f), true, false);
		clock(15000);
		simulation.advance();
		// At 15050 ms the clock is about frame 903, and 899 frames back lies at the edge of the
		// 900-frame history set in simulation(); the frame-2 move to x 300 must survive that
		// input.
		simulation.applyInput(simulation.elapsedFrames() - 899, Side.PLAYER, 0L, false, false);
		assertEquals(300f, blobX(simulation), 0.01f);
	}

	@Test
	public void theFirstToTenWithALeadOfTwoWins() {
		Game game = new Game().start();
		MultiplayerScene match = game.view.multiplayerScreen;
		ScoreBoard board = new ScoreBoard(match);
		// None of these ends the match: 9:7 has no ten, and 10:9, 9:10 and 11:10 lead by only one.
		int[][] open = { { 9, 7 }, { 10, 9 }, { 9, 10 }, { 11, 10 } };
		for (int[] score : open) {
			score(board, match, score[0], score[1]);
			assertFalse(score[0] + ":" + score[1], match.isGameOver());
		}
		// 12:10 is ten or more with a lead of two for the local player, so the result screen
		// reports a win.
		score(board, match, 12, 10);
		assertTrue(match.isGameOver());
		assertTrue(won(match));

		// A fresh scene and board, since the first match has already ended; 3:10 ends this one as
		// a loss.
		match = new MultiplayerScene(game.view);
		score(new ScoreBoard(match), match, 3, 10);
		assertTrue(match.isGameOver());
		assertFalse(won(match));
	}

	/**
	 * Writes both scores directly and lets ScoreBoard.update judge them.
	 */
	private static void score(ScoreBoard board, MultiplayerScene match, int player, int opponent) {
		match.player.score = player;
		match.opponent.score = opponent;
		board.update();
	}

	private static boolean won(MultiplayerScene match) {
		// Reads the private resultScreen field by reflection through Game.field.
		return ((com.evvavo.blobbyvolley.render.overlay.ResultScreen) Game.field(match, "resultScreen")).isWon();
	}

	private static Simulation simulation() {
		// The blobs take their textures from TexManager, whose list MainActivity registers at start.
		TexManager.INSTANCE.loadTextures();
		PlayerInfo opponent = new PlayerInfo(Side.OPPONENT);
		opponent.playerIndex = 1;
		// The 900 is the frame history the edge-of-history test measures against; serving and
		// hosting make the ball hang at x 200 over the local court, and the start time is the
		// current clock, so elapsed frames count from here.
		Simulation simulation = new Simulation(new PlayerInfo(Side.PLAYER), opponent, new BallRenderer(null), 900);
		simulation.setServing(true);
		simulation.setHosting(true);
		simulation.setStartTime(android.os.SystemClock.uptimeMillis());
		simulation.startFrame(1);
		return simulation;
	}

	/** Runs the simulation up to now, and returns where it draws the local blob. */
	private static float blobX(Simulation simulation) {
		simulation.advance();
		return ((PlayerInfo) Game.field(simulation, "playerBody")).position.vx;
	}

	/**
	 * Idling the paused main looper also moves SystemClock.uptimeMillis forward; every timeout and
	 * frame count in these tests reads that clock.
	 */
	private static void clock(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
