package com.evvavo.blobbyvolley;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.font.TextManager;
import com.evvavo.blobbyvolley.game.GameLoop;
import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.render.Scene;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * Test driver: starts the program through the phone host, then stops the engine thread and
 * does its work tick by tick (20 ms each, screen changes between ticks), so tests need not wait
 * in real time.
 */
public class Game {
	public final Phone phone = new Phone();
	public GameView view;
	public MainActivity activity;

	public Game start() {
		phone.start();
		view = phone.view;
		activity = phone.activity;
		GameLoop loop = view.gameThread;
		loop.setRunning(false);
		try {
			loop.join(5000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		loaded();
		return this;
	}

	/** One engine tick and one frame, as GameLoop and the GL thread do them. */
	public void tick() {
		Scene s = view.currentScreen();
		if (s.loaded) {
			s.onTick(20);
		}
		phone.frame();
		GameLoop loop = view.gameThread;
		if (loop.pendingAction == -1) {
			view.popScreen();
			loop.pendingAction = 0;
		} else if (loop.pendingAction == 1) {
			view.pushScreen();
			loop.pendingAction = 0;
		}
	}

	public void ticks(int n) {
		for (int i = 0; i < n; i++) {
			tick();
		}
	}

	/** Ticks while ms of clock time pass, 20 ms a tick, for code that reads SystemClock. */
	public void time(long ms) {
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			tick();
		}
	}

	/** Ticks until the current screen has loaded its textures. */
	public Scene loaded() {
		for (int i = 0; i < 2000 && !view.currentScreen().loaded; i++) {
			tick();
		}
		if (!view.currentScreen().loaded) {
			throw new AssertionError(view.currentScreen() + " never loaded");
		}
		return view.currentScreen();
	}

	/** A finger down and up at game coordinates, with ticks between. */
	public void tap(float x, float y) {
		phone.touch(MotionEvent.ACTION_DOWN, x, y);
		ticks(3);
		phone.touch(MotionEvent.ACTION_UP, x, y);
		ticks(3);
	}

	/** Taps, then lets a screen change happen and the new screen load. */
	public Scene go(float x, float y) {
		tap(x, y);
		return loaded();
	}

	public void back() {
		activity.onBackPressed();
		ticks(3);
	}

	/** True when a text with this content is registered for drawing. */
	public boolean shows(String text) {
		for (TextManager drawer : new TextManager[] { view.leftDrawer, view.rightDrawer }) {
			TextBlock probe = new TextBlock(drawer, text.length(), (short) 0, false);
			probe.appendString(text);
			for (String list : new String[] { "normalBlocks", "altBlocks" }) {
				List<TextBlock> blocks = ReflectionHelpers.getField(drawer, list);
				for (TextBlock block : blocks) {
					if (block.getText().equals(probe.getText())) return true;
				}
			}
		}
		return false;
	}

	/** A private field of one of the program's objects. */
	public static Object field(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}
}
