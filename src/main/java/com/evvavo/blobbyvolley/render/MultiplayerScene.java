/*
 * Runs one real-time multiplayer match screen: it draws the court, both players and the ball, and
 * sends touch input either to one of three input controllers or to the result and pause overlays.
 * onRoomJoined has to run before play starts. It sets each side's player index from the leftSide
 * setting, hands the room to the match controller, resets the overlays and picks the input
 * controller from the steering setting. On each tick, updateLogic advances the match controller
 * unless the result is shown, and updateInput then decides who receives the touch. Network
 * messages pass straight to the match controller, and the screen ends through popScreen in
 * onConnectionError or through onDestroy, which reports a ranked score and leaves the room.
 */
package com.evvavo.blobbyvolley.render;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.conadapters.MultiplayerMatchController;
import com.evvavo.blobbyvolley.conadapters.multi.BallRenderer;
import com.evvavo.blobbyvolley.conadapters.multi.ButtonControl;
import com.evvavo.blobbyvolley.conadapters.multi.InputController;
import com.evvavo.blobbyvolley.conadapters.multi.KeyControl;
import com.evvavo.blobbyvolley.conadapters.multi.PlayerInfo;
import com.evvavo.blobbyvolley.conadapters.multi.TouchControl;
import com.evvavo.blobbyvolley.conadapters.multi.data.Side;
import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.render.overlay.PauseMenu;
import com.evvavo.blobbyvolley.render.overlay.ResultScreen;
import com.evvavo.blobbyvolley.render.overlay.ScoreBoard;
import com.evvavo.blobbyvolley.render.overlay.WaitingScreen;
import com.evvavo.blobbyvolley.ui.TexturedQuad;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;

import javax.microedition.khronos.opengles.GL10;

public class MultiplayerScene extends GlScreen {
	public Room room;

	public TexturedQuad strandLeft = new TexturedQuad(400, 600, 0, 0, 0.99f,
			TexManager.INSTANCE.getTexture("strand_left"));
	public TexturedQuad strandRight = new TexturedQuad(400, 600, 400, 0, 0.99f,
			TexManager.INSTANCE.getTexture("strand_right"));

	public TexturedQuad pole = new TexturedQuad(25, 323, 393, 277, 0.1f,
			TexManager.INSTANCE.getTexture("pole"));

	public PlayerInfo player = new PlayerInfo(Side.PLAYER);
	public PlayerInfo opponent = new PlayerInfo(Side.OPPONENT);
	public BallRenderer ball = new BallRenderer(this);

	private KeyControl keyControl;

	private ButtonControl buttonControl;
	private TouchControl touchControl;

	public MultiplayerMatchController adapter;

	private ScoreBoard scoreBoard = new ScoreBoard(this);
	private ResultScreen resultScreen = new ResultScreen(this);
	private PauseMenu pauseMenu = new PauseMenu(this);
	private WaitingScreen waitingScreen = new WaitingScreen(this);

	public MultiplayerScene(GameView master) {
		super(master);

		keyControl = new KeyControl(master.touchHandler);
		buttonControl = new ButtonControl(master.touchHandler);
		touchControl = new TouchControl(this, master.touchHandler);

		adapter = new MultiplayerMatchController(this);
		// Key control is the default until onRoomJoined chooses one from settings, so onResume and
		// onReady never see a null controller before a room is joined.
		activeAdapter = keyControl;
	}

	/**
	 * The single controller that currently gets input; every enable, disable, tick and draw call
	 * on input goes to whichever object this holds.
	 */
	public InputController activeAdapter;

	@Override
	protected void initSprites() {
	}

	@Override
	public void onResume() {
		super.onResume();
		scoreBoard.layout();
		activeAdapter.enable();
	}

	@Override
	public void onReady() {
		player.release();
		opponent.release();
		resultScreen.update();
		pauseMenu.update();
		activeAdapter.attach(this);
	}

	public void onRoomJoined(Room room) {
		this.room = room;

		// With leftSide the local player gets index 0 and the opponent 1; otherwise the two are
		// swapped, so the indices always differ.
		if (Settings2.INSTANCE.leftSide) {
			player.playerIndex = 0;
			opponent.playerIndex = 1;
		} else {
			player.playerIndex = 1;
			opponent.playerIndex = 0;
		}

		adapter.onRoomConnected(room, this);
		scoreBoard.positionLabels();
		resultScreen.reset();
		pauseMenu.updateLayout();
		waitingScreen.reset();

		// Steering 0 selects key control, 1 selects button control, and any other value, such as 2
		// or -1, selects touch control.
		if (Settings2.INSTANCE.steering == 0)
			activeAdapter = keyControl;
		else if (Settings2.INSTANCE.steering == 1)
			activeAdapter = buttonControl;
		else
			activeAdapter = touchControl;

		// Only the chosen controller is given the match controller as its callback.
		activeAdapter.setCallback(adapter);
	}

	@Override
	public void onLeave() {
		super.onLeave();
		scoreBoard.hide();
		waitingScreen.hide();
		activeAdapter.disable();
	}

	public void onMessage(RealTimeMessage message) {
		adapter.onMessage(message);
	}

	@Override
	public void onHide() {
		super.onHide();
		pauseMenu.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		pauseMenu.hide();
		// The pause menu is hidden first, then onLeave disables input and hides the score board
		// and waiting screen.
		onLeave();
	}

