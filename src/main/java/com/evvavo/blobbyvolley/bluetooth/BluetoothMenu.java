/*
 * Walks the player through getting Bluetooth ready: it maps the adapter state reported by
 * BluetoothController onto one of six menu states and shows the matching texts and buttons.
 * setState hides every view through refreshViews, then updateState re-reads the adapter and
 * registers the views of the resulting state. onTouch also acts as a poll: in the waiting states
 * it re-checks the adapter and advances the loading animation. It returns a code to the caller: 1
 * when No is tapped, 2 once Bluetooth is on, and -1 otherwise. draw renders only the loading
 * indicator; the texts and buttons are built on game.leftDrawer and are not drawn here.
 */
package com.evvavo.blobbyvolley.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.bluetooth2.BluetoothController;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.render.Scene;
import com.evvavo.blobbyvolley.ui.AnimatedSprite;
import com.evvavo.blobbyvolley.ui.LabelButton;

import javax.microedition.khronos.opengles.GL10;

public class BluetoothMenu  {

	/**
	 * Current step, one of the six constants below; draw and onTouch read it while holding this
	 * object's lock.
	 */
	private int state = 0;
	
	private final int STATE_PROMPT = 0;
	private final int STATE_REQUEST = 1;
	private final int STATE_ENABLING_WAIT = 2;
	private final int STATE_DISABLED = 3;
	private final int STATE_WAIT = 4;
	private final int STATE_UNSUPPORTED = 5;

	public BluetoothMenu(Scene screen) {
		game = screen.app;

		needBluetoothText = new TextBlock(game.leftDrawer, 35, (short) 0, false);
		needBluetoothText.appendString(getString(R.string.bluet_is_neeeded));
		needBluetoothText.setOrigin(400, 180);

		enableBluetoothText = new TextBlock(game.leftDrawer, 35, (short) 0, false);		
		enableBluetoothText.appendString(getString(R.string.enable_bluet));
		enableBluetoothText.setOrigin(400, 250);

		// Yes and No sit 100 units either side of x 400, the x the texts use as their origin.
		yesButton = new LabelButton(game.leftDrawer, getString(R.string.yes), 300, 380, (short) 1, false);
		noButton = new LabelButton(game.leftDrawer, getString(R.string.no), 500, 380, (short) -1, false);

		notHereText = new TextBlock(game.leftDrawer, 35, (short) 0, false);
		notHereText.appendString(getString(R.string.bluet_not_here));
		notHereText.fitToWidth(760);
		notHereText.setOrigin(400, 180);

		notHereText2 = new TextBlock(game.leftDrawer, 35, (short) 0, false);
		notHereText2.appendString(getString(R.string.bluet_not_here2));
		notHereText2.setOrigin(400, 250);
		notHereText2.fitToWidth(760);

		backButton = new LabelButton(game.leftDrawer, getString(R.string.back), 400, 380, (short) 0, false);

		enablingText = new TextBlock(game.leftDrawer, 35, (short) 0, false);
		enablingText.appendString(getString(R.string.enabling_bluet));
		enablingText.setOrigin(400, 250);
		
		// The 64x64 sprite at x 368 spans 368 to 432, so it is centred on x 400 like the texts.
		loadingIndicator = new AnimatedSprite(64, 64, 368, 360, 0.9f, TexManager.INSTANCE.getTexture("loading"));
		
		disabledText = new TextBlock(game.leftDrawer, 35, (short) 0, false);
		disabledText.appendString(getString(R.string.bluet_disabled));
		disabledText.setOrigin(400, 250);
	}

	public GameView game;

	private TextBlock needBluetoothText;
	private TextBlock enableBluetoothText;
	private LabelButton yesButton;
	private LabelButton noButton;

	private TextBlock notHereText;
	private TextBlock notHereText2;
	private LabelButton backButton;
	
	private TextBlock enablingText;
	private TextBlock disabledText;
	
	private AnimatedSprite loadingIndicator;

	/**
	 * If the adapter reports none of the four checked states, state keeps its previous value. Only
	 * the prompt, enabling, disabled and unsupported states register views; STATE_REQUEST and
	 * STATE_WAIT show nothing. Nothing is unregistered here, which is why setState hides every
	 * view first.
	 */
	public void updateState() {
		// no adapter means bluetooth is not supported on this device
		if (BluetoothController.INSTANCE.getAdapter() == null) {
			state = STATE_UNSUPPORTED;
		} else if (BluetoothController.INSTANCE.getAdapterState() == BluetoothAdapter.STATE_TURNING_ON) {
			state = STATE_ENABLING_WAIT;
		} else if (BluetoothController.INSTANCE.getAdapterState() == BluetoothAdapter.STATE_TURNING_OFF) {
			state = STATE_DISABLED;
		} else if (BluetoothController.INSTANCE.getAdapterState() == BluetoothAdapter.STATE_ON) {
			state = STATE_REQUEST;
		} else if (BluetoothController.INSTANCE.getAdapterState() == BluetoothAdapter.STATE_OFF) {
			state = STATE_PROMPT;
		}
		
		switch (state) {
		case STATE_PROMPT:
			needBluetoothText.register();
			enableBluetoothText.register();
			yesButton.show();
			noButton.show();

			break;
		case STATE_ENABLING_WAIT:
			enablingText.register();
			break;
		case STATE_DISABLED:
			disabledText.register();
			break;
		case STATE_UNSUPPORTED:

			notHereText.register();
			notHereText2.register();
			backButton.show();
			break;
		}
	}

