/*
 * Hosts the game surface and connects it to device and online services: accelerometer input,
 * Bluetooth discovery, Wi-Fi, Play Games sign-in, real-time rooms, achievements and a cumulative
 * leaderboard score. Game code may call many public methods from other threads, so each one first
 * checks isOnMainThread and otherwise re-posts itself to mainHandler. Room flows open a picker, an
 * inbox or an auto-match, show the shared progress dialog, and come back through request codes in
 * onActivityResult; cancelling that dialog leaves the room. Score is split between bestScore and
 * pendingScore, guarded by the activity's lock and reconciled in onResult. messageHandler is
 * handed to the settings, Wi-Fi, Bluetooth and promo helpers, and it routes their messages back
 * onto the UI thread.
 */
package com.evvavo.blobbyvolley;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvavo.blobbyvolley.bluetooth2.BluetoothController;
import com.evvavo.blobbyvolley.game.AchievementStore;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.game.TouchListener;
import com.evvavo.blobbyvolley.gameservices.ConnectionState;
import com.evvavo.blobbyvolley.gameservices.ConnectionStateListener;
import com.evvavo.blobbyvolley.gameservices.GameServices;
import com.evvavo.blobbyvolley.wifi.WifiConnector;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class MainActivity extends Activity implements SensorEventListener, View.OnClickListener,
		ConnectionStateListener, ResultCallback<Leaderboards.LoadPlayerScoreResult>, OnInvitationReceivedListener {

	/**
	 * Created in onCreate; the activity registers with it only while sensorListeners is non-empty.
	 */
	public SensorManager sensorManager;

	public Sensor accelerometer;
	private Context appContext;

	public BannerAdManager bannerAds;
	/**
	 * Averages accelerometer readings before they reach listeners; its window comes from
	 * Settings2.smoothing, so settings must be loaded first.
	 */
	public SensorSmoother smoother;

	private Toast toast;

	private BluetoothAdapter bluetoothAdapter = null;

	private GameView gameSurface;

	private BroadcastReceiver bluetoothReceiver;
	/**
	 * Receivers of the smoothed readings. Adding the first one registers the sensor, and removing
	 * the last one unregisters it.
	 */
	private LinkedList<TouchListener> sensorListeners = new LinkedList<TouchListener>();

	public PromoDialogHelper promoDialog;

	public boolean shareAvailable = true;

	private AppOpenLogger analytics;

	private ProgressDialog progressDialog;

	/**
	 * Long screen side divided by short side, so it is at least 1 in either orientation; for
	 * example, 1920 by 1080 gives about 1.78.
	 */
	public float aspectRatio = 1.0f;

	// Current Acceleration
	private float accelX;
	/**
	 * The latest raw readings; listeners get the smoothed averages instead.
	 */
	private float accelY;
	private float accelZ;

	/**
	 * Created on the main thread in onCreate, so runnables posted to it run on the UI thread.
	 */
	private Handler mainHandler;
	/**
	 * Holds the last buffer delivered by a Bluetooth or Wi-Fi message; only the first msg.arg1
	 * bytes are parsed.
	 */
	private byte[] receivedBytes;

	private GameServices playServices;
	private boolean playServicesReady;
	/**
	 * Set when the waiting room opens or through setRoomId, kept across recreation through the
	 * saved state, and cleared by every leaveRoom call.
	 */
	private String roomId = null;

	@Override
	@SuppressLint("ShowToast")
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.analytics = new AppOpenLogger(FirebaseAnalytics.getInstance(this));
		this.analytics.logAppOpen();

		// messageHandler is a field initializer, so it already exists here even though it is
		// declared near the end of the class.
		promoDialog = new PromoDialogHelper(this, this.messageHandler);

		appContext = this.getApplicationContext();
		setContentView(R.layout.mirror);

		playServices = new GameServices(this,
				this.findViewById(R.id.play_services_overlay));
		playServices.setListener(this);
		// Checked once, at creation.
		playServicesReady = playServices.isPlayServicesAvailable();

		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;

		// Swap so that height is always the longer side, whatever the current orientation.
		if (height <= width) {
			int temp = height;
			height = width;
			width = temp;
		}

		aspectRatio = (float) height / width;

		// Popups need a connected client; onSignedIn sets the same view again after a later
		// connect.
		if (this.isSignedIn()) {
			Games.setViewForPopups(getApiClient(),
					findViewById(R.id.popup_container));
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Textures are loaded before GameView is built below.
		TexManager.INSTANCE.loadTextures();

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Settings2.INSTANCE.load(this.getApplicationContext(), this.messageHandler);
		AchievementStore.INSTANCE.load(getApplicationContext());

		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiConnector.INSTANCE.setup(wifiManager, this.messageHandler);

		smoother = new SensorSmoother();
		smoother.setWindowSize(Settings2.INSTANCE.smoothing);

		RelativeLayout layout = findViewById(R.id.surface_container);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The view gets the adapter directly and a back-reference to the activity for calls into
		// this class.
		gameSurface = new GameView(this, bluetoothAdapter);
		gameSurface.activity = this;

		mainHandler = new Handler();

		this.bannerAds = new BannerAdManager(this, findViewById(R.id.mirrorLayout));
		// Ads start hidden.
		this.bannerAds.hide();

		// The game surface fills the container in both directions.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.addView(gameSurface, params);

		BluetoothController.INSTANCE.setup(bluetoothAdapter, messageHandler);

		// A found device is forwarded to the controller. The end of discovery is reported as a
		// null device, which the controller receives as the end-of-scan signal.
		this.bluetoothReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();

				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					final BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

					BluetoothController.INSTANCE.notifyDevice(device);

				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
						.equals(action)) {
					BluetoothController.INSTANCE.notifyDevice(null);
				}
			}
		};

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(bluetoothReceiver, filter);
		// One toast is created and reused; showToast only swaps its text, so a new message
		// replaces the one on screen.
		this.toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		this.progressDialog = new ProgressDialog(this);
		// hideProgress uses hide(), which does not fire this listener, so only a real dismissal
		// leaves the room, such as a user cancel.
		this.progressDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(final DialogInterface dialog) {
						leaveRoom();
					}
				});

		// Restores the room id so a later leaveRoom can still leave the room after recreation.
		if (savedInstanceState != null) {
			roomId = savedInstanceState.getString("ROOM_ID");
		}

		// Connect last, after the state listener is set, so CONNECTED reaches onStateChanged and
		// triggers onSignedIn.
		playServices.connect();
	}

	/**
	 * Request codes used in this class: 1 is the Bluetooth discoverable prompt, 120 the waiting
	 * room, 89789 the opponent picker and 10001 the invitation inbox. Every other code, including
	 * the achievements (124) and leaderboard (123) screens, is passed to playServices.
	 */
	@Override
	protected void onActivityResult(final int request, final int response,
			final Intent extras) {
		super.onActivityResult(request, response, extras);

		// Request code 1 is the discoverable request in messageHandler; its result goes to
		// BluetoothController.
		if (request == 1) {
			BluetoothController.INSTANCE.notifyState(response);
		}
		else if (request == 120) {
			// A non-OK waiting-room result, such as the user backing out, closes the dialog and
			// leaves the room.
			if (response == RESULT_OK) {
				onRoomJoined();
			}
			else {
				hideProgress();
				this.leaveRoom();
			}
		}
		else if (request == 89789) {
			startPickedMatch(response, extras);
		}
		else if (request == 10001) {
			if (response == RESULT_OK) {
				// The inbox puts the chosen invitation under this key; without one, nothing is
				// joined.
				Invitation invitation = extras.getExtras().getParcelable(
						"invitation");

				if (invitation != null) {
					joinRoom(invitation.getInvitationId());
				}
			}
		}
		else
			playServices.onActivityResult(request, response, extras);
	}

	/**
	 * Builds a room from the picker's result. A non-OK result only closes the progress dialog that
	 * showOpponentPicker opened.
	 */
	private void startPickedMatch(final int response,
								final Intent extras) {
		if (response != RESULT_OK) {
			hideProgress();
			return;
		}
		else if (this.isSignedIn()) {
			ArrayList<String> playerIds = extras.getStringArrayListExtra("players");
			Bundle autoPlay = null;

			int minPlayers = extras.getIntExtra("min_automatch_players", 0);
			int maxPlayers = extras.getIntExtra("max_automatch_players", 0);
			// Auto-match criteria are added only when the picker asked for open slots; with both
			// counts at 0 the room invites only the chosen players.
			if (minPlayers > 0 || maxPlayers > 0) {
				autoPlay = RoomConfig.createAutoMatchCriteria(minPlayers, maxPlayers, 0L);
			}

			RoomConfig.Builder builder =
					RoomConfig.builder(gameSurface);

			builder.addPlayersToInvite(playerIds);
			builder.setMessageReceivedListener(gameSurface);
			builder.setRoomStatusUpdateListener(gameSurface);
			// Picker and invitation rooms use variant 10 and quick matches use 9, so the library's
			// auto-matching never pairs players across the two.
			builder.setVariant(10);
			if (autoPlay != null) {
				builder.setAutoMatchCriteria(autoPlay);
			}

			Games.RealTimeMultiplayer.create(getApiClient(), builder.build());
		}
	}

	/**
	 * Runs only on the UI thread; all it does is close the progress dialog.
	 */
	private void onRoomJoined() {
		if (!isOnMainThread()) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.onRoomJoined();
				}
			});
			return;
		}

		this.hideProgress();
	}

	/**
	 * Leaves the room only when there is a room id, a client and a surface to act as the listener.
	 * An IllegalStateException from the library is swallowed, and roomId is cleared in every case
	 * by the finally block.
	 */
	public void leaveRoom() {
		if (!isOnMainThread()) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.leaveRoom();
				}
			});
			return;
		}

		try {
			if (this.roomId != null && getApiClient() != null && gameSurface != null
					) {
				Games.RealTimeMultiplayer.leave(getApiClient(), gameSurface, roomId);
			}
			else {
				Log.d("ASD", "Couldn't leave room");
			}

		}
		catch (IllegalStateException e) {
			// ignored
		}
		finally {
			this.roomId = null;
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ROOM_ID", this.roomId);
	}

	public boolean isSignedIn() {
		return this.playServices.isConnected();
	}

	public void shareGame() {
		if (!this.isOnMainThread()) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.shareGame();
				}
			});
			return;
		}

		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.evvavo.blobbyvolley"))
				.build();

		new ShareDialog(this).show(content, ShareDialog.Mode.AUTOMATIC);

		// Counted when the dialog opens, not when the share completes.
		App.onGameShared();
	}

	@Override
	protected void onPause() {
		super.onPause();

		this.gameSurface.onPause();
		// Settings are saved on every pause, so changes survive if the process is killed
		// afterwards.
		Settings2.INSTANCE.save();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		gameSurface.onResume();
	}

	@Override
	public void onDestroy() {
		// leaveRoom must run before gameSurface is set to null, because it passes the surface as
		// the room listener; on the UI thread it runs at once.
		super.onDestroy();
		leaveRoom();
		this.progressDialog.dismiss();
		this.gameSurface.release();
		this.playServices.destroy();
		this.gameSurface = null;

		BluetoothController.INSTANCE.stopDiscovery();
		AchievementStore.INSTANCE.save(this.appContext);

		// Pairs with the registration in onCreate.
		this.unregisterReceiver(this.bluetoothReceiver);
	}

	@Override
	public void onBackPressed() {
		try {
			// Back is consumed only by screens that are loaded. super.onBackPressed runs only
			// when this check or handleBack throws.
			if (this.gameSurface != null && this.gameSurface.currentScreen().loaded)
				this.gameSurface.handleBack();
		} catch (Exception e) {
			super.onBackPressed();
		}
	}

	// region Accelerometer Reading
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		accelX = event.values[0];
		accelY = event.values[1];
		accelZ = event.values[2];

		this.smoother.addSample(this.accelX, this.accelY, this.accelZ);

		// Each listener gets the smoothed averages, not the raw event values.
		for (TouchListener touchListener : this.sensorListeners) {
			try {
				touchListener.onTouch(this.smoother.avgX, this.smoother.avgY, this.smoother.avgZ);
			} catch (Throwable throwable) {
				// a failing listener must not stop the others
			}
		}
	}

	/**
	 * The achievements screen returns with code 124, which onActivityResult passes on to
	 * playServices.
	 */
	public void showAchievements() {
		if (!this.isOnMainThread()) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.showAchievements();
				}
			});
			return;
		}

		if (this.isSignedIn()) {
			startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 124);
			App.onAchievementsOpened();
		} else {
			this.startSignIn();
		}
	}

	/**
	 * Duplicate listeners are ignored. The sensor is registered at game rate only when the list
	 * goes from empty to one listener.
	 */
	public void addSensorListener(TouchListener listener) {
		if (!sensorListeners.contains(listener)) {
			sensorListeners.add(listener);

			if (sensorListeners.size() == 1) {
				sensorManager.registerListener(this, accelerometer,
						SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	/**
	 * Removing a listener that is not in the list still reaches the empty check. Resetting the
	 * smoother means the next session does not average stale readings.
	 */
	public void removeSensorListener(TouchListener listener) {
		if (sensorListeners.contains(listener)) {
			sensorListeners.remove(listener);
		}

		if (sensorListeners.size() == 0) {
			smoother.reset();
			sensorManager.unregisterListener(this);
		}
	}

	// endregion

	@Override
	public void onClick(View v) {
	}

	public GoogleApiClient getApiClient() {
		return this.playServices.getApiClient();
	}

	/**
	 * Runs on each CONNECTED state. It replays every achievement flagged locally while signed out,
	 * starts listening for invitations, and shows the current invitation count. If playServices
	 * holds an invitation id, it joins that room straight away.
	 */
	public void onSignedIn() {
		App.onSignedIn();
		GoogleApiClient client = getApiClient();
		if ( client != null) {
			Games.setViewForPopups(client, findViewById(R.id.popup_container));
			if (AchievementStore.INSTANCE.firstAchievementUnlocked) {
				this.unlockAchievement("CgkIh_vu9PcKEAIQBw");
			}
			if (AchievementStore.INSTANCE.secondAchievementUnlocked) {
				this.unlockAchievement("CgkIh_vu9PcKEAIQBg");
			}
			if (AchievementStore.INSTANCE.thirdAchievementUnlocked) {
				this.unlockAchievement("CgkIh_vu9PcKEAIQBQ");
			}
			if (AchievementStore.INSTANCE.fourthAchievementUnlocked) {
				this.unlockAchievement("CgkIh_vu9PcKEAIQAg");
			}
			if (AchievementStore.INSTANCE.fifthAchievementUnlocked) {
				this.unlockAchievement("CgkIh_vu9PcKEAIQAw");
			}
			// This one is kept as a state number rather than a flag; any value above 0 counts as
			// unlocked.
			if (AchievementStore.INSTANCE.sixthAchievementState > 0) {
				this.unlockAchievement("CgkIh_vu9PcKEAIQBA");
			}

			Games.Invitations.registerInvitationListener(client, this);
			this.gameSurface.onlineScreen.showInvitationCount(invitationIds.size());

			String inviteId = this.playServices.getInvitationId();
			if (inviteId != null) {
				joinRoom(inviteId);
			}
		}
	}

	/**
	 * Joins via an invitation and drops that id from the pending set through onInvitationRemoved(). The progress
	 * dialog stays until a room callback closes it.
	 */
	private void joinRoom(String inviteId) {
		showProgress(getString(R.string.creating_game));

		RoomConfig.Builder builder =
				RoomConfig.builder(gameSurface);
		builder.setInvitationIdToAccept(inviteId)
				.setMessageReceivedListener(gameSurface)
				.setRoomStatusUpdateListener(gameSurface)
				.setVariant(10);

		Games.RealTimeMultiplayer.join(getApiClient(), builder.build());
		onInvitationRemoved(inviteId);
	}

	/**
	 * The local flag is set and saved even when signed out, so onSignedIn can replay it on
	 * the next connect. The id unlocked from the score paths has no local flag and is sent only
	 * when signed in.
	 */
	public void unlockAchievement(final String achid) {
		if (!isOnMainThread()) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.unlockAchievement(achid);
				}
			});
			return;
		}

		if (isSignedIn()) {
			Games.Achievements.unlock(this.getApiClient(),  achid);
		}

		if ("CgkIh_vu9PcKEAIQBw".equals(achid)) {
			AchievementStore.INSTANCE.firstAchievementUnlocked = true;
		}
		else if ("CgkIh_vu9PcKEAIQBg".equals(achid)) {
			AchievementStore.INSTANCE.secondAchievementUnlocked = true;
		}
		else if ("CgkIh_vu9PcKEAIQBQ".equals(achid)) {
			AchievementStore.INSTANCE.thirdAchievementUnlocked = true;
		}
		else if ("CgkIh_vu9PcKEAIQAg".equals(achid)) {
			AchievementStore.INSTANCE.fourthAchievementUnlocked = true;
		}
		else if ("CgkIh_vu9PcKEAIQAw".equals(achid)) {
			AchievementStore.INSTANCE.fifthAchievementUnlocked = true;
		}
		else  if ("CgkIh_vu9PcKEAIQBA".equals(achid)) {
			AchievementStore.INSTANCE.sixthAchievementState = 1;
		}


		// The store is saved on every call, including for ids that have no local flag.
		AchievementStore.INSTANCE.save(this);
	}

	public void startSignIn() {
		if (!isOnMainThread()) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.startSignIn();
				}
			});
			return;
		}

		if (!isSignedIn()) {
			playServices.signIn();
		}
	}

	/**
	 * Sign-out discards score not yet submitted and forgets the loaded total, so the next account
	 * loads its own.
	 */
	public void signOut() {
		if (!isOnMainThread()) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.signOut();
				}
			});
			return;
		}

		this.playServices.signOut();

		// Uses the same lock as addScore and onResult, so a leaderboard result being applied
		// cannot overlap this reset.
		synchronized (this) {
			pendingScore = 0;
			bestScore = -1;
		}
	}

	public boolean isOnMainThread() {
		return Looper.getMainLooper() == Looper.myLooper();
	}

	public void startQuickMatch() {
		if (!isOnMainThread()) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.startQuickMatch();
				}
			});
			return;
		}

		if (!this.isSignedIn()) {
			this.startSignIn();
		}
		else {
			// Auto-matches exactly one opponent with variant 9, separate from the picker's variant
			// 10.
			final int MIN_OPPONENTS = 1;
			final int MAX_OPPONENTS = 1;

			Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(MIN_OPPONENTS, MAX_OPPONENTS, 0L);

			RoomConfig.Builder builder =
					RoomConfig.builder(gameSurface);

			builder.setMessageReceivedListener(gameSurface);
			builder.setRoomStatusUpdateListener(gameSurface);
			builder.setAutoMatchCriteria(autoMatchCriteria);
			builder.setVariant(9);

			RoomConfig roomConfig = builder.build();

			// The dialog stays up until showWaitingRoom, showToast or a room result hides it.
			showProgress(getString(R.string.creating_game));

			Games.RealTimeMultiplayer.create(getApiClient(), roomConfig);
		}
	}

	/**
	 * A status of 0 records the room id and opens the waiting room with code 120. Any other status
	 * is reported through showRoomError. Integer.MAX_VALUE as the minimum to start means the
	 * waiting room waits for every participant.
	 */
	public void showWaitingRoom(final int statusCode,
								final Room room) {
		if (!isOnMainThread()) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.showWaitingRoom(statusCode,
							room);
				}
			});
			return;
		}

		if (!this.isSignedIn()) {
			this.startSignIn();
		}
		else {
			if (statusCode != 0) {
				this.showRoomError(statusCode);
			}
			else {
				this.hideProgress();
				this.roomId = room.getRoomId();

				Intent i = Games.RealTimeMultiplayer
						.getWaitingRoomIntent(getApiClient(),
								room, Integer.MAX_VALUE);
				startActivityForResult(i, 120);
			}
		}
	}

	public void showRoomError(final int statusCode) {
		if (!isOnMainThread()) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.showRoomError(statusCode);
				}
			});
			return;
		}

		// Code 6 gets the network-error text. Any other code is appended to the generic error
		// text, for example " (7)".
		if (statusCode == 6) {
			this.showToast(getString(R.string.network_error));
		}
		else {
			this.showToast(getString(R.string.error_occured) + " (" + statusCode + ")");
		}
	}

	public void showToast(final String toastText) {
		if (!isOnMainThread()) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.showToast(toastText);
				}
			});
			return;
		}

		this.toast.setText(toastText);
		this.toast.show();
		// Every toast also ends a pending wait, so an error shown during room setup closes the
		// dialog.
		this.hideProgress();
	}

	public void showProgress(final String message) {
		if (!isOnMainThread()) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.showProgress(message);
				}
			});
			return;
		}

		this.progressDialog.setMessage(message);
		this.progressDialog.show();
	}

	public void hideProgress() {
		if (!isOnMainThread()) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.hideProgress();
				}
			});
			return;
		}

		// hide() rather than dismiss() keeps the dismiss listener from leaving the room.
		if (this.progressDialog.isShowing()) {
			this.progressDialog.hide();
		}
	}

	public void showLeaderboard() {
		if (!this.isOnMainThread()) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.showLeaderboard();
				}
			});
			return;
		}

		if (!this.isSignedIn()) {
			this.startSignIn();
		}
		else {
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(this.getApiClient(),
					"CgkIh_vu9PcKEAIQCg"), 123);
		}
	}

	/**
	 * bestScore at 0 or below means the server total is unknown. Points gather in pendingScore and
	 * loadBestScore is requested. The result in onResult adds them to the server value. Once
	 * bestScore is known, each score is added directly and submitted; 40 plus 3 submits 43.
	 * Reaching 100 unlocks an achievement.
	 */
	public void addScore(final int score) {
		if (!this.isOnMainThread()) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.addScore(score);
				}
			});
			return;
		}

		synchronized (this) {

			pendingScore += score;
			// A bestScore of 0 also counts as unknown here, so points keep gathering until a load
			// gives a positive total.
			if (bestScore > 0) {
				bestScore += pendingScore;
				pendingScore = 0;

				if (bestScore >= 100) {
					this.unlockAchievement( "CgkIh_vu9PcKEAIQCQ");
				}

				Games.Leaderboards.submitScore(this.getApiClient(),  "CgkIh_vu9PcKEAIQCg", bestScore);
			}
			else {
				// Each score that arrives while the total is unknown triggers another load; all
				// the points wait in pendingScore.
				this.loadBestScore();
			}
		}
	}

	/**
	 * The leaderboard result arrives asynchronously in onResult.
	 */
	public void loadBestScore() {
		if (!this.isOnMainThread()) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.loadBestScore();
				}
			});
			return;
		}

		synchronized (this) {
			if (!this.isSignedIn()) {
				this.gameSurface.onlineScreen.setStatus(getString(R.string.not_available));
			}
			else {
				Games.Leaderboards.loadCurrentPlayerLeaderboardScore(this.getApiClient(),
						"CgkIh_vu9PcKEAIQCg", 2, 0).setResultCallback(MainActivity.this);
			}
		}
	}

	@Override
	public void onResult(Leaderboards.LoadPlayerScoreResult scoreResult) {
		synchronized (this) {
			if (!this.isSignedIn()) {
				this.gameSurface.onlineScreen.setStatus(getString(R.string.not_available));
			}
			else if (scoreResult.getStatus().getStatusCode() != 0) {
				this.gameSurface.onlineScreen.setStatus(getString(R.string.not_available));
			}
			else {
				boolean failed = false;
				long bestResult = 0;

				try {
					if (scoreResult.getScore() != null) {
						bestResult = scoreResult.getScore().getRawScore();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					failed = true;
				}

				// Submits only when server total plus pending beats the known bestScore.
				if (!failed && pendingScore > 0) {
					bestResult += pendingScore;
					pendingScore = 0;
					if (bestResult > bestScore) {
						bestScore = bestResult;

						if (bestScore >= 100) {
							this.unlockAchievement( "CgkIh_vu9PcKEAIQCQ");
						}

						Games.Leaderboards.submitScore(this.getApiClient(),  "CgkIh_vu9PcKEAIQCg", bestResult);
					}
				}

				// With nothing pending, a higher server total is simply adopted, for example one
				// raised from another device.
				if (bestResult > bestScore) {
					bestScore = bestResult;
					if (bestScore >= 100) {
						this.unlockAchievement("CgkIh_vu9PcKEAIQCQ");
					}
				}

				if (!failed) {
					this.gameSurface.onlineScreen.setStatus(Long.toString(bestScore));
				}
				else {
					this.gameSurface.onlineScreen.setStatus(getString(R.string.not_available));
				}
			}
		}
	}

	/**
	 * Opens a player picker for exactly one opponent; its result returns as 89789 to
	 * startPickedMatch.
	 */
	public void showOpponentPicker() {
		if (!this.isOnMainThread()) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.showOpponentPicker();
				}
			});
			return;
		}

		if (!this.isSignedIn()) {
			this.startSignIn();
		}
		else {
			int minOpponents = 1;
			int maxOpponents = 1;

			Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(this.getApiClient(),
					minOpponents, maxOpponents);
			// This dialog is closed by startPickedMatch on a non-OK result, or by the room flow.
			showProgress(getString(R.string.please_wai));
			startActivityForResult(intent, 89789);
		}
	}

	public void showInvitationInbox() {
		if (!this.isOnMainThread()) {
			this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.showInvitationInbox();
				}
			});
			return;
		}

		if (!this.isSignedIn()) {
			this.startSignIn();
		}
		else {
			Intent intent = Games.Invitations.getInvitationInboxIntent(this.getApiClient());
			// The inbox result (10001) joins the chosen invitation through joinRoom.
			startActivityForResult(intent, 10001);
		}
	}

	@Override
	public void onInvitationReceived(final Invitation invitation) {
		this.showToast(getString(R.string.new_invitation) + invitation.getInviter().getDisplayName());
		// A set, so an invitation delivered twice is counted once.
		invitationIds.add(invitation.getInvitationId());
		if (this.gameSurface != null) {
			this.gameSurface.onlineScreen.showInvitationCount(invitationIds.size());
		}
	}

	/**
	 * Called both when an invitation is removed and when joinRoom joins one.
	 */
	@Override
	public void onInvitationRemoved(String invitationId) {
		invitationIds.remove(invitationId);
		if (this.gameSurface != null) {
			this.gameSurface.onlineScreen.showInvitationCount(invitationIds.size());
		}
	}

	@Override
	public void onStateChanged(final ConnectionState newState) {
		// Other states are ignored; only a connect triggers the sign-in follow-up.
		if (newState == ConnectionState.CONNECTED) {
			this.onSignedIn();
		}
	}

	public void setRoomId(final String roomId) {
		this.roomId = roomId;
	}

	/**
	 * -1 means the total has not been loaded for this account; signOut sets it back.
	 */
	private long bestScore = -1;

	/**
	 * Points earned while bestScore is unknown; they are folded in by addScore or onResult.
	 */
	private int pendingScore = 0;

	/**
	 * Message codes: 1 carries Bluetooth bytes and 30 carries Wi-Fi bytes, each with msg.arg1 as
	 * the byte count. 20 asks the user to make the device discoverable, with the result coming
	 * back as request 1. 40 opens the promo dialog. Any other code is ignored.
	 */
	private final Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {

				case 1:

					MainActivity.this.receivedBytes = (byte[]) msg.obj;
					// A count of 0 or less is skipped, though the buffer is still stored.
					if (msg.arg1 > 0) {
						BluetoothController.INSTANCE.parseInput(MainActivity.this.receivedBytes, msg.arg1);
					}
					break;

				case 20:
					final Intent discoverableIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);

					discoverableIntent.putExtra(
							BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 90);
					MainActivity.this.startActivityForResult(discoverableIntent,
							1);
					break;
				case 30:
					MainActivity.this.receivedBytes = (byte[]) msg.obj;

					if (msg.arg1 > 0) {
						WifiConnector.INSTANCE.parseInput(MainActivity.this.receivedBytes, msg.arg1);
					}
					break;
				case 40:
					MainActivity.this.promoDialog.showPromoDialog();
					break;
			}
		}
	};
	/**
	 * Ids of invitations still pending; their count is shown on the online screen.
	 */
	private Set<String> invitationIds = new HashSet<>();

}
