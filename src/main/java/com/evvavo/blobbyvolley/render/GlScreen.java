/*
 * Base for textured OpenGL scenes that have a loading phase. onPush and onSurfaceCreated restart
 * TexManager loading and clear loaded. drawFrame then runs one loadStep per frame while drawing
 * the loader, and on the finishing step it calls onResume, which runs onReady, resets touch and
 * sets loaded. From then on drawFrame draws the subclass content with the left drawer's alt layer
 * on top, and onTick runs updateLogic.
 */
package com.evvavo.blobbyvolley.render;

import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.game.TexManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GlScreen extends Scene {

    /**
     * Read once in the constructor. The override runs before the subclass's own field
     * initializers, so it must not rely on subclass instance fields.
     */
    private final String[] textureNames;

    public GlScreen(GameView app) {
        super(app);
        textureNames = getTextureNames();
    }

    /**
     * Used to retrieve the list of textures that should be loaded from the TexManager
     * @return the array of texture names to load.
     */
    protected abstract String[] getTextureNames();

    /**
     * Used to draw the content of the screen. We are guarenteed that all textures have been loaded.
     */
    protected abstract void drawContent(GL10 gl);

    /**
     * Updates the logic of the scene. Called on every tick once the scene is loaded.
     */
    protected abstract void updateLogic();

    @Override
    public void onPush(int index) {
        super.onPush(index);
        TexManager.INSTANCE.startLoading(textureNames);
        loaded = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new surface restarts loading, so the loader is shown again until loadStep finishes.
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
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glViewport(0, 0, app.getWidth(), app.getHeight());

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Scenes draw in a fixed 800 by 600 space with the origin at the bottom left, stretched
        // over the real viewport size.
        gl.glOrthof(0, 800f, 0, 600f, 1f, -1f);
        gl.glShadeModel(GL10.GL_SMOOTH);

        gl.glEnable(GL10.GL_BLEND);
        // This blend mode expects colors that are already multiplied by alpha.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // 0x10000 is 1.0 in 16.16 fixed point, so the draw color starts as opaque white.
        gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
    }

    @Override
    public final void drawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        if (!loaded) {
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            boolean finish = TexManager.INSTANCE.loadStep(gl, this);
            if (finish) {
                // onResume sets loaded, so content is drawn from the next frame on.
                this.onResume();
            }

            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            TexManager.INSTANCE.draw(gl);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        } else {

            drawContent(gl);

            // Drawn after drawContent, so the drawer sits above the scene.
            gl.glEnable(GL10.GL_TEXTURE_2D);
            app.leftDrawer.drawAlt(gl);
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }
    }

    @Override
    public final void onTick(long now) {
        // Ticks that arrive before loading finishes are dropped.
        if (loaded) {
            updateLogic();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onReady();
        app.touchHandler.reset();
        loaded = true;
    }

    @Override
    public void onStop() {
        /* no-op */
    }
}
