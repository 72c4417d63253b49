package com.evvavo.blobbyvolley.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.bluetooth2.BluetoothController;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.render.Scene;
import com.evvavo.blobbyvolley.render.menu.MenuButton;
import com.evvavo.blobbyvolley.ui.AnimatedSprite;

import javax.microedition.khronos.opengles.GL10;

/**
 * Host/join lobby of MatchScreen, shown while the adapter is on. Host makes the phone discoverable
 * and listens; join lists the devices discovery finds and connects to the tapped one. Once the
 * link is up, on either side, the Bluetooth match starts. onTouch returns -2 when the adapter is
 * no longer on, and -1 otherwise.
 */
public class BluetoothScene {

	private int state = 0;

	private final int STATE_JOIN = 0;
	private final int STATE_HOST = 1;
	private final int STATE_CONNECTING = 2;
	/** Set by setState(5) after the link was lost; kept through reset() until a tab is chosen. */
	private final int STATE_LOST = 5;

	public BluetoothScene(Scene screen) {
		game = screen.app;

		// The tabs sit on the top carbon band, as OptionsScene's do.
		hostTab = new MenuButton(screen, 9, 9, 386.5f, 0.80f, "host", 211);
		joinTab = new MenuButton(screen, 400 + 4.5f, 9, 386.5f, 0.80f, "join", 211);
		refreshButton = new MenuButton(screen, 400 + 4.5f, 600 - 9 - 75, 386.5f, 0.80f,
				TexManager.INSTANCE.getTexture("refreshbt"), 64, 64);

		// Six rows of 70 between the carbon bands, from y 90 down to 510.
		deviceList = new DeviceList(screen, 0, 90, 6, 70);

		waitingText = new TextBlock(game.leftDrawer, 40, (short) 0, false);
		waitingText.appendString(getString(R.string.bt_waiting));
		waitingText.setOrigin(400, 250);

		connectingText = new TextBlock(game.leftDrawer, 35, (short) 0, false);
		connectingText.appendString(getString(R.string.bt_connecting));
		connectingText.setOrigin(400, 250);

		lostText = new TextBlock(game.leftDrawer, 35, (short) 0, false);
		lostText.appendString(getString(R.string.connection_lost));
		lostText.setOrigin(400, 250);

		loadingIndicator = new AnimatedSprite(64, 64, 368, 360, 0.7f, TexManager.INSTANCE.getTexture("loading"));
		searchIndicator = new AnimatedSprite(64, 64, 168, 600 - 9 - 70, 0.7f, TexManager.INSTANCE.getTexture("loading"));
	}

	public GameView game;

	private MenuButton hostTab;
	private MenuButton joinTab;
	private MenuButton refreshButton;
	private DeviceList deviceList;

	private TextBlock waitingText;
	private TextBlock connectingText;
	private TextBlock lostText;

	private AnimatedSprite loadingIndicator;
	private AnimatedSprite searchIndicator;

	public void attach(Scene screen) {
		hostTab.resize();
		joinTab.resize();
		refreshButton.resize();
		deviceList.initScrollBar();
	}

	/**
	 * Hides every view and stops feeding the list, but keeps the state, so a lost link set before
	 * MatchScreen comes back is still shown by the next updateState.
	 */
	public void reset() {
		synchronized (this) {
			BluetoothController.INSTANCE.deviceList = null;
			deviceList.pause();
			waitingText.unregister();
			connectingText.unregister();
			lostText.unregister();
		}
	}

	/**
	 * Shows the views of the current state. Join starts a new discovery into an empty list, since
	 * MatchScreen cancels discovery on every leave.
	 */
	public void updateState() {
		synchronized (this) {
			hostTab.setActive(state == STATE_HOST);
			joinTab.setActive(state == STATE_JOIN || state == STATE_CONNECTING);

			switch (state) {
			case STATE_JOIN:
				deviceList.reset();
				deviceList.resume();
				BluetoothController.INSTANCE.deviceList = deviceList;
				BluetoothController.INSTANCE.startDiscovery();
				break;
			case STATE_HOST:
				waitingText.register();
				break;
			case STATE_CONNECTING:
				connectingText.register();
				break;
			case STATE_LOST:
				lostText.register();
				break;
			}
		}
	}

