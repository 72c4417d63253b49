/*
 * Shows two panels in turn and routes touch, drawing and lifecycle calls to the active one.
 * Loading follows the same pattern as GlScreen without extending it. Entering, pushing, hiding or
 * a new surface restarts TexManager loading, and drawFrame shows the loader until loadStep
 * finishes. onResume then attaches the panels, resets touch, marks the screen loaded and starts
 * the current phase. Each tick passes the touch handler's position to the active panel, whose
 * return code may pop the screen or switch the phase. onLeave releases touch, resets both panels
 * and cancels discovery, and it runs on pause, stop, a handled back press and every phase start.
 */
package com.evvavo.blobbyvolley.render;

import com.evvavo.blobbyvolley.bluetooth2.BluetoothController;
import com.evvavo.blobbyvolley.bluetooth.BluetoothMenu;
import com.evvavo.blobbyvolley.bluetooth.BluetoothScene;
import com.evvavo.blobbyvolley.font.TextManager;
import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.render.menu.CarbonPanels;
import com.evvavo.blobbyvolley.ui.ColoredQuad;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Bluetooth screen: the enable-Bluetooth prompt, then the host/join lobby. The phase and panels
 * are accessed only under synchronized(this), which serializes drawing, ticks and lifecycle calls.
 */
public class MatchScreen extends Scene {
    /**
     * initSprites builds the panels here, so they exist before any lifecycle call reaches onReady
     * or onLeave.
     */
    public MatchScreen(GameView app) {
        super(app);
        initSprites();
        // Shared with the app's left drawer; onStop clears this reference.
        resources = app.leftDrawer;
    }

    /**
     * Starts in PHASE_ENABLE. onPause and a handled back press return the screen to it.
     */
    private int phase = 0;
    private final int PHASE_ENABLE = 0;
    private final int PHASE_LOBBY = 1;

    /**
     * Handed to TexManager on every enter, push, hide and surface creation.
     */
    private final String[] textures = { "splash", "font1", "ghostbt_up", "ghostbt_down", "ad_fsf",
            "radiobt_up", "radiobt_down", "radiobt_idle", "loading", "vscroll_up", "vscroll_down",
            "vscroll_bt", "keyb_up", "keyb_down", "carbon", "carbons", "carbons_left",
            "carbons_right", "sep", "inactive_left", "inactive_right", "inactivem", "active_left",
            "active_right", "activem", "devicebg", "devicebg_down", "slidebg", "join_a", "join_ia",
            "host_a", "host_ia", "font2", "refreshbt", "keybf_down", "keybf_up", "font1_ext" };

    /**
     * Untextured 800 by 600 quad that covers the whole projection and is drawn first in every
     * loaded frame.
     */
    public ColoredQuad background;
    CarbonPanels leftPanel;
    CarbonPanels rightPanel;
    /**
     * Snapshot of the touch handler taken at the start of each tick.
     */
    float touchX;
    float touchY;
    boolean touchDown;

    public TextManager resources;

    BluetoothMenu enablePanel;
    public BluetoothScene menuPanel;

    @Override
    public void onReady() {

        // Java monitors are reentrant, so onResume can call this while it already holds the lock.
        synchronized (this) {
            enablePanel.attach(this);
            menuPanel.attach(this);
            leftPanel.resize();
            rightPanel.resize();
        }
    }

    @Override
    public void onPush(int index) {
        // Each push restarts texture loading, the same as entering the screen.
        onEnter();
    }

    @Override
    public void onEnter() {
        // Marking the screen not loaded sends drawFrame back to the loader until loadStep
        // finishes.
        loaded = false;
        finished = false;
        TexManager.INSTANCE.startLoading(textures);
    }

    @Override
    protected void initSprites() {
        background = new ColoredQuad(800, 600, 0.99f, 0, 0, (short) 0, (short) 3);
        background.setColor(0.320f, 0.363f, 0.400f, 1.00f);

        this.leftPanel = new CarbonPanels(this, 0, true);
        this.rightPanel = new CarbonPanels(this, 516, false);

        this.enablePanel = new BluetoothMenu(this);
        this.menuPanel = new BluetoothScene(this);

    }

