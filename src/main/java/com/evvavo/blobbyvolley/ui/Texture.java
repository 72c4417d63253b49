/*
 * Describes a raw image resource and uploads it to OpenGL ES on request. loadTexture picks the
 * alternate resource when highRes is asked for and an alternate was given. It decodes the image to
 * a bitmap, creates a GL texture with linear filtering and either repeat or clamp wrapping, and
 * records the new id. getGlId returns -1 until the first load. Both methods hold the instance
 * lock, so a reader waits for a load that is in progress.
 */
package com.evvavo.blobbyvolley.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class Texture {
    boolean repeat;

    private int resId;
    /**
     * -1 means there is no alternate, and the two-argument constructor keeps this default.
     */
    private int alternateResId = -1;
    private int glId;

    public Texture (int resId, int alternateResId, boolean repeat) {
        this.resId = resId;
        this.alternateResId = alternateResId;
        this.repeat = repeat;
        glId = -1;
    }

    public Texture (int resId, boolean repeat) {
        this.resId = resId;
        this.repeat = repeat;
        glId = -1;
    }

    public int loadTexture (GL10 gl, Context context, boolean highRes) {
        synchronized(this) {
        InputStream is;
        int[] textures = new int[1];

        // Example: highRes true with alternateResId -1 still loads resId.
        if(highRes && alternateResId != -1) {
            is = context.getResources().openRawResource(alternateResId);
        } else {
            is = context.getResources().openRawResource(resId);
        }

        Bitmap bitmap;

        try {
            bitmap = BitmapFactory.decodeStream(is);

        } finally {
            // The stream is closed whether or not decoding throws. A failure to close is ignored,
            // because by then the bitmap is decoded or the decode error is already propagating.
            try {
                is.close();
            } catch(IOException e) {
                // Ignore.
            }
        }

        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        if (repeat) {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        } else {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        }

        // Sets the texture environment, which is texture unit state rather than part of this
        // texture, to GL_REPLACE, so texels replace the fragment color instead of being tinted by
        // it.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);

        // Uploads the bitmap as mip level 0 with no border. After the upload its pixels are no
        // longer needed, so the bitmap is recycled.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        bitmap.recycle();

        // Each call generates a new GL texture name, and glId holds the most recent one.
        glId = textures[0];

        return textures[0];
        }
    }

    public int getGlId() {
        synchronized(this) {
            return glId;
        }
    }
}
