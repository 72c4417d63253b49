package com.evvavo.blobbyvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.evvavo.blobbyvolley.game.AchievementStore;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.SoundManager;
import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.render.Scene;
import com.evvavo.blobbyvolley.render.arrows.Bird;
import com.evvavo.blobbyvolley.ui.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedList;

/** Main menu, options, tilt calibration, persistence, share, promo dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuOptionsTest {

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("BlobbyVolleyballPreferences",
				Context.MODE_PRIVATE);
	}

	static void assertReaches(Game game, float x, float y, Scene expected) {
		game.tap(x, y);
		assertSame(expected, game.loaded());
		game.back();
		assertSame(game.view.menuScreen, game.loaded());
	}

	static void assertOpensAchievements(Game game, float x, float y) {
		game.tap(x, y);
		Intent started = shadowOf(game.activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started.getAction());
	}

	/** Hide hints hides the labelled menu (its labels lead nowhere), show hints brings it back. */
	@Test
	public void hintButtonsSwitchTheLabelledMenu() throws Exception {
		Game game = new Game().start();
		assertTrue(Settings2.INSTANCE.showHints);
		assertTrue(game.shows("Options"));

		game.tap(770, 30); // hide hints
		assertFalse(Settings2.INSTANCE.showHints);
		assertFalse(game.shows("Options"));
		game.tap(185, 400); // where the "Options" label was
		game.loaded();
		assertSame(game.view.menuScreen, game.view.currentScreen());

		game.tap(770, 30); // show hints
		assertTrue(Settings2.INSTANCE.showHints);
		assertReaches(game, 185, 400, game.view.optionsScreen);
	}

	/** Each label and each picture area leads where MenuScene routes it. */
	@Test
	public void labelsAndPictureAreasLeadWhereMenuSceneSays() {
		Game game = new Game().start();
		assertTrue(game.activity.isSignedIn());
		// labels: 1 options, 2 single, 4 bluetooth, 5 online; then the areas for the same targets
		assertReaches(game, 185, 400, game.view.optionsScreen);
		assertReaches(game, 525, 380, game.view.singlePlayerScreen);
		assertReaches(game, 460, 195, game.view.bluetoothScreen);
		assertReaches(game, 590, 80, game.view.onlineScreen);
		assertReaches(game, 150, 490, game.view.optionsScreen);
		assertReaches(game, 485, 460, game.view.singlePlayerScreen);
		assertReaches(game, 515, 280, game.view.bluetoothScreen);
		assertReaches(game, 650, 160, game.view.onlineScreen);
		// label 0 and its area open the achievements
		assertOpensAchievements(game, 130, 265);
		assertOpensAchievements(game, 100, 360);
	}

	/** Back on the main menu ends the activity. */
	@Test
	public void backOnTheMenuEndsTheActivity() {
		Game game = new Game().start();
		game.activity.onBackPressed();
		game.tick(); // the engine pops the last screen
		assertTrue(game.activity.isFinishing());
	}

	/** Nickname through the on-screen keyboard, player and steering side, volume and its test. */
	@Test
	public void gameTabSetsNameSidesAndVolume() throws Exception {
		Game game = new Game().start();
		Settings2.INSTANCE.nickname = "Michał";
		assertSame(game.view.optionsScreen, game.go(185, 400));

		game.tap(40, 555); // change name: the keyboard shows the name as it is
		assertTrue(game.shows("Michał"));
		game.tap(400, 555); // save
		assertEquals("Michał", Settings2.INSTANCE.nickname);

		assertTrue(Settings2.INSTANCE.leftSide);
		assertTrue(Settings2.INSTANCE.steerFromSide);
		game.tap(545, 130); // player side right: the steering side follows
		assertFalse(Settings2.INSTANCE.leftSide);
		assertFalse(Settings2.INSTANCE.steerFromSide);
		game.tap(365, 200); // steering side left
		assertTrue(Settings2.INSTANCE.steerFromSide);
		assertFalse(Settings2.INSTANCE.leftSide);

		game.tap(145, 375); // the middle of the volume slider
		assertEquals(0.5f, Settings2.INSTANCE.volume, 0.01f);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		game.tap(370, 365); // test
		Field pool = SoundManager.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) pool.get(game.view.soundManager)).wasResourcePlayed(R.raw.whistle));

		game.tap(760, 555); // back saves and leaves
		assertSame(game.view.menuScreen, game.loaded());
		assertEquals("Michał", prefs().getString("Nickname", null));
		assertEquals(0.5f, prefs().getFloat("Volume", 0), 0.01f);
	}

	/** Steering type, slider height, jump type, and the keyboard help page. */
	@Test
	public void steeringTabSetsSteeringAndShowsKeyboardHelp() throws Exception {
		Game game = new Game().start();
		game.go(185, 400);
		game.tap(600, 45); // steer tab, slider page
		assertEquals(0, Settings2.INSTANCE.steering);
		assertTrue(game.shows("Jump when sliding up"));
		assertNotEquals(-1, TexManager.INSTANCE.getTexture("checkbox_up").getGlId());

		game.tap(120, 335); // slider height at 0.4
		assertEquals(530f, Settings2.INSTANCE.jumpSet, 0.01f);
		assertTrue(Settings2.INSTANCE.jumpOverSlide);
		game.tap(35, 460); // jump checkbox
		assertFalse(Settings2.INSTANCE.jumpOverSlide);

		game.tap(535, 130); // arrows
		assertEquals(1, Settings2.INSTANCE.steering);
		assertFalse(game.shows("Jump when sliding up"));
		game.tap(285, 130); // sensor, touch jump
		assertEquals(2, Settings2.INSTANCE.steering);
		game.tap(405, 320); // rotate-phone jump
		assertEquals(3, Settings2.INSTANCE.steering);

		game.tap(100, 552); // keyboard help
		assertTrue(game.shows("Left: A, S or Left arrow"));
		game.tap(760, 555); // its back returns to the tab
		assertFalse(game.shows("Left: A, S or Left arrow"));
		assertSame(game.view.optionsScreen, game.view.currentScreen());

		game.tap(760, 555); // the tab's back saves and leaves
		assertSame(game.view.menuScreen, game.loaded());
		assertEquals(3, prefs().getInt("Steering", -1));
		assertEquals(530f, prefs().getFloat("Jumpset", 0), 0.01f);
		assertFalse(prefs().getBoolean("jumpOverSlide", true));
	}

	/** The arrows page: a drag fires an arrow against it, and only live arrows count to 20. */
	@Test
	public void arrowsPageFiresFromTheDragAndDropsArrowsOnlyPastTwentyLive() {
		Game game = new Game().start();
		game.go(185, 400);
		game.tap(600, 45);
		game.tap(535, 130); // arrows
		Object arrows = Game.field(Game.field(game.view.optionsScreen, "controlsMenu"), "arrowsScreen");
		LinkedList<Object> projectiles = ReflectionHelpers.getField(arrows, "projectiles");
		LinkedList<Bird> birds = ReflectionHelpers.getField(arrows, "birds");
		game.phone.touch(MotionEvent.ACTION_DOWN, 100, 300);
		game.ticks(2);
		game.phone.touch(MotionEvent.ACTION_MOVE, 150, 300);
		game.ticks(2);
		game.phone.touch(MotionEvent.ACTION_UP, 150, 300);
		game.tick();
		assertEquals(-10f, (float) Game.field(projectiles.getLast(), "velX"), 0.01f); // 50 right: 5 left, doubled
		game.phone.touch(MotionEvent.ACTION_DOWN, 100, 300); // a quick tap, released on the next tick
		game.tick();
		game.phone.touch(MotionEvent.ACTION_UP, 100, 300);
		game.tick();
		assertEquals(0f, (float) Game.field(projectiles.getLast(), "velX"), 0.01f);
		game.ticks(40); // it falls to the ground
		for (int shot = 3; shot <= 20; shot++) { // each hits a bird waiting over the finger
			game.phone.touch(MotionEvent.ACTION_DOWN, 100, 300);
			game.ticks(2);
			birds.add(new Bird((Texture) Game.field(arrows, "birdTexture"), 80, 280, 0));
			game.phone.touch(MotionEvent.ACTION_UP, 100, 300);
			game.tick();
		}
		assertEquals(2, projectiles.size());
		game.tap(100, 300); // the 21st shot
		assertEquals(3, projectiles.size());
	}

	/** Accelerometer samples set the thresholds; the smoothing reaches the activity's smoother. */
	@Test
	public void tiltCalibrationSetsAndSavesThresholdsAndSmoothing() {
		Game game = new Game().start();
		game.go(185, 400);
		game.tap(600, 45);
		game.tap(285, 130); // sensor
		game.tap(40, 465); // set thresholds
		for (int i = 0; i < 10; i++) {
			game.phone.tilt(3f, -1.5f, 9f);
		}
		game.tap(40, 355); // save move threshold
		game.tap(40, 435); // save jump threshold
		assertEquals(1.5f, Settings2.INSTANCE.accelMove, 0.001f);
		assertEquals(3f, Settings2.INSTANCE.accelTilt, 0.001f);

		game.tap(370, 570); // smoothing slider at 0.5
		assertEquals(6, Settings2.INSTANCE.smoothing);
		assertEquals(6, game.activity.smoother.windowSize);

		game.tap(760, 555); // finish
		game.back(); // leave the options, which saves
		assertSame(game.view.menuScreen, game.loaded());
		assertEquals(1.5f, prefs().getFloat("AccelMove", 0), 0.001f);
		assertEquals(3f, prefs().getFloat("AccelTilt", 0), 0.001f);
		assertEquals(6, prefs().getInt("Smoothing", 0));
	}

	/** Settings saved on pause and achievements on destroy are back after a restart. */
	@Test
	public void settingsAndAchievementsAreBackAfterARestart() {
		Game game = new Game().start();
		Settings2.INSTANCE.nickname = "Ola";
		Settings2.INSTANCE.steering = 3;
		Settings2.INSTANCE.showHints = false;
		AchievementStore.INSTANCE.wins = 5;
		AchievementStore.INSTANCE.firstAchievementUnlocked = true;
		AchievementStore.INSTANCE.fifthAchievementUnlocked = true;
		AchievementStore.INSTANCE.sixthAchievementState = 1;
		game.phone.controller.pause().stop().destroy();

		Settings2.INSTANCE.nickname = "x";
		Settings2.INSTANCE.steering = 0;
		Settings2.INSTANCE.showHints = true;
		AchievementStore.INSTANCE.wins = 0;
		AchievementStore.INSTANCE.firstAchievementUnlocked = false;
		AchievementStore.INSTANCE.fifthAchievementUnlocked = false;
		AchievementStore.INSTANCE.sixthAchievementState = 0;

		new Game().start();
		assertEquals("Ola", Settings2.INSTANCE.nickname);
		assertEquals(3, Settings2.INSTANCE.steering);
		assertFalse(Settings2.INSTANCE.showHints);
		assertEquals(5, AchievementStore.INSTANCE.wins);
		assertTrue(AchievementStore.INSTANCE.firstAchievementUnlocked);
		assertFalse(AchievementStore.INSTANCE.secondAchievementUnlocked);
		assertTrue(AchievementStore.INSTANCE.fifthAchievementUnlocked);
		assertEquals(1, AchievementStore.INSTANCE.sixthAchievementState);
	}

	/** The share button sends the store link with ACTION_SEND, and App logs it. */
	@Test
	public void shareButtonSharesTheStoreLinkAndLogsIt() {
		Game game = new Game().start();
		game.tap(755, 550);
		Intent sent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.evvavo.blobbyvolley",
				sent.getStringExtra(Intent.EXTRA_TEXT));
		boolean logged = false;
		for (android.util.Pair<String, ?> event : com.google.firebase.analytics.FirebaseAnalytics.getInstance(game.activity).events) {
			logged |= event.first.equals("share");
		}
		assertTrue(logged);
	}

	/** With promoShown false the menu shows the promo dialog, and only once. */
	@Test
	public void promoDialogIsShownOnce() {
		prefs().edit().putBoolean("Promocja", false).commit();
		Game game = new Game().start();
		game.ticks(3);
		assertEquals(1, promoDialogs());
		assertTrue(Settings2.INSTANCE.promoShown);
		assertReaches(game, 185, 400, game.view.optionsScreen);
		game.ticks(3);
		assertEquals(1, promoDialogs());
	}

	/** Rule: Settings2.load's defaults on a first run; the steering side follows a stored player side. */
	@Test
	public void settingsLoadDefaults() {
		Context context = RuntimeEnvironment.getApplication();
		Settings2 s = Settings2.INSTANCE;
		s.load(context, new Handler(Looper.getMainLooper()));
		assertEquals(context.getString(R.string.player), s.nickname);
		assertEquals("192.168.1.1", s.lastIp);
		assertTrue(s.leftSide);
		assertTrue(s.steerFromSide);
		assertEquals(530f, s.jumpSet, 0f);
		assertEquals(1f, s.volume, 0f);
		assertEquals(0, s.steering);
		assertEquals(7, s.smoothing);
		assertEquals(6f, s.accelTilt, 0f);
		assertEquals(0.7f, s.accelMove, 0f);
		assertTrue(s.jumpOverSlide);
		assertTrue(s.promoShown);
		assertEquals(-1, s.screenDpi);

		prefs().edit().putBoolean("LeftSide", false).commit();
		s.load(context, new Handler(Looper.getMainLooper()));
		assertFalse(s.steerFromSide);
	}

	/** Rule: a true update16 forces the hints on once; after a save the stored choice holds. */
	@Test
	public void update16ForcesHintsOnOnce() {
		Context context = RuntimeEnvironment.getApplication();
		Settings2 s = Settings2.INSTANCE;
		prefs().edit().putBoolean("showHints", false).commit();
		s.load(context, new Handler(Looper.getMainLooper()));
		assertTrue(s.showHints);
		assertFalse(s.update16);

		s.showHints = false;
		s.save();
		assertFalse(prefs().getBoolean("update16", true));
		s.load(context, new Handler(Looper.getMainLooper()));
		assertFalse(s.showHints);
	}

	/** Rule: the smoother averages what it has until the window is full, then slides; a new size restarts it. */
	@Test
	public void sensorSmootherWindow() {
		SensorSmoother smoother = new SensorSmoother();
		smoother.setWindowSize(3);
		smoother.addSample(1, 0, 0);
		smoother.addSample(2, 0, 0);
		assertEquals(1.5f, smoother.avgX, 0.0001f);
		smoother.addSample(3, 0, 0);
		assertEquals(2f, smoother.avgX, 0.0001f);
		smoother.addSample(7, 0, 0); // 1 drops out
		assertEquals(4f, smoother.avgX, 0.0001f);
		smoother.addSample(8, 0, -3); // 2 drops out
		assertEquals(6f, smoother.avgX, 0.0001f);
		assertEquals(-1f, smoother.avgZ, 0.0001f);

		smoother.setWindowSize(2);
		smoother.addSample(10, 0, 0);
		assertEquals(10f, smoother.avgX, 0.0001f);
	}

	/** Rule: the name keyboard's backspace, shift, clear (no save when empty) and cancel. */
	@Test
	public void keyboardEditKeys() throws Exception {
		Game game = new Game().start();
		Settings2.INSTANCE.nickname = "Bob";
		game.go(185, 400);
		game.tap(40, 555); // change name
		game.tap(479, 382); // x
		assertTrue(game.shows("Bobx"));
		game.tap(731, 382); // backspace
		game.tap(731, 382);
		game.tap(59, 462); // shift
		game.tap(143, 302); // K
		game.tap(59, 462); // shift off
		game.tap(143, 302); // k
		assertTrue(game.shows("BoKk"));
		game.tap(760, 555); // cancel keeps the old name
		assertEquals("Bob", Settings2.INSTANCE.nickname);

		game.tap(40, 555);
		game.tap(40, 555); // clear
		game.tap(731, 382); // backspace on nothing
		game.tap(400, 555); // save does nothing while empty
		assertEquals("Bob", Settings2.INSTANCE.nickname);
		assertTrue(game.shows("Clear"));
		game.tap(59, 222); // a
		game.tap(400, 555);
		assertEquals("a", Settings2.INSTANCE.nickname);
	}

	static int promoDialogs() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.getClass() == AlertDialog.class) {
				n++;
			}
		}
		return n;
	}
}