    @Override
    public void onResume() {
        synchronized (this) {
            onReady();
            app.touchHandler.reset();
            loaded = true;
            // startPhase runs onLeave first, so both panels reset before the current phase's panel
            // refreshes.
            startPhase();

            app.getAdmobControl().refresh();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        loaded = false;
        TexManager.INSTANCE.startLoading(textures);

        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

        gl.glDisable(GL10.GL_LIGHTING);
        gl.glClearColor(0f, 0f, 0f, 0.5f);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glViewport(0, 0, app.getWidth(), app.getHeight());

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Same 800 by 600 projection as GlScreen.
        gl.glOrthof(0, 800f, 0, 600f, 1f, -1f);
        gl.glShadeModel(GL10.GL_SMOOTH);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
    }

    @Override
    public void onStop() {
        onLeave();
        resources = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing resets to the enable phase, so the screen resumes there.
        this.phase = PHASE_ENABLE;
        onLeave();
    }

    @Override
    public void onLeave() {
        synchronized (this) {

            try {
                // Errors from the touch handler are swallowed, so the panel resets and the
                // discovery cancel still run.
                app.touchHandler.setPressed(false);
            } catch (Throwable ignored) {

            }
            enablePanel.refreshViews();
            menuPanel.reset();
            // Stops any running device search whenever the screen leaves or changes phase.
            BluetoothController.INSTANCE.cancelDiscovery();

        }
    }

    private void startPhase() {
        synchronized (this) {
            onLeave();
            if (phase == PHASE_ENABLE) {
                enablePanel.updateState();
            } else if (phase == PHASE_LOBBY) {
                menuPanel.updateState();
            }
        }
    }

    @Override
    public void onHide() {
        // Hiding restarts loading, so textures are loaded again when the screen is shown next.
        this.onEnter();
    }

    @Override
    public void drawFrame(GL10 gl) {
        synchronized (this) {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();

            if (!loaded) {
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                boolean finish = TexManager.INSTANCE.loadStep(gl, this);
                if (finish) {
                    // Called under the same lock. It sets loaded and starts the phase, and this
                    // frame then draws the background and side panels instead of the loader.
                    this.onResume();
                    this.background.draw(gl);
                    gl.glEnable(GL10.GL_TEXTURE_2D);
                    this.leftPanel.draw(gl);
                    this.rightPanel.draw(gl);
                    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    // Dithering is switched on only in the frame where loading finishes.
                    gl.glEnable(GL10.GL_DITHER);
                } else {

                    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

                    TexManager.INSTANCE.draw(gl);
                    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                }
            } else {
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                // Texturing is off for the untextured background and back on for everything drawn
                // after it.
                gl.glDisable(GL10.GL_TEXTURE_2D);

                this.background.draw(gl);

                gl.glEnable(GL10.GL_TEXTURE_2D);
                // The lobby list is drawn first, so the drawers and panels are layered above it.
                if (phase == PHASE_LOBBY)
                    menuPanel.drawActiveList(gl);
                app.leftDrawer.drawNormal(gl);
                app.rightDrawer.drawNormal(gl);
                leftPanel.draw(gl);
                rightPanel.draw(gl);
                // The active panel is drawn over the side panels, and the left drawer's alt layer
                // comes last of all.
                if (phase == PHASE_ENABLE) {
                    enablePanel.draw(gl);
                } else if (phase == PHASE_LOBBY) {
                    menuPanel.draw(gl);
                }
                app.leftDrawer.drawAlt(gl);
                gl.glDisable(GL10.GL_TEXTURE_2D);
                gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            }
        }
    }

    @Override
    public void onTick(long now) {
        synchronized (this) {
            // There is no loaded check, so the active panel gets touch input even while textures
            // load.
            touchX = app.touchHandler.getTouchX();
            touchY = app.touchHandler.getTouchY();
            touchDown = app.touchHandler.isPressed();

            if (phase == PHASE_ENABLE) {
                // 1 pops the screen and 2 switches to the lobby phase after clearing the enable
                // panel. Other codes are ignored.
                switch (enablePanel.onTouch(touchX, touchY, touchDown)) {
                    case -2:
                        break;
                    case -1:
                        break;
                    case 0:
                        break;
                    case 1:
                        app.popScreen();
                        break;
                    case 2:
                        // The enable panel is cleared and the lobby prepared before the phase
                        // switches, so the next frame draws the lobby.
                        enablePanel.refreshViews();
                        menuPanel.updateState();
                        this.phase = PHASE_LOBBY;
                        break;
                }
            } else if (phase == PHASE_LOBBY) {
                // -2 returns to the enable phase. Other codes are ignored.
                switch (menuPanel.onTouch(touchX, touchY, touchDown)) {
                    case -2:
                        // The lobby is reset and the enable panel refreshed before switching back.
                        menuPanel.reset();
                        enablePanel.updateState();
                        this.phase = PHASE_ENABLE;
                        break;
                    case -1:
                        break;
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        synchronized (this) {
            boolean back = true;
            // In PHASE_LOBBY, a false from menuPanel.onBackPressed returns false and leaves
            // Bluetooth and the phase untouched. In PHASE_ENABLE, back is always handled.
            if (phase == PHASE_LOBBY && !menuPanel.onBackPressed()) {
                back = false;
            }
            if (back) {
                // A handled back disables Bluetooth and resets to the enable phase.
                BluetoothController.INSTANCE.disable();
                // onLeave follows disable, so discovery is cancelled and both panels reset before
                // the phase changes.
                onLeave();
                this.phase = PHASE_ENABLE;
            }
            return back;
        }
    }
}
