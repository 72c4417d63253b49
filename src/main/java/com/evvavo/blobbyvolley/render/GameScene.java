/*
 * Runs the volleyball match screen: it builds the court, two players, a ball, one match controller
 * per mode and three touch panels, then drives them from the GL thread and the tick loop. onEnter
 * and onSurfaceCreated queue the texture list, drawFrame calls TexManager.loadStep once per frame
 * until it reports done, and then calls onResume, which resets the round and sets loaded. onTick
 * sends touch and key input to player1, the menus or the current match, and during an active rally
 * runs GameLogic and then updateHitsAndPoints. currentMatch and control are null after
 * construction and are dereferenced in onReady, drawFrame and onTick, so switchMode has to run
 * first.
 */
package com.evvavo.blobbyvolley.render;

import com.evvavo.blobbyvolley.bluetooth2.BluetoothController;
import com.evvavo.blobbyvolley.conadapters.AiMatchAdapter;
import com.evvavo.blobbyvolley.conadapters.AiMatchController;
import com.evvavo.blobbyvolley.conadapters.BtAdapter;
import com.evvavo.blobbyvolley.conadapters.MatchController;
import com.evvavo.blobbyvolley.conadapters.ScoreMatchAdapter;
import com.evvavo.blobbyvolley.controls.ControlBase;
import com.evvavo.blobbyvolley.controls.JumpPanel;
import com.evvavo.blobbyvolley.controls.SideSlidePanel;
import com.evvavo.blobbyvolley.controls.SlidePanel;
import com.evvavo.blobbyvolley.game.Ball;
import com.evvavo.blobbyvolley.game.GameLogic;
import com.evvavo.blobbyvolley.game.GameOverlay;
import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.game.OptionsMenu;
import com.evvavo.blobbyvolley.game.PauseMenu;
import com.evvavo.blobbyvolley.game.Player;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.wifi.WifiConnector;
import com.evvavo.blobbyvolley.ui.TexturedQuad;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameScene extends Scene {
	public TexturedQuad strandLeft;
	public TexturedQuad strandRight;
	public TexturedQuad pole;

	public Player player1, player2;
	public Ball ball;
	/**
	 * One controller per match mode, each built around player2. switchMode points currentMatch at
	 * one of them, and drawFrame, onTick and onBackPressed compare currentMatch with btAdapter by
	 * reference.
	 */
	public MatchController aiController;
	public MatchController aiAdapter;
	public MatchController btAdapter;
	public MatchController scoreAdapter;
	public OptionsMenu optionsMenu;
	public GameOverlay overlay;
	public GameLogic gameLogic;
	public PauseMenu pauseMenu;
	public ControlBase control;
	public SlidePanel slidePanel;
	public SideSlidePanel sideSlidePanel;
	public JumpPanel jumpPanel;

	/**
	 * When true, the next onBackPressed only pauses the match and clears this flag.
	 */
	public boolean backPending = false;
	public MatchController currentMatch = null;
	public boolean pendingSwitch = false;
	/**
	 * Snapshot of BluetoothController.ackCounters[9], taken in switchMode. onTick raises the pause
	 * menu when the live counter exceeds it.
	 */
	public int localAck = 1;
	public int remoteAck = 1;
	public int maxScore = 3;
	public String sceneName = "GameScene";
	/**
	 * Set when the Bluetooth pause menu accepts a back press. It stops onTick from also popping
	 * the screen on the Bluetooth state check, and onEnter clears it.
	 */
	boolean exitRequested = false;
	/**
	 * True until the first onResume after a push. It selects a fresh round with steering input
	 * rather than a resumed round with the menu open.
	 */
	public boolean firstLoad = true;
	public boolean cancelled = false;
	/**
	 * On the Bluetooth server, onTick polls prepareRound after a finished match only while this is
	 * true. It is cleared when the new round starts.
	 */
	public boolean waitingOpponent = false;

	/**
	 * Passed to TexManager.startLoading on every enter and on every GL surface recreation.
	 * initSprites looks several of these names up.
	 */
	private String textureNames[] = { 
			"splash", "ad_fsf",
			"arrow0", "r0", "r1", "r2", "r3", "b0", "b1", "b2",
			"b3", "ball_shadow", "ball01", "indicator",
			"mainmenu_down", "mainmenu_up", "pole",
			"resumegame_down", "resumegame_up", "shadow",
			"slider_down", "slider_up", "volumetxt", "font1", "loading",
			"strand_left", "strand_right", "wieniec",
			"lost", "restartbt_up", "restartbt_down", "jumpbt_down", "jumpbt_up", "arrowbtl_up",
			"arrowbtl_down", "arrowbtr_up", "arrowbtr_down", "keybf_down",
			"keybf_up", 
			"font1_ext", "ball01_s", 
			"youwon", "krabik"
	};

	/**
	 * initSprites runs here, so players, ball, menus and controllers exist before any lifecycle
	 * call. currentMatch and control stay null until switchMode.
	 */
	public GameScene(GameView app) {
		super(app);

		initSprites();
	}

	@Override
	public void onReady() {
		if (Settings2.INSTANCE.leftSide) {
			player1.updateAnimation();
			player2.updateAnimation();
		} else {
			player1.updateAnimation();
			player2.updateAnimation();
		}
		currentMatch.onStop();
		control.handleEvent(this);
	}

	@Override
	public void onPush(int index) {
		// Makes the onResume that follows loading start a fresh round instead of reopening the
		// menu.
		firstLoad = true;
		onEnter();
	}

	@Override
	public void onEnter() {
		// Clearing loaded sends drawFrame back to its loading path. finished stays true, so menu
		// input handling applies until onResume decides otherwise.
		loaded = false;
		finished = true;
		TexManager.INSTANCE.startLoading(textureNames);
		exitRequested = false;
	}

	@Override
	protected void initSprites() {
		strandLeft = new TexturedQuad(400, 600, 0, 0, 0.99f, TexManager.INSTANCE.getTexture(
				"strand_left"));
		strandRight = new TexturedQuad(400, 600, 400, 0, 0.99f, TexManager.INSTANCE.getTexture(
				"strand_right"));

		pole = new TexturedQuad(25, 323, 400 - 7, 600 - 323, 0.10f, TexManager.INSTANCE.getTexture(
				"pole"));

		// player1 is always built with true as its third argument and always receives the control
		// and key input in onTick. leftSide only swaps which index, 0 or 1, each player gets.
		if (!Settings2.INSTANCE.leftSide) {
			player1 = new Player(1, app, true);
			player2 = new Player(0, app, false);
		} else {
			player1 = new Player(0, app, true);
			player2 = new Player(1, app, false);
		}
		ball = new Ball(app);

		currentMatch = null;

		optionsMenu = new OptionsMenu(this);

		overlay = new GameOverlay(this);

		gameLogic = new GameLogic(this);

		aiController = new AiMatchController(this, player2);
		scoreAdapter = new ScoreMatchAdapter(this, player2);
		aiAdapter = new AiMatchAdapter(this, player2);
		btAdapter = new BtAdapter(this, player2);
		pauseMenu = new PauseMenu(this);
		// Placeholder values. switchMode overwrites both from the connectors.
		localAck = 1;
		remoteAck = 1;

		control = null;
		
		// All three panels share the touch handler. Only the one chosen in switchMode is shown,
		// updated and drawn.
		jumpPanel = new JumpPanel(app.touchHandler, this);
		slidePanel = new SlidePanel(app.touchHandler, this);
		sideSlidePanel = new SideSlidePanel(app.touchHandler, this);
	}

	/**
	 * Modes 0 to 3 select the AI controller, the AI adapter, Bluetooth and the score adapter. Any
	 * other value leaves currentMatch unchanged, but the rest of the reset still runs.
	 */
	public void switchMode(int mode) {
		if (mode == 0) {
			currentMatch = aiController;
		} else if (mode == 1) {
			currentMatch = aiAdapter;
		} else if (mode == 2) {
			currentMatch = btAdapter;
			pauseMenu.reset();
		} else if (mode == 3) {
			currentMatch = scoreAdapter;
		}
		app.touchHandler.reset();
		pendingSwitch = false;
		// Taking the current counters means onTick reacts only to increases made after the mode
		// switch.
		localAck = BluetoothController.INSTANCE.ackCounters[9];
		remoteAck = WifiConnector.INSTANCE.counters[9];
		backPending = false;
		overlay.shown = false;
		// The old panel is hidden before it is replaced, so only one panel stays visible. Steering
		// 2 and 3 both use the slide panel; any other value keeps the previous panel.
		if (control != null) control.hide();
		switch (Settings2.INSTANCE.steering) {
		case 0:
			control = sideSlidePanel;
			break;
		case 1:
			control = jumpPanel;
			break;
		case 2:
		case 3:
			control = slidePanel;
			break;
		}
		control.show();
	}

	@Override
	public void onResume() {
		onReady();
		optionsMenu.layout();
		app.touchHandler.reset();
		if (firstLoad) {
			finished = false;
			firstLoad = false;
			currentMatch.resetRound(true);
			app.touchHandler.setMode(Settings2.INSTANCE.steering);
		} else {
			app.touchHandler.reset();
			app.touchHandler.onReset();
			finished = true;
			if (currentMatch == btAdapter) {
				if (BluetoothController.INSTANCE.getState() != 9719) {
					currentMatch.resetRound(false);
					pauseMenu.showMenu(false);
				} else {
					currentMatch.resetRound(false);
				}
			} else currentMatch.resetRound(false);
			app.touchHandler.setMode(0);
			app.getAdmobControl().showAd();
		}
		loaded = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		loaded = false;
		
		TexManager.INSTANCE.startLoading(textureNames);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glDisable(GL10.GL_LIGHTING);

		gl.glClearColor(0f, 0f, 0f, 0.5f);
		gl.glClearDepthf(1.0f);

		// Enables depth testing
		gl.glEnable(GL10.GL_DEPTH_TEST);

		// The type of depth testing to do
		gl.glDepthFunc(GL10.GL_LEQUAL);		
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		super.onSurfaceChanged(gl, w, h);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		gl.glViewport(0, 0, app.getWidth(),
				app.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);

		// Resetuje matrixów
		gl.glLoadIdentity();
		// All drawing uses a fixed 800 by 600 space that the full-window viewport stretches to the
		// screen.
		gl.glOrthof(0, 800, 0, 600, 1, -1);

		gl.glShadeModel(GL10.GL_SMOOTH);

		// Włącza blending
		gl.glEnable(GL10.GL_BLEND);
		// ONE with ONE_MINUS_SRC_ALPHA is the blend used for premultiplied-alpha textures.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Ustawia kolor sprite'a na biały
		gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);

	}
	
	@Override
	public void onStop() {
		// The null check covers a stop before switchMode has ever run.
		if (currentMatch != null) currentMatch.release();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		finished = true;
		if (currentMatch == btAdapter) {
			pauseMenu.showMenu(true);
		}
		currentMatch.onPause();
		currentMatch.showDialog();
		app.touchHandler.reset();
		app.touchHandler.onReset();
		loaded = false;
		app.getAdmobControl().hideAd();
	}

	@Override
	public void onHide() {
		if (firstLoad)
			finished = false;
		else {
			app.touchHandler.reset();
			finished = true;
			app.touchHandler.onReset();
		}
		onEnter();
	}

	@Override
	public void drawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// Czysci bufory kolorów i głębokości

		// Resetuje ModelView matrix
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		if (!loaded) {
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			if (TexManager.INSTANCE.loadStep(gl, this)) {
				onResume();

				gl.glEnable(GL10.GL_TEXTURE_2D);
				strandLeft.draw(gl);
				strandRight.draw(gl);
				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glDisable(GL10.GL_DITHER);
			} else {
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				TexManager.INSTANCE.draw(gl);
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			}
			return;

		}

		// rysuje strand
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		strandLeft.draw(gl);
		strandRight.draw(gl);


		app.leftDrawer.drawNormal(gl);

		// rysuje cienie
		if (currentMatch.active) {
			player1.drawShadow(gl);
			player2.drawShadow(gl);
		}

		// rysuje pilke
		if (currentMatch.active) {
			ball.drawShadowAndIndicator(gl);
			ball.draw(gl);
			player1.draw(gl);
			player2.draw(gl);
		}
		pole.draw(gl);

		gl.glDisable(GL10.GL_TEXTURE_2D);
		if (control != null) control.draw(gl);

		// A paused or stopped match shows the Bluetooth pause menu or the options menu. Otherwise
		// a finished match shows the overlay.
		if (finished) {
			if (currentMatch == btAdapter) pauseMenu.draw(gl);
			else optionsMenu.draw(gl);
		} else if (currentMatch.matchOver) {
			overlay.draw(gl);
		} else if (!currentMatch.active) {

		}
		gl.glEnable(GL10.GL_TEXTURE_2D);
		app.leftDrawer.drawAlt(gl);
		gl.glDisable(GL10.GL_TEXTURE_2D);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	@Override
	public void onTick(long elapsedMillis) {
		if (loaded) {
			if (control != null) control.update(player1);
			if (app.keyHandler != null)
				app.keyHandler.applyMovement(player1);
			if (currentMatch == btAdapter) {
				if (BluetoothController.INSTANCE.getState() == 9719
						&& !currentMatch.matchOver && !exitRequested) {
					// Stops the connection, resets its state to 0, sets the Bluetooth menu panel
					// to state 5 and pops this screen.
					BluetoothController.INSTANCE.stop();
					BluetoothController.INSTANCE.setState(0);
					app.bluetoothScreen.menuPanel.setState(5);
					app.popScreen();
				}
			}
		}
		if (finished) {
			if (currentMatch == btAdapter)
				pauseMenu.handleTouch(app.touchHandler.getTouchX(), app.touchHandler.getTouchY(), app.touchHandler.isPressed());
			else optionsMenu.onTouch(app.touchHandler.getTouchX(), app.touchHandler.getTouchY(),
					app.touchHandler.isPressed());
			if (!currentMatch.active)
				currentMatch.onInput(elapsedMillis, app.touchHandler.getTouchX(), app.touchHandler.getTouchY(),
						app.touchHandler.isPressed());
		} else if (loaded) {
			if (app.getAdmobControl().isAdVisible()) {
				app.getAdmobControl().hideAd();
			}
			if (currentMatch.matchOver) {
				overlay.onTouch(app.touchHandler.getTouchX(), app.touchHandler.getTouchY(),
						app.touchHandler.isPressed());
				if (currentMatch == btAdapter) {
					// The client starts the next round as soon as prepareRound sets roundPending.
					// The server does so only once waitingOpponent is true. Both paths clear
					// match-over, overlay and finished, and restore steering input.
					if (!BluetoothController.INSTANCE.isServer) {
						currentMatch.prepareRound();
						if (currentMatch.roundPending) {
							currentMatch.matchOver = false;
							overlay.shown = false;
							finished = false;
							waitingOpponent = false;
							currentMatch.roundPending = false;
							app.touchHandler.setMode(Settings2.INSTANCE.steering);
						}
					} else {
						if (waitingOpponent) {
							currentMatch.prepareRound();
							if (currentMatch.roundPending) {
								currentMatch.matchOver = false;
								overlay.shown = false;
								finished = false;
								waitingOpponent = false;
								currentMatch.roundPending  = false;
								app.touchHandler.setMode(Settings2.INSTANCE.steering);
							}
						}
					}
				}
			} else if (currentMatch.active) {
				if (currentMatch == btAdapter)
					// A newer counter value from the connection: show the pause menu
					if (localAck < BluetoothController.INSTANCE.ackCounters[9]) {
						// Storing the new value raises the menu once per increase, not on every
						// tick.
						localAck = BluetoothController.INSTANCE.ackCounters[9];
						app.touchHandler.reset();
						app.touchHandler.onReset();
						pauseMenu.showMenu(false);
						finished = true;
					}
				// This runs in every mode, including the tick on which the pause menu was just
				// raised.
				updateGame(elapsedMillis);
			} else
				currentMatch.onInput(elapsedMillis, app.touchHandler.getTouchX(), app.touchHandler.getTouchY(),
						app.touchHandler.isPressed());
		}
	}

	private void updateGame(long elapsedMillis) {
		// The physics step runs first, so the hit flags and ball position checked next come from
		// this step.
		gameLogic.update(elapsedMillis);
		updateHitsAndPoints();
	}

	@Override
	public boolean onBackPressed() {
		boolean finishing = true;
		app.touchHandler.reset();
		app.touchHandler.onReset();
		if (backPending) {
			currentMatch.onPause();
			backPending = false;
		} else if (!finished) {
			if (currentMatch == btAdapter) {
				btAdapter.onStart();
				pauseMenu.showMenu(true);
			}
			app.getAdmobControl().showAd();
			finished = true;
			finishing = false;
		} else {
			if (currentMatch == btAdapter) {
				if (pauseMenu.onBack()) {
					// Prevents onTick from also popping the screen through the Bluetooth state
					// check.
					exitRequested = true;
					com.evvavo.blobbyvolley.game.AchievementStore.INSTANCE.save(app.activity.getApplicationContext());
					finished = false;
					currentMatch.onPause();
				} else finishing = false;
			} else {
				com.evvavo.blobbyvolley.game.AchievementStore.INSTANCE.save(app.activity.getApplicationContext());
				finished = false;
				currentMatch.onPause();
			}
		}
		return finishing;
	}

	/**
	 * After a registered hit, hitCooldown counts 1 to 7 and then drops back to 0. A hit on one tick
	 * therefore blocks new hits for the next six ticks, and handleHit is still called each of
	 * those ticks with false.
	 */
	public void updateHitsAndPoints() {
		// hitCooldown == 0: the player is ready for the next hit; otherwise it counts frames since the last one
		if (player1.hitCooldown == 0) {
			if (player1.hitThisFrame) {

				// The hitter is passed first and the opponent second; true marks the tick on which
				// the hit is registered.
				currentMatch.handleHit(player1, player2, true);
				player1.hitCooldown = 1;
			}
		} else {
			player1.hitCooldown++;
			if (player1.hitCooldown > 6) {
				player1.hitCooldown = 0;
			}
			currentMatch.handleHit(player1, player2, false);
		}
		// Same cooldown logic for player2, with the roles swapped in handleHit.
		if (player2.hitCooldown == 0) {
			if (player2.hitThisFrame) {
				currentMatch.handleHit(player2, player1, true);
				player2.hitCooldown = 1;
			}
		} else {
			player2.hitCooldown++;
			if (player2.hitCooldown > 6) {
				player2.hitCooldown = 0;
			}
			currentMatch.handleHit(player2, player1, false);
		}
		// The court checks are independent, and both run every tick. The player on the side named
		// by the check comes first in awardPoint.
		if (gameLogic.isBallInLeftCourt()) {
			currentMatch.awardPoint(gameLogic.leftPlayer, gameLogic.rightPlayer);
		}
		if (gameLogic.isBallInRightCourt()) {
			currentMatch.awardPoint(gameLogic.rightPlayer, gameLogic.leftPlayer);
		}
		if (gameLogic.isPointOver()) {
			currentMatch.resumeAfterPause();
		}
	}

	@Override
	public void onLeave() {
		currentMatch.onPause();
		pauseMenu.hideTexts();
	}

	@Override
	public void onDestroy() {
		currentMatch.onQuit();
		app.getAdmobControl().hideAd();
		if (control != null) control.hide();
		onLeave();
	}
}
