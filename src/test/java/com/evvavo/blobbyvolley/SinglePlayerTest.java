package com.evvavo.blobbyvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.evvavo.blobbyvolley.controls.JumpPanel;
import com.evvavo.blobbyvolley.controls.SideSlidePanel;
import com.evvavo.blobbyvolley.controls.SlidePanel;
import com.evvavo.blobbyvolley.controls.TouchArea;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.game.AchievementStore;
import com.evvavo.blobbyvolley.game.Player;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.render.GameScene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * Single-player play: from the menu's "single" area through the chooser into GameScene,
 * one test per job, then the rules the jobs rest on. Settings2 and AchievementStore are reloaded
 * from fresh preferences at each start; the default side is left (player1 on side 0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SinglePlayerTest {
	static final int EASY = 0, HARD = 2, MIRROR = 3, ANGRY = 4;

	Game game;
	GameScene g;

	@Before
	public void start() {
		game = new Game().start();
		game.go(480, 460); // the menu picture's centre area opens the chooser
		g = game.view.gameScreen;
	}

	/** Picks chooser button i (five 88-high buttons from y 76, 90 apart) and waits for the game. */
	void play(int button) {
		assertSame(game.view.singlePlayerScreen, game.view.currentScreen());
		game.go(200, 120 + 90 * button);
		assertSame(g, game.view.currentScreen());
	}

	/** Ball just above p's hands, so the next tick is a touch by p. */
	void touchBy(Player p) {
		g.ball.position.set(p.position.vx, p.position.vy - 70);
		g.ball.velocity.zero();
		game.tick();
	}

	/** Ball on the ground in p's court, away from both blobs; ticks until the next serve hangs. */
	void landIn(Player p) {
		float x = p.side == 0 ? (p.position.vx > 200 ? 40 : 360) : (p.position.vx < 600 ? 760 : 440);
		g.ball.position.set(x, 480);
		g.ball.velocity.zero();
		game.tick();
		for (int i = 0; i < 300 && !g.gameLogic.ballInPlay; i++) {
			game.tick();
		}
		assertTrue(g.gameLogic.ballInPlay);
	}

	// ---- jobs ----

	@Test
	public void computerLevelsServeRallyScoreAndAWinUnlocksTheLevel() {
		String[] controllers = { "EasyAi", "SmartAi", "HardAi" };
		for (int level = EASY; level <= HARD; level++) {
			play(level);
			assertSame(g.aiAdapter, g.currentMatch);
			assertEquals(level, Settings2.INSTANCE.computerLevel);
			assertEquals(controllers[level], Game.field(g.aiAdapter, "activeController").getClass().getSimpleName());
			// The user serves by jumping under the hanging ball, then stands: the computer returns
			// it until a point falls.
			int touches1 = 0, touches2 = 0;
			game.phone.key("W", true);
			for (int i = 0; i < 2000 && g.player1.score + g.player2.score == 0; i++) {
				game.tick();
				touches1 += g.player1.hitThisFrame ? 1 : 0;
				touches2 += g.player2.hitThisFrame ? 1 : 0;
				if (i == 30) {
					game.phone.key("W", false);
				}
			}
			assertTrue(touches1 > 0 && touches2 > 0);
			assertEquals(1, g.player1.score + g.player2.score);
			while (g.player1.score < 10) {
				assertFalse(g.currentMatch.matchOver);
				landIn(g.player2);
			}
			assertTrue(g.currentMatch.matchOver); // the result overlay is up
			assertTrue(g.currentMatch.userWon); // ... showing "you won"
			game.tick();
			assertTrue(g.overlay.shown); // drawn
			boolean[] unlocked = { AchievementStore.INSTANCE.firstAchievementUnlocked,
					AchievementStore.INSTANCE.secondAchievementUnlocked, AchievementStore.INSTANCE.thirdAchievementUnlocked };
			for (int i = EASY; i <= HARD; i++) {
				assertEquals(i <= level, unlocked[i]);
			}
			game.go(160, 550); // the overlay's main-menu button
			assertSame(game.view.singlePlayerScreen, game.view.currentScreen());
		}
	}

	@Test
	public void lostMatchShowsLostAndRestartStartsANewMatch() {
		play(HARD);
		while (g.player2.score < 10) {
			landIn(g.player1);
		}
		assertTrue(g.currentMatch.matchOver);
		assertFalse(g.currentMatch.userWon); // "lost"
		assertFalse(AchievementStore.INSTANCE.thirdAchievementUnlocked);
		game.tick();
		game.tap(640, 550); // restart
		assertFalse(g.currentMatch.matchOver);
		assertEquals(0, g.player1.score + g.player2.score);
		assertSame(g, game.view.currentScreen());
		landIn(g.player1);
		assertEquals(1, g.player2.score);
		while (g.player2.score < 10) {
			landIn(g.player1);
		}
		game.tick(); // the result overlay again; leave it through the in-game menu
		game.back();
		game.go(600, 487);
		play(EASY);
		assertFalse(g.overlay.shown); // the steering panels take touches again
	}

	@Test
	public void mirrorCountsTouchesAndTheChooserShowsTheBest() {
		play(MIRROR);
		assertSame(g.aiController, g.currentMatch);
		game.phone.key("D", true);
		game.ticks(10);
		game.phone.key("D", false);
		assertEquals(g.player1.targetX + 435, g.player2.targetX, 0.01f);
		for (int i = 0; i < 3; i++) {
			touchBy(g.player1);
			game.ticks(8);
		}
		assertEquals(3, AchievementStore.INSTANCE.mirrorTouches);
		landIn(g.player1); // the count starts again, the best stays
		touchBy(g.player1);
		assertEquals(3, AchievementStore.INSTANCE.mirrorTouches);
		game.back(); // menu
		game.back(); // leave
		game.loaded();
		assertSame(game.view.singlePlayerScreen, game.view.currentScreen());
		Object labels = Game.field(game.view.singlePlayerScreen, "bestScores");
		assertEquals("Mirror best: 3", ((TextBlock) Game.field(labels, "mirrorLabel")).getText());
		assertEquals("Angry best: 0", ((TextBlock) Game.field(labels, "angryLabel")).getText());
	}

	@Test
	public void mirrorRunsOfFullTurnsAndOfFirstTouchReturnsSetJugglerAndOnFire() {
		play(MIRROR);
		for (int turn = 0; turn < 6; turn++) { // five turns in a row after the other's three touches
			for (int i = 0; i < 3; i++) {
				touchBy(turn % 2 == 0 ? g.player1 : g.player2);
				game.ticks(8);
			}
		}
		assertTrue(AchievementStore.INSTANCE.mirrorJuggler);
		assertFalse(AchievementStore.INSTANCE.mirrorOnFire);
		for (int i = 0; i < 20; i++) { // twenty returns with the first touch
			touchBy(i % 2 == 0 ? g.player1 : g.player2);
			game.ticks(8);
		}
		assertTrue(AchievementStore.INSTANCE.mirrorOnFire);
	}

	@Test
	public void angryScoresTouchesAndComputerCourtKeepsTheBestAndUnlocksAt30() {
		play(ANGRY);
		assertSame(g.scoreAdapter, g.currentMatch);
		assertEquals("PredictingAi", Game.field(g.scoreAdapter, "activeController").getClass().getSimpleName());
		touchBy(g.player1);
		game.ticks(8);
		touchBy(g.player1);
		game.ticks(8);
		assertEquals(2, Game.field(g.scoreAdapter, "score"));
		for (int i = 0; i < 6; i++) {
			landIn(g.player2);
		}
		assertEquals(32, Game.field(g.scoreAdapter, "score"));
		assertEquals(32, AchievementStore.INSTANCE.angryTouches);
		assertFalse(AchievementStore.INSTANCE.fourthAchievementUnlocked);
		landIn(g.player1);
		assertEquals(0, Game.field(g.scoreAdapter, "score"));
		assertEquals(32, AchievementStore.INSTANCE.angryTouches);
		assertTrue(AchievementStore.INSTANCE.fourthAchievementUnlocked);
	}

	@Test
	public void steeringModesAndKeysMoveAndJumpTheBlob() {
		Class<?>[] panels = { SideSlidePanel.class, JumpPanel.class, SlidePanel.class, SlidePanel.class };
		for (int steering = 0; steering < 4; steering++) {
			Settings2.INSTANCE.steering = steering;
			play(EASY);
			assertSame(panels[steering], g.control.getClass());
			Player p = g.player1;
			float x0 = p.position.vx;
			// right, then jump, by the mode's own input
			switch (steering) {
			case 0: // slide area on the left (steerFromSide follows leftSide), low on it: no jump
				game.phone.touch(MotionEvent.ACTION_DOWN, 300, 580);
				game.ticks(30);
				assertFalse(p.isJumping);
				game.phone.touch(MotionEvent.ACTION_MOVE, 300, 200); // swiping up jumps
				break;
			case 1: // right arrow, then the jump button on the right
				game.phone.touch(MotionEvent.ACTION_DOWN, 300, 560);
				game.ticks(30);
				game.phone.touch(MotionEvent.ACTION_UP, 300, 560);
				game.phone.touch(MotionEvent.ACTION_DOWN, 700, 560);
				break;
			case 2: // tilt right; a touch jumps
				for (int i = 0; i < 10; i++) {
					game.phone.tilt(9, 3, 0);
				}
				game.ticks(30);
				assertFalse(p.isJumping);
				game.phone.touch(MotionEvent.ACTION_DOWN, 400, 300);
				break;
			case 3: // tilt right with x past the jump limit, then level x jumps
				for (int i = 0; i < 10; i++) {
					game.phone.tilt(9, 3, 0);
				}
				game.ticks(30);
				assertFalse(p.isJumping);
				for (int i = 0; i < 10; i++) {
					game.phone.tilt(0, 3, 0);
				}
				break;
			}
			assertTrue(p.position.vx > x0 + 50);
			game.ticks(2);
			assertTrue(p.isJumping);
			if (steering == 3) {
				for (int i = 0; i < 10; i++) {
					game.phone.tilt(9, 0, 0);
				}
			} else {
				game.phone.touch(MotionEvent.ACTION_UP, 700, 560);
			}
			game.ticks(60);
			assertFalse(p.isJumping);
			// keys: A left, W jump
			float x1 = p.position.vx;
			game.phone.key("A", true);
			game.phone.key("W", true);
			game.ticks(10);
			assertTrue(p.position.vx < x1 - 30);
			assertTrue(p.isJumping);
			game.phone.key("A", false);
			game.phone.key("W", false);
			game.back();
			game.back();
			game.loaded();
		}
	}

	@Test
	public void backOpensTheMenuWithResumeRestartVolumeAndMainMenu() {
		play(EASY);
		landIn(g.player1);
		game.back();
		assertTrue(g.finished);
		assertSame(g, game.view.currentScreen());
		float bx = g.player1.position.vx;
		game.phone.key("D", true);
		game.ticks(20);
		assertEquals(bx, g.player1.position.vx, 0.01f); // paused
		game.phone.key("D", false);
		// laid out for leftSide: buttons at x 450, slider at x 75 y 450 clear of restart
		game.tap(200, 480);
		assertEquals(0.5f, Settings2.INSTANCE.volume, 0.01f);
		assertTrue(g.finished);
		assertEquals(1, g.player2.score);
		game.tap(600, 207); // resume
		assertFalse(g.finished);
		assertEquals(1, g.player2.score);
		game.back();
		game.tap(600, 327); // restart
		assertFalse(g.finished);
		assertEquals(0, g.player2.score);
		game.back();
		game.go(600, 487); // main menu
		assertSame(game.view.singlePlayerScreen, game.view.currentScreen());
	}

	@Test
	public void pausedAndResumedMatchReloadsAndComesBackToItsMenu() {
		play(EASY);
		landIn(g.player1);
		game.phone.controller.pause();
		assertFalse(g.loaded);
		game.phone.controller.resume();
		game.phone.surface();
		game.loaded();
		assertSame(g, game.view.currentScreen());
		assertTrue(g.finished);
		assertEquals(1, g.player2.score);
		game.tap(600, 207); // resume
		assertFalse(g.finished);
		landIn(g.player1);
		assertEquals(2, g.player2.score);
	}

	// ---- rules ----

	@Test
	public void serveHangsUntilTouchedAndTheFourthTouchFaults() {
		play(EASY);
		Player p1 = g.player1, p2 = g.player2;
		assertEquals(200, g.ball.position.vx, 0); // player1 (side 0) serves first
		game.ticks(50);
		assertEquals(300.5f, g.ball.position.vy, 0);
		landIn(p1); // player2 scores and serves
		assertEquals(1, p2.score);
		assertEquals(600, g.ball.position.vx, 0);
		for (int i = 1; i <= 3; i++) {
			touchBy(p1);
			game.ticks(8);
			assertEquals(i, p1.touchCount);
		}
		touchBy(p2); // a touch by the other side clears the count
		game.ticks(8);
		assertEquals(0, p1.touchCount);
		for (int i = 1; i <= 4; i++) {
			touchBy(p1);
			game.ticks(8);
		}
		assertEquals(2, p2.score); // the fourth touch gave player2 the point
		assertEquals(0, p1.score);
	}

	@Test
	public void matchEndsAtTenOrMoreWithALeadOfTwo() {
		play(EASY);
		int[][] ended = { { 10, 8 }, { 12, 10 }, { 8, 10 }, { 15, 13 } };
		int[][] open = { { 10, 9 }, { 11, 10 }, { 9, 7 }, { 9, 10 } };
		for (int[] s : open) {
			g.player1.score = s[0];
			g.player2.score = s[1];
			g.currentMatch.resumeAfterPause();
			assertFalse(s[0] + ":" + s[1], g.currentMatch.matchOver);
		}
		for (int[] s : ended) {
			g.currentMatch.matchOver = false;
			g.player1.score = s[0];
			g.player2.score = s[1];
			g.currentMatch.resumeAfterPause();
			assertTrue(s[0] + ":" + s[1], g.currentMatch.matchOver);
			assertEquals(s[0] > s[1], g.currentMatch.userWon);
		}
	}

	@Test
	public void angryComputerTouchesScoreNothingAndFourthTouchFaultsCount() {
		play(ANGRY);
		touchBy(g.player2);
		game.ticks(8);
		assertEquals(0, Game.field(g.scoreAdapter, "score"));
		for (int i = 0; i < 4; i++) { // the computer's fourth touch: +5 for the user
			touchBy(g.player2);
			game.ticks(8);
		}
		for (int i = 0; i < 100 && !g.gameLogic.ballInPlay; i++) {
			game.tick();
		}
		assertEquals(5, Game.field(g.scoreAdapter, "score"));
		for (int i = 0; i < 4; i++) { // the user's fourth touch ends the run
			touchBy(g.player1);
			game.ticks(8);
		}
		for (int i = 0; i < 100 && !g.gameLogic.ballInPlay; i++) {
			game.tick();
		}
		assertEquals(0, Game.field(g.scoreAdapter, "score"));
		assertEquals(9, AchievementStore.INSTANCE.angryTouches);
	}

	@Test
	public void aHitBlocksFurtherHitsForSixTicks() {
		play(EASY);
		touchBy(g.player1);
		for (int i = 1; i <= 6; i++) {
			touchBy(g.player1); // touching again on each of the next six ticks
			assertEquals(1, g.player1.touchCount);
		}
		touchBy(g.player1); // the seventh counts
		assertEquals(2, g.player1.touchCount);
	}

	/** One event of several fingers (ids, with x, y each in game coordinates), index the acting one. */
	void fingers(int action, int index, int[] ids, float... xy) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i] * game.view.getWidth() / 800f;
			coords[i].y = xy[2 * i + 1] * game.view.getHeight() / 600f;
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		game.view.dispatchTouchEvent(event);
		event.recycle();
		game.ticks(2);
	}

	@Test
	public void aLiftedFingerReleasesItsOwnControlWhenIdsNoLongerMatchIndexes() {
		Settings2.INSTANCE.steering = 1;
		play(EASY);
		// finger 0 off the controls, finger 1 on jump, finger 2 on the right arrow; 0 lifts first
		fingers(MotionEvent.ACTION_DOWN, 0, new int[] { 0 }, 510, 300);
		fingers(MotionEvent.ACTION_POINTER_DOWN, 1, new int[] { 0, 1 }, 510, 300, 700, 560);
		fingers(MotionEvent.ACTION_POINTER_DOWN, 2, new int[] { 0, 1, 2 }, 510, 300, 700, 560, 300, 560);
		fingers(MotionEvent.ACTION_POINTER_UP, 0, new int[] { 0, 1, 2 }, 510, 300, 700, 560, 300, 560);
		fingers(MotionEvent.ACTION_POINTER_UP, 1, new int[] { 1, 2 }, 700, 560, 300, 560); // finger 2 lifts
		assertTrue(((TouchArea) Game.field(g.control, "jumpArea")).isPressed());
		assertFalse(((TouchArea) Game.field(g.control, "slideArea")).isPressed());
	}
}