	public void setState(int state) {
		this.state = state;
	}

	private void select(int state) {
		reset();
		this.state = state;
		updateState();
	}

	public void drawActiveList(GL10 gl) {
		if (state == STATE_JOIN) {
			deviceList.draw(gl);
		}
	}

	public void draw(GL10 gl) {
		synchronized (this) {
			hostTab.draw(gl);
			joinTab.draw(gl);

			switch (state) {
			case STATE_JOIN:
				refreshButton.draw(gl);
				deviceList.drawScrollBar(gl);
				if (BluetoothController.INSTANCE.discovering) {
					searchIndicator.draw(gl);
				}
				break;
			case STATE_HOST:
			case STATE_CONNECTING:
				loadingIndicator.draw(gl);
				break;
			}
		}
	}

	public int onTouch(float x, float y, boolean pressed) {
		synchronized (this) {
			if (BluetoothController.INSTANCE.getAdapterState() != BluetoothAdapter.STATE_ON) {
				return -2;
			}

			// The link is up, as server or as client: the match starts and BtAdapter's handshake
			// takes over. Coming back, the lobby opens on join again.
			if ((state == STATE_HOST || state == STATE_CONNECTING)
					&& BluetoothController.INSTANCE.getState() == BluetoothController.STATE_CONNECTED) {
				state = STATE_JOIN;
				game.gameScreen.switchMode(2);
				game.setPendingScreen(game.gameScreen);
				return -1;
			}

			// Only a tab that is not the current one is tested.
			if (state != STATE_HOST && hostTab.contains(x, y, pressed)) {
				BluetoothController.INSTANCE.cancelDiscovery();
				select(STATE_HOST);
				BluetoothController.INSTANCE.host();
				return -1;
			}
			if ((state == STATE_HOST || state == STATE_LOST) && joinTab.contains(x, y, pressed)) {
				BluetoothController.INSTANCE.stop();
				select(STATE_JOIN);
				return -1;
			}

			switch (state) {
			case STATE_JOIN:
				searchIndicator.advance();
				int index = deviceList.onTouch(x, y, pressed);
				if (index >= 0) {
					BluetoothController.INSTANCE.connect(deviceList.getDevice(index).device);
					select(STATE_CONNECTING);
				} else if (refreshButton.contains(x, y, pressed)) {
					BluetoothController.INSTANCE.cancelDiscovery();
					select(STATE_JOIN);
				}
				break;
			case STATE_HOST:
				loadingIndicator.advance();
				// The discoverable request was declined, or listening failed.
				if (!BluetoothController.INSTANCE.hostPending
						&& BluetoothController.INSTANCE.getState() == BluetoothController.STATE_NONE) {
					select(STATE_JOIN);
				}
				break;
			case STATE_CONNECTING:
				loadingIndicator.advance();
				// The connection failed: scan again.
				if (BluetoothController.INSTANCE.getState() == BluetoothController.STATE_NONE) {
					select(STATE_JOIN);
				}
				break;
			}
			return -1;
		}
	}

	/**
	 * Back steps out of hosting or connecting (false keeps MatchScreen); otherwise true lets
	 * MatchScreen turn Bluetooth off and leave.
	 */
	public boolean onBackPressed() {
		synchronized (this) {
			if (state == STATE_HOST || state == STATE_CONNECTING) {
				BluetoothController.INSTANCE.stop();
				select(STATE_JOIN);
				return false;
			}
			state = STATE_JOIN;
			return true;
		}
	}

	public String getString(int n) {
		return game.activity.getString(n);
	}
}
