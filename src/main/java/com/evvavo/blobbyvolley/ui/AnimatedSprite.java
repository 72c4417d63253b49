/*
 * Cycles a textured quad through eight rotation steps. advance counts ticks and, every third call,
 * steps frame and sets frameOffset to frame times 45; draw passes that offset to the quad's
 * drawRotated. Both methods lock the instance, so a draw never sees a half-updated offset.
 */
package com.evvavo.blobbyvolley.ui;

import javax.microedition.khronos.opengles.GL10;

public class AnimatedSprite {

    float x;
    float y;
    float width;
    float height;
    float depth;

    private TexturedQuad sprite;

    int tick = 0;

    int frame = 0;
    int frameStep = 45;
    int ticksPerFrame = 3;

    int frameOffset = 0;

    public AnimatedSprite (float width, float height, float x, float y, float depth, Texture texture) {
        this.sprite = new TexturedQuad(width, height, x, y, depth, texture);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    public void advance () {
        synchronized(this) {
            tick++;

            // Example: with ticksPerFrame 3, frame 7 wraps to 0 on the 24th tick, so offsets run
            // 0, 45, up to 315.
            if (tick == ticksPerFrame) {
                tick = 0;
                frame++;
                if (frame == 8) {
                    frame = 0;
                }
                frameOffset = frame * frameStep;
            }
        }
    }

    public void draw (GL10 gl) {
        synchronized (this) {
            sprite.drawRotated(gl, frameOffset);
        }
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        sprite.setPosition(x, y);
    }
}
