package com.evvavo.blobbyvolley;

import android.content.Context;

/**
 * The game's GL surface: Android's GLSurfaceView, whose Renderer also gets a().
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

	public GLSurfaceView(Context context) {
		super(context);
	}

	public interface Renderer extends android.opengl.GLSurfaceView.Renderer {
		void a();
	}
}
