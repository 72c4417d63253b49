package com.evvavo.blobbyvolley;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evvavo.blobbyvolley.game.GameView;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.nio.file.Paths;

import javax.microedition.khronos.opengles.GL10;

/**
 * The phone host: plays the phone's part around MainActivity under Robolectric. It is the GL
 * thread (with a GL10 whose calls do nothing, as the phone's GL driver is not rebuilt), idles the
 * main looper between frames, and reads commands from the file named by -Dphone.input:
 * tap X Y (game coordinates, 800x600, y from the top), back, key NAME down|up, tilt X Y Z,
 * wait MS, answer ok|canceled. After each command it prints the current screen and any toast,
 * dialog, started activity or sound since the last line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Phone {

	/** GL10 stand-in: every call does nothing and returns zero. */
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
			});

	public ActivityController<MainActivity> controller;
	public MainActivity activity;
	public GameView view;
	private Toast lastToast;
	private Dialog lastDialog;
	private Intent lastStarted;

	/** Starts MainActivity and the GL surface. */
	public void start() {
		// The phone has an accelerometer (Robolectric's sensor list is shared and starts empty).
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		// The phone's media volume is in the middle of its range.
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = (GameView) ((ViewGroup) activity.findViewById(R.id.surface_container)).getChildAt(0);
		surface();
	}

	/** The surface is (re)created, as when the phone shows the activity. */
	public void surface() {
		view.renderer.onSurfaceCreated(GL, null);
		view.renderer.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
	}

	/** One frame of the GL thread, with the main looper idled. */
	public void frame() {
		shadowOf(Looper.getMainLooper()).idle();
		view.renderer.onDrawFrame(GL);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Real time passes at 60 frames a second, and Android's clock follows it. */
	public void waitMs(long ms) {
		long last = System.currentTimeMillis();
		long end = last + ms;
		do {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			frame();
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Sends one touch event at game coordinates. */
	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x * view.getWidth() / 800f,
				y * view.getHeight() / 600f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public void key(String name, boolean down) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase());
		KeyEvent event = new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code);
		if (down) {
			view.onKeyDown(code, event);
		} else {
			view.onKeyUp(code, event);
		}
	}

	public void tilt(float x, float y, float z) {
		Sensor sensor = activity.accelerometer;
		activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] { x, y, z }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	/**
	 * Ends the last activity the app started for a result. An OK from the Play Games opponent
	 * picker chooses one player ("friend"); one from the invitation inbox, the first pending
	 * invitation.
	 */
	public void answer(boolean ok) {
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		if (started != null) {
			Intent data = null;
			String action = started.intent.getAction();
			if (ok && RealTimeMultiplayer.ACTION_SHOW_SELECT_PLAYERS.equals(action)) {
				data = new Intent().putStringArrayListExtra(RealTimeMultiplayer.EXTRA_PLAYER_IDS,
						new ArrayList<>(Collections.singletonList("friend")));
			} else if (ok && Invitations.ACTION_SHOW_INVITATIONS.equals(action)) {
				Invitation first = null;
				for (Invitation invitation : activity.getApiClient().invitations.values()) {
					first = first == null ? invitation : first;
				}
				data = new Intent().putExtra(Invitations.EXTRA_INVITATION, first);
			}
			shadow.receiveResult(started.intent, ok ? android.app.Activity.RESULT_OK
					: android.app.Activity.RESULT_CANCELED, data);
		}
	}

	public void run(String line) {
		String[] w = line.trim().split("\\s+");
		switch (w[0]) {
		case "tap":
			touch(MotionEvent.ACTION_DOWN, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			waitMs(100);
			touch(MotionEvent.ACTION_UP, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			break;
		case "back":
			activity.onBackPressed();
			break;
		case "key":
			key(w[1], w[2].equals("down"));
			break;
		case "tilt":
			tilt(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]));
			break;
		case "wait":
			waitMs(Long.parseLong(w[1]));
			return;
		case "answer":
			answer(w[1].equals("ok"));
			break;
		default:
			System.out.println("? " + line);
			return;
		}
		waitMs(200);
	}

	/** The current screen, with any toast, dialog or started activity since the last call. */
	public String report() {
		StringBuilder s = new StringBuilder();
		Object screen = view.currentScreen();
		s.append(activity.isFinishing() ? "finished" : screen == null ? "none" : screen.getClass().getSimpleName());
		if (screen != null && !view.currentScreen().loaded) {
			s.append(" (loading)");
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && (toast != lastToast || ShadowToast.getTextOfLatestToast() != null)
				&& ShadowToast.shownToastCount() > 0) {
			s.append(" | toast: ").append(ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		lastToast = toast;
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			s.append(" | dialog: ").append(dialog.getClass().getSimpleName());
		}
		lastDialog = dialog;
		Intent started = shadowOf(activity).peekNextStartedActivity();
		if (started != null && started != lastStarted) {
			s.append(" | started: ").append(started.getAction());
		}
		lastStarted = started;
		SoundPool pool = ReflectionHelpers.getField(view.soundManager, "soundPool");
		if (pool != null) {
			for (int sound : new int[] { R.raw.whistle, R.raw.hit }) {
				List<ShadowSoundPool.Playback> played = shadowOf(pool).getResourcePlaybacks(sound);
				if (!played.isEmpty()) {
					s.append(" | sound: ").append(activity.getResources().getResourceEntryName(sound))
							.append(" at ").append(played.get(played.size() - 1).leftVolume);
				}
			}
			shadowOf(pool).clearPlayed();
		}
		return s.toString();
	}

	@Test
	public void run() throws Exception {
		start();
		waitMs(1500);
		System.out.println("phone: " + report());
		String input = System.getProperty("phone.input");
		if (input == null || input.isEmpty() || input.startsWith("$")) {
			return;
		}
		for (String line : Files.readAllLines(Paths.get(input))) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			run(line);
			System.out.println("phone: " + line + " -> " + report());
		}
		controller.pause().stop().destroy();
	}
}