	/**
	 * The argument survives only if updateState finds the adapter in none of its four checked
	 * states; otherwise the adapter's real state wins. For example, if the adapter still reports
	 * STATE_OFF right after enable(), the menu goes back to the prompt.
	 */
	public void setState(int state) {
		this.state = state;
		refreshViews();
		updateState();
	}
	
	public void refreshViews() {
		needBluetoothText.unregister();
		enableBluetoothText.unregister();
		enablingText.unregister();
		disabledText.unregister();
		
		yesButton.hide();
		noButton.hide();

		notHereText.unregister();
		notHereText2.unregister();
		backButton.hide();
	}
	
	public void attach(Scene screen) {

	}

	/**
	 * Only the two waiting states draw the spinner, and it moves only as often as onTouch calls
	 * advance().
	 */
	public void draw(GL10 gl) {
		
		
		synchronized (this) {
			switch (state) {
			case STATE_ENABLING_WAIT:
			case STATE_DISABLED:				
				loadingIndicator.draw(gl);
				break;
			}
		}
		
	}

	public int onTouch(float x, float y, boolean pressed) {
		synchronized (this) {
			switch (state) {
			case STATE_PROMPT:
				if (noButton.onTouch(x, y, pressed)) {
					return 1;
				} else if (yesButton.onTouch(x, y, pressed)) {
					// After asking the controller to switch the adapter on, the menu moves to the
					// enabling wait; updateState replaces that state if the adapter has not
					// changed yet.
					BluetoothController.INSTANCE.enable();
					setState(STATE_ENABLING_WAIT);
				}
				break;
			case STATE_REQUEST:
				// Moving to STATE_WAIT makes the 2 one-shot. The next call polls the adapter, and
				// if it is still on, setState returns to STATE_REQUEST, so 2 comes back on every
				// second call while Bluetooth stays on.
				state = STATE_WAIT;
				return 2;
			case STATE_ENABLING_WAIT:
				// Polled on every call: ON leads to the request step, OFF back to the prompt, and
				// TURNING_OFF to the disabled wait; TURNING_ON leaves the state as it is.
				loadingIndicator.advance();
				if (BluetoothController.INSTANCE.getAdapterState() == BluetoothAdapter.STATE_ON) {
					setState(STATE_REQUEST);
				}
				else if (BluetoothController.INSTANCE.getAdapterState() == BluetoothAdapter.STATE_OFF) {
					setState(STATE_PROMPT);
				}
				else if (BluetoothController.INSTANCE.getAdapterState() == BluetoothAdapter.STATE_TURNING_OFF) {
					setState(STATE_DISABLED);
				}
				break;
			case STATE_DISABLED:
				loadingIndicator.advance();
				if (BluetoothController.INSTANCE.getAdapterState() == BluetoothAdapter.STATE_ON) {
					setState(STATE_REQUEST);
				}
				else if (BluetoothController.INSTANCE.getAdapterState() == BluetoothAdapter.STATE_OFF) {
					setState(STATE_PROMPT);
				}
				else if (BluetoothController.INSTANCE.getAdapterState() == BluetoothAdapter.STATE_TURNING_ON) {
					setState(STATE_ENABLING_WAIT);
				}
				break;
				
			case STATE_WAIT:
				if (BluetoothController.INSTANCE.getAdapterState() == BluetoothAdapter.STATE_ON) {
					setState(STATE_REQUEST);
				}
				else if (BluetoothController.INSTANCE.getAdapterState() == BluetoothAdapter.STATE_OFF) {
					setState(STATE_PROMPT);
				}
				else if (BluetoothController.INSTANCE.getAdapterState() == BluetoothAdapter.STATE_TURNING_ON) {
					setState(STATE_ENABLING_WAIT);
				}
				else if (BluetoothController.INSTANCE.getAdapterState() == BluetoothAdapter.STATE_TURNING_OFF) {
					setState(STATE_DISABLED);
				}
				break;
			case STATE_UNSUPPORTED:
				if (backButton.onTouch(x, y, pressed)) {
					// Back leaves through game.popScreen, and the call still returns -1.
					game.popScreen(); 
				}
				break;
			}

			return -1;
		}
	}
	
	/**
	 * Resolves a string resource through the game's activity.
	 */
	public String getString(int n) {
		return game.activity.getString(n);		
	}
}
