/*
 * Shows the main menu: a two-half background, a hint overlay with buttons, sign-in or sign-out and
 * share buttons, and five polygon hot spots on the background. Textures are queued on enter;
 * drawFrame loads them step by step and calls onResume, which sets loaded and matches the hint
 * buttons to Settings2.showHints. onTick reads the touch once and checks the hint menu first,
 * then, if nothing fired, the polygons, then the account and share buttons. Choices go to
 * app.setPendingScreen or to activity calls. drawFrame, onTick, onResume, onLeave and onStop
 * synchronize on the scene, so their steps never interleave.
 */
package com.evvavo.blobbyvolley.render;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.font.TextManager;
import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.render.menu2.MainMenu;
import com.evvavo.blobbyvolley.ui.Button;
import com.evvavo.blobbyvolley.ui.LabelButton;
import com.evvavo.blobbyvolley.ui.PolygonTouchArea;
import com.evvavo.blobbyvolley.ui.TexturedQuad;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MenuScene extends Scene {
	public TexturedQuad background;
	public TexturedQuad backgroundRight;

	/**
	 * A touch snapshot taken at the start of onTick, so every check in one tick sees the same
	 * values.
	 */
	float touchX;
	float touchY;
	boolean touched;

	/**
	 * Set when a hint menu button fires. It skips the polygon and account checks for that tick.
	 */
	boolean actionHandled;
	private MainMenu mainMenu;
	private LabelButton showHintsButton;
	private LabelButton hideHintsButton;
	private Button signInButton;
	private Button signOutButton;
	private Button shareButton;
	/**
	 * Set by onStop under the lock. drawFrame returns at once afterwards, because onStop nulls the
	 * background quads.
	 */
	private boolean disposed;
	/**
	 * When true, drawFrame skips the hint menu and onBackPressed restores the hint UI instead of
	 * finishing.
	 */
	boolean hintsHidden = false;

	private String textureNames[] = { 
			"splash", "slider_down", "slider_up", "volumetxt", "font1",
			"font2", "menubg_left", "menubg_right", "hint_hor", "hint_ver",
			"ghostbt_up", "ghostbt_down", "ad_fsf", "radiobt_up", "radiobt_down", 
			"radiobt_idle", "keyb_up", "keyb_down", "loading", "keybf_down",
			"keybf_up", 
			"font1_ext", "blob_gray", 
			"sign_in_up", "sign_in_down", "sign_out_up", "sign_out_down",
			"share_fb_up", "share_fb_down"
	};

	public TextManager textManager;
	
	private PolygonTouchArea lowerLeftArea;
	private PolygonTouchArea centerArea;
	private PolygonTouchArea rightArea;
	private PolygonTouchArea farRightArea;
	private PolygonTouchArea upperLeftArea;

	public MenuScene(GameView app) {
		super(app);
		initSprites();
		// Assigned after initSprites, which reads app.leftDrawer directly.
		textManager = app.leftDrawer;
	}
	
	@Override
	public void onPush(int index) {
		onEnter();
	}

	@Override
	public void onEnter() {
		loaded = false;
		finished = false;
		TexManager.INSTANCE.startLoading(textureNames);
	}

	@Override
	protected void initSprites() {
		background = new TexturedQuad(400, 600, 0, 0, 0.99f, TexManager.INSTANCE.getTexture(
				"menubg_left"));
		backgroundRight = new TexturedQuad(400, 600, 400, 0, 0.99f, TexManager.INSTANCE.getTexture(
				"menubg_right"));
		
		mainMenu = new MainMenu(this);
		
		// Both label buttons sit at the same spot, and the showHints setting keeps exactly one of
		// them shown.
		showHintsButton = new LabelButton(app.leftDrawer, getString(R.string.show_hints), 790, 10, 
				(short) 1, false);
		hideHintsButton = new LabelButton(app.leftDrawer, getString(R.string.hide_hints), 790, 10, 
				(short) 1, false);
		// Sign-in and sign-out share one position; drawFrame draws one of them, chosen by
		// isSignedIn.
		signInButton = new Button("sign_in", 256, 64, 20, 520, 0.99f);
		signOutButton = new Button("sign_out", 256, 64, 20, 520, 0.99f);
		
		// Height scales with aspectRatio over 4:3. At 4:3 it stays 58; at 16:9 it is 58 × 1.7778 /
		// 1.3333 ≈ 77.3. The x of 726 and the y of 584 - shareH keep the button's far corner 16
		// units in from 800 by 600.
		float shareH = 58 * (app.activity.aspectRatio / 1.3333334f);
		shareButton = new Button("share_fb", 58, shareH, 784 - 58, 584 - shareH, 0.99f);
		
		// Each area is a vertex list in the 800 by 600 space followed by its vertex count. onTick
		// maps lower left to options, upper left to achievements, center to single player, right
		// to Bluetooth and far right to online.
		lowerLeftArea = new PolygonTouchArea(new float[][] {
				{144, 440},
				{220, 466},
				{220, 490},
				{202, 524},
				{120, 534},
				{80, 480},
				{88, 456}
		}, 7);
		
		centerArea = new PolygonTouchArea(new float[][] {
				{478, 406},
				{525, 411},
				{542, 506},
				{495, 528},
				{421, 506},
				{444, 418}
		}, 6);
		
		rightArea = new PolygonTouchArea(new float[][] {
				{485, 226},
				{554, 230},
				{576, 276},
				{572, 316},
				{516, 329},
				{464, 312},
				{464, 256}
		}, 7);
		
		farRightArea = new PolygonTouchArea(new float[][] {
				{626, 93},
				{697, 92},
				{720, 140},
				{690, 240},
				{598, 209},
				{584, 140}
		}, 6);
		
		upperLeftArea = new PolygonTouchArea(new float[][] {
				{41, 323},
				{152, 304},
				{172, 316},
				{178, 384},
				{74, 409},
				{36, 392}
		}, 6);
	}

	@Override
	public void onResume() {
		synchronized(this) {
			onReady();
			app.touchHandler.reset();
			loaded = true;

			if (Settings2.INSTANCE.showHints) {
				showHintsButton.hide();
				hideHintsButton.show();
				mainMenu.show();
			} else {
				showHintsButton.show();
				hideHintsButton.hide();
			}
			mainMenu.enabled = Settings2.INSTANCE.showHints;
			app.activity.promoDialog.refresh();
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		loaded = false;
		TexManager.INSTANCE.startLoading(textureNames);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glClearColor(0f, 0f, 0f, 0.5f);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);		
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		super.onSurfaceChanged(gl, w, h);
		// Ustawiamy na widok modela
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		// usalen viewport
		if (app != null)
			gl.glViewport(0, 0, app.getWidth(),
					app.getHeight());
		
		gl.glMatrixMode(GL10.GL_PROJECTION);

		// Skasuj matrixy
		gl.glLoadIdentity();
		gl.glOrthof(0, 800, 0, 600, 1, -1);

		gl.glShadeModel(GL10.GL_SMOOTH);

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// ustaw kolor textury na biały
		gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
	}
	
	@Override
	public void onStop() {
		synchronized(this) {
			disposed = true;
		}
		textManager = null;
		background = null;
		backgroundRight = null;
		mainMenu.hide();
	}
	
	@Override
	public void onLeave() {
		synchronized(this) {
			mainMenu.hide();
			showHintsButton.hide();
			hideHintsButton.hide();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		app.touchHandler.reset();
		app.touchHandler.onReset();
		mainMenu.hide();
		showHintsButton.hide();
		hideHintsButton.hide();
	}
	
	@Override
	public void onHide() {
		onEnter();
	}

	@Override
	public void drawFrame(GL10 gl) {
		synchronized(this) {
			if (disposed) return;
			
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

			// Resetuj Modela
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();

			if (!loaded) {
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

				if (TexManager.INSTANCE.loadStep(gl, this)) {
					onResume();

					gl.glEnable(GL10.GL_TEXTURE_2D);
					background.draw(gl);
					backgroundRight.draw(gl);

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

			gl.glEnable(GL10.GL_TEXTURE_2D);
			
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			background.draw(gl);
			backgroundRight.draw(gl);
			
			app.leftDrawer.drawNormal(gl);
			
			if (!hintsHidden) mainMenu.draw(gl);
			
			if (app.isSignedIn())
				signOutButton.draw(gl);
			else
				signInButton.draw(gl);
			if (app.activity.shareAvailable)
				shareButton.draw(gl);

			gl.glDisable(GL10.GL_TEXTURE_2D);
			
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}

	}

	@Override
	public void onTick(long elapsedMillis) {
		synchronized(this) {
			touchX = app.touchHandler.getTouchX();
			touchY = app.touchHandler.getTouchY();
			touched = app.touchHandler.isPressed();
			
			actionHandled = false;
			
			if (mainMenu.enabled) {
				// Codes 0, 1, 2, 4 and 5 map to achievements, options, single player, Bluetooth
				// and online. Any other code, 3 included, does nothing.
				switch (mainMenu.findButtonAt(touchX, touchY, touched)) {
				case 0:
					app.activity.showAchievements();
					actionHandled = true;
					break;
				case 1:
					app.touchHandler.reset();
					app.setPendingScreen(app.optionsScreen);
					actionHandled = true;
					break;
				case 2:
					app.touchHandler.reset();
					app.setPendingScreen(app.singlePlayerScreen);
					actionHandled = true;
					break;
				case 4:
					app.touchHandler.reset();
					app.setPendingScreen(app.bluetoothScreen);
					actionHandled = true;
					break;
				case 5:
					app.touchHandler.reset();
					app.setPendingScreen(app.onlineScreen);
					actionHandled = true;
					break;
				}
				
				// Checked even on ticks where a menu button already fired. Hiding also stores the
				// choice in Settings2.
				if (hideHintsButton.onTouch(touchX, touchY, touched)) {
					mainMenu.hide();
					hideHintsButton.hide();
					showHintsButton.show();
					Settings2.INSTANCE.showHints = false;
				}
				
			} else {
				if (showHintsButton.onTouch(touchX, touchY, touched)) {
					mainMenu.show();
					hideHintsButton.show();
					showHintsButton.hide();
					Settings2.INSTANCE.showHints = true;
				}
			}

			// The areas are tried in this order and only the first hit acts. The account and share
			// buttons are checked only when no area was hit, and both can act on the same tick.
			if (!actionHandled) {
				if (lowerLeftArea.onTouch(touchX, touchY, touched)) {
					app.touchHandler.reset();
					app.setPendingScreen(app.optionsScreen);
				} else if (upperLeftArea.onTouch(touchX, touchY, touched)) {
					app.activity.showAchievements();
				} else if (centerArea.onTouch(touchX, touchY, touched)) {
					app.touchHandler.reset();
					app.setPendingScreen(app.singlePlayerScreen);
				} else if (rightArea.onTouch(touchX, touchY, touched)) {
					app.touchHandler.reset();
					app.setPendingScreen(app.bluetoothScreen);
				} else if (farRightArea.onTouch(touchX, touchY, touched)) {
					app.touchHandler.reset();
					app.setPendingScreen(app.onlineScreen);
				} else {
					if (app.isSignedIn()) {
						if (signOutButton.handleTouch(touchX, touchY, touched)) {
							actionHandled = true;
							app.signOut();
						}
					} else {
						if (signInButton.handleTouch(touchX, touchY, touched)) {
							actionHandled = true;
							app.signIn();
						}
					}
					if (app.activity.shareAvailable) {
						if (shareButton.handleTouch(touchX, touchY, touched)) {
							actionHandled = true;
							app.activity.shareGame();
						}
					}
				}
			}

		}
	}

	@Override
	public boolean onBackPressed() {
		boolean finishing;
		if (hintsHidden) {
			hintsHidden = false;
			onLeave();
			if (Settings2.INSTANCE.showHints) {
				showHintsButton.hide();
				hideHintsButton.show();
				mainMenu.show();
			} else {
				showHintsButton.show();
				hideHintsButton.hide();
			}
			finishing = false;
		} else {
			app.touchHandler.reset();
			app.touchHandler.onReset();
			finishing = true;
		}
		return finishing;
	}
}
