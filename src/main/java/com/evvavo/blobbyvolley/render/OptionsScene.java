/*
 * Shows the settings screen with two tabs, a game tab backed by deviceMenu and a steering tab
 * backed by controlsMenu, which the two toggle buttons switch between. Entering the screen starts
 * loading its texture list. drawFrame then runs one loader step per frame and shows the loader's
 * own drawing until loading finishes, at which point it calls onResume. onResume sets loaded and
 * applies the current tab. After that, onTick reads the touch, switches tabs and forwards the
 * touch to the active tab's menu, saving settings whenever that menu reports a change. mode holds
 * the active tab and is read by drawing, ticking and back handling.
 */
package com.evvavo.blobbyvolley.render;

import com.evvavo.blobbyvolley.App;
import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.options.ControlsScreen;
import com.evvavo.blobbyvolley.options.PlayerSettingsScreen;
import com.evvavo.blobbyvolley.render.menu.CarbonPanels;
import com.evvavo.blobbyvolley.render.menu.MenuButton;
import com.evvavo.blobbyvolley.ui.ColoredQuad;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OptionsScene extends Scene {
    float touchX, touchY;
    boolean touchDown;

    /**
     * mode is modeGame (0) or modeSteer (1). It starts on the game tab and is not reset by
     * onEnter, so re-entering keeps the last tab.
     */
    private int mode = 0;
    PlayerSettingsScreen deviceMenu;
    ControlsScreen controlsMenu;
    private final int modeGame = 0;

    CarbonPanels leftRadio, rightRadio;
    public ColoredQuad background;
    private final int modeSteer = 1;

    private String[] assetNames = {
            "splash", "font1", "ghostbt_up", "ghostbt_down", "ad_fsf",
            "radiobt_up", "radiobt_down", "radiobt_idle", "slider_down", "slider_up", "keyb_up", "keyb_down", "checkbox_idle", "checkbox_up", "checkbox_down",
            "devi", "steer_a", "steer_ia", "game_a", "game_ia",
            "carbon", "carbons", "carbons_left", "carbons_right",
            "sep", "inactive_left", "inactive_right", "inactivem",
            "active_left", "active_right", "activem",
            "devicebg", "devicebg_down",
            "keybf_down", "keybf_up", "font1_ext", "help_icon"
    };

    public OptionsScene(GameView master) {
        super(master);
        // Sprites are built once here; onPush is overridden to call onEnter, so the base onPush
        // does not rebuild them.
        initSprites();
    }

    @Override
    public void onReady() {
        // These resizes run on every onResume, which drawFrame triggers each time a texture load
        // finishes.
        steerToggle.resize();
        gameToggle.resize();
        leftRadio.resize();
        rightRadio.resize();
    }

    @Override
    public void onPush(int index) {
        onEnter();
    }

    @Override
    public void onEnter() {
        // Clearing loaded makes drawFrame step the texture loader again until loadStep reports
        // that it is done.
        loaded = false;
        finished = false;
        TexManager.INSTANCE.startLoading(assetNames);

        // The settings_opened event is logged on every entry, including via onPush and onHide.
        App.onSettingsOpened();
    }

    @Override
    public void onResume() {
        onReady();

        app.touchHandler.setPressed(false);
        // loaded is set before applyMode, so the next frame takes the full drawing branch.
        loaded = true;
        applyMode();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new GL surface needs its textures loaded again, so loading restarts here; the calls
        // that follow set fixed depth and clear state.
        loaded = false;
        TexManager.INSTANCE.startLoading(assetNames);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        // The viewport uses the real screen size while the projection stays fixed, so the 800x600
        // layout is stretched to fit any screen.
        gl.glViewport(0, 0, app.getWidth(), app.getHeight());

        // Orthographic projection over a fixed 800x600 area
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, 800, 0, 600, 1, -1);

        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_BLEND);
        // The source colour is added unscaled, so textures and colours are expected to carry
        // premultiplied alpha.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // 0x10000 is 1.0 in 16.16 fixed point, so the current colour becomes opaque white.
        gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
    }

    @Override
    public void onStop() {
        onLeave();
    }

    @Override
    public void onPause() {
        super.onPause();
        onLeave();
    }

    @Override
    public void onLeave() {
        // Any throwable from clearing the press is printed and ignored so that both menus are
        // still hidden.
        try {
            app.touchHandler.setPressed(false);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        deviceMenu.hide();
        controlsMenu.hide();
    }

    @Override
    public void onHide() {
        onEnter();
    }

    private void applyMode() {
        // Both menus are hidden first; the game tab then refreshes the device menu, while the
        // steering tab shows the controls menu.
        onLeave();
        if (mode == modeGame)
            deviceMenu.refresh();
        else if (mode == modeSteer)
            controlsMenu.show();
    }

    @Override
    protected void initSprites() {
        deviceMenu = new PlayerSettingsScreen(this);
        controlsMenu = new ControlsScreen(this);

        gameToggle = new MenuButton(this, 9, 9, 386.5f, 0.80f, "game", 211);
        steerToggle = new MenuButton(this, 400 + 4.5f, 9, 386.5f, 0.80f, "steer", 205);
        gameToggle.setActive(true);
        steerToggle.setActive(false);

        background = new ColoredQuad(800, 600, 0.99f, 0, 0, (short) 0, (short) 3);
        background.setColor(0.32f, 0.363f, 0.4f, 1);

        leftRadio = new CarbonPanels(this, 0, true);
        rightRadio = new CarbonPanels(this, 516f, false);
    }

    MenuButton gameToggle, steerToggle;

    @Override
    public void drawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // Until loading finishes, each frame runs one loadStep. On the frame where it returns
        // true, onResume runs and one static frame of background and panels is drawn.
        if (!loaded) {
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            if (TexManager.INSTANCE.loadStep(gl, this)) {
                onResume();
                background.draw(gl);
                leftRadio.draw(gl);
                rightRadio.draw(gl);
                gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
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

            // The background is a plain coloured quad, so it is drawn with texturing off.
            gl.glDisable(GL10.GL_TEXTURE_2D);
            background.draw(gl);
            gl.glEnable(GL10.GL_TEXTURE_2D);

            // The device menu overlay goes under the left drawer, panels and toggles, and its
            // screen part is drawn over them.
            if (mode == modeGame)
                deviceMenu.drawOverlay(gl);

            app.leftDrawer.drawNormal(gl);
            leftRadio.draw(gl);
            rightRadio.draw(gl);
            gameToggle.draw(gl);
            steerToggle.draw(gl);

            if (mode == modeGame)
                deviceMenu.drawScreen(gl);
            else if (mode == modeSteer)
                controlsMenu.draw(gl);

            app.leftDrawer.drawAlt(gl);

            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }
    }

    @Override
    public void onTick(long sTime) {
        touchX = app.touchHandler.getTouchX();
        touchY = app.touchHandler.getTouchY();
        touchDown = app.touchHandler.isPressed();

        // A tab switches only when the other tab's toggle reports a hit; the same tick then passes
        // the touch on to the newly active menu.
        if (mode == modeSteer) {
            if (gameToggle.contains(touchX, touchY, touchDown)) {
                steerToggle.setActive(false);
                gameToggle.setActive(true);
                mode = modeGame;
                applyMode();
            }
        } else if (mode == modeGame) {
            if (steerToggle.contains(touchX, touchY, touchDown)) {
                steerToggle.setActive(true);
                gameToggle.setActive(false);
                mode = modeSteer;
                applyMode();
            }
        }

        if (mode == modeGame) {
            if (deviceMenu.onTouch(touchX, touchY, touchDown)) {
                // Settings are saved on each change a menu reports, not once on leaving.
                Settings2.INSTANCE.save();
                app.touchHandler.setPressed(false);
                app.gameThread.pendingAction = -1;
            }
        } else if (mode == modeSteer) {
            if (controlsMenu.onTouch(touchX, touchY, touchDown)) {
                Settings2.INSTANCE.save();
                app.touchHandler.setPressed(false);
                app.gameThread.pendingAction = -1;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the active tab's menu handles back itself; in that case the press
        // is cleared and settings are saved.
        boolean res = false;

        if (mode == modeGame && deviceMenu.onBack()) {
            res = true;
        } else if (mode == modeSteer && controlsMenu.handleBack()) {
            res = true;
        }

        if (res) {
            app.touchHandler.setPressed(false);
            Settings2.INSTANCE.save();
        }

        return res;
    }
}
