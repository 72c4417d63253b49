/*
 * Forwards the GL thread's surface-created, surface-changed and draw callbacks to whichever Scene
 * the GameView currently reports, skipping them when there is none. It also copies the display
 * density captured at construction into Settings2.screenDpi each time the surface is created or
 * resized.
 */
package com.evvavo.blobbyvolley.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import com.evvavo.blobbyvolley.render.Scene;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DensityRenderer implements GLSurfaceView.Renderer
{
	public GameView game;
	DisplayMetrics metrics;
    
    public DensityRenderer(GameView game, Context ctx) {
		try
		{
		this.game = game;
		metrics = ctx.getResources().getDisplayMetrics();
		}
		catch (Throwable e)
		{
			metrics = null;
		}
	}
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
    	if (game.currentScreen() != null)
    		game.currentScreen().onSurfaceCreated(gl, config);
        // Settings2.load sets screenDpi to -1, so it holds a real density only after the first
        // surface callback here.
        Settings2.INSTANCE.screenDpi = metrics.densityDpi;
    }
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Scene s = game.currentScreen();
        if (s != null) s.onSurfaceChanged(gl, width, height);
        Settings2.INSTANCE.screenDpi = metrics.densityDpi;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		Scene s = game.currentScreen();
        if (s != null) s.drawFrame(gl);
	}
}
