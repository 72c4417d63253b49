/*
 * Gives every screen a set of lifecycle, surface and per-tick hooks plus shared state: the owning
 * GameView, the finished and loaded flags, and a vibrate flag. Only onSurfaceChanged, onPush and
 * onPause do anything by default, and getString looks up resource text through the activity.
 */
package com.evvavo.blobbyvolley.render;

import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.TexManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base class for a game screen.
 */
public class Scene {

    public final GameView app;

    public boolean finished, loaded;
    protected boolean vibrate;

    public Scene(GameView master) {
        this.app = master;
        this.loaded = false;
        // The vibrate setting is read once at construction, so later changes do not reach scenes
        // that already exist.
        this.vibrate = Settings2.INSTANCE.vibrate;
    }

    public void drawFrame(GL10 gl) {
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Settings2.INSTANCE.surfaceWidth = width;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    public String getString(int resID) {
        return app.activity.getString(resID);
    }

    protected void initSprites() {
    }

    public void onTick(long sTime) {
    }

    public void onPush(int index) {
        initSprites();
    }

    public void onResume() {
    }

    public void onEnter() {
    }

    public void onStop() {
    }

    public void onReady() {
    }

    public void onPause() {
        TexManager.INSTANCE.reset();
    }

    public void onHide() {
    }

    public boolean onBackPressed() {
        // By default a scene accepts the back press.
        return true;
    }

    public void onLeave() {
    }

    public void onDestroy() {
    }
}