	@Override
	public void updateLogic() {
		// The match stops advancing once the result is shown, but latency and the score board
		// still refresh on every tick.
		if (!resultScreen.isShown()) adapter.tick();
		scoreBoard.setLatency(adapter.getLatency());
		scoreBoard.update();
		updateInput();
	}

	private void updateInput() {
		float x = app.touchHandler.getTouchX();
		float y = app.touchHandler.getTouchY();
		boolean hit = app.touchHandler.isPressed();

		// Touch priority is result screen, then pause menu, then play; the controller is disabled
		// while either overlay takes the touch, and during sync it is neither enabled nor ticked.
		if (resultScreen.isShown()) {
			resultScreen.onTouch(x, y, hit);
			activeAdapter.disable();
		} else if (pauseMenu.isVisible()) {
			activeAdapter.disable();
			pauseMenu.onTouch(x, y, hit);
		} else {
			if (!adapter.isSyncing() && !resultScreen.isShown()) {
				activeAdapter.enable();
				activeAdapter.tick();
			}
		}
	}

	@Override
	protected void drawContent(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		strandLeft.draw(gl);
		strandRight.draw(gl);

		app.leftDrawer.drawNormal(gl);

		// While syncing, players, ball and their shadows are skipped, so only the background, pole
		// and waiting screen appear. Shadows go before bodies, and the arrow is drawn only in
		// button mode.
		if (!adapter.isSyncing()) {
			player.drawShadow(gl);
			opponent.drawShadow(gl);
			ball.drawShadow(gl);
			ball.drawIndicator(gl);
			if (activeAdapter.isButtonMode()) player.drawArrow(gl);
			ball.drawBall(gl);
			player.drawBody(gl);
			opponent.drawBody(gl);
		}

		pole.draw(gl);

		gl.glDisable(GL10.GL_TEXTURE_2D);

		// Texturing is already off when the controller draws its own controls.
		activeAdapter.draw(gl);

		// At most one overlay is drawn, and the waiting screen is shown only while syncing with
		// neither the result nor the pause menu up.
		if (resultScreen.isShown()) {
			resultScreen.draw(gl);
			waitingScreen.hide();
		} else if (pauseMenu.isVisible()) {
			pauseMenu.draw(gl);
			waitingScreen.hide();
		} else if (adapter.isSyncing()) {
			waitingScreen.show();
			waitingScreen.draw(gl);
		} else {
			waitingScreen.hide();
		}
	}

	/**
	 * With no result shown, the first back press opens the pause menu and a second press while
	 * paused leaves through onConnectionError(1); true is returned only once the result is shown.
	 */
	@Override
	public boolean onBackPressed() {
		if (!resultScreen.isShown()) {
			if (pauseMenu.isVisible()) {
				onConnectionError(1);
				return false;
			} else {
				pauseMenu.show();
				return false;
			}
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		app.getAdmobControl().hide();
		onLeave();
		if (adapter.isRankedMatch()) {
			// Only reported for a ranked match. A win adds 10, so score 7 reports 17.
			if (resultScreen.isShown() && resultScreen.isWon()) app.activity.addScore(player.score + 10);
			else app.activity.addScore(player.score);
		}
		room = null;

		// The score is reported before the room is left, and the callback is then cleared so the
		// controller stops calling the match controller.
		app.activity.leaveRoom();

		activeAdapter.setCallback((InputController.InputCallback) null);

		onLeave();
	}

	@Override
	protected String[] getTextureNames() {
		return assetNames;
	}

	private static final String[] assetNames = new String[]{
			"splash", "ad_fsf", "arrow0", "r0", "r1", "r2", "r3", "b0", "b1", "b2", "b3",
			"ball_shadow", "ball01", "indicator", "mainmenu_down", "mainmenu_up", "pole",
			"resumegame_down", "resumegame_up", "shadow", "slider_down", "slider_up",
			"volumetxt", "font1", "loading", "strand_left", "strand_right", "wieniec", "lost",
			"restartbt_up", "restartbt_down", "jumpbt_down", "jumpbt_up",
			"arrowbtl_up", "arrowbtl_down", "arrowbtr_up", "arrowbtr_down",
			"keybf_down", "keybf_up", "font1_ext", "ball01_s", "youwon"
	};

	/**
	 * The pressed flag is cleared so that a press still held from play is not passed to the result
	 * screen on the next updateInput.
	 */
	public void showResult(PlayerInfo winner) {
		if (winner == this.player) resultScreen.showWon();
		else resultScreen.showLost();

		app.touchHandler.setPressed(false);
		activeAdapter.disable();
	}

	public boolean isGameOver() {
		return resultScreen.isShown();
	}

	// err 1: the player left the match, err 2: the connection was lost
	public void onConnectionError(int err) {
		// Leaving a ranked match by choice before the result zeroes the score, so onDestroy
		// reports no points.
		if (adapter.isRankedMatch() && !resultScreen.isShown() && err == 1) {
			player.score = 0;
			app.activity.showToast("You don't get points when leaving game this way");
		}

		// On a lost connection the toast always shows, but the screen stays if the result is
		// already up so it remains visible; err 1 always pops the screen.
		if (err == 2) {
			app.activity.showToast(getString(R.string.connection_lost));
			if (resultScreen.isShown()) return;
		}

		app.popScreen();
	}
}
