/*
 * A horizontal slider drawn as two textured quads of the same size: the down texture forms the
 * track, and the up texture is drawn over it. updateValue maps a held touch's x to a fraction of
 * the width, and setValue sets the value directly. Both pass the value to upSprite.setScale.
 */
package com.evvavo.blobbyvolley.ui;

import com.evvavo.blobbyvolley.game.TexManager;

import javax.microedition.khronos.opengles.GL10;

public class SliderControl {
    String texturePrefix;

    TexturedQuad upSprite;
    TexturedQuad downSprite;
    float x;
    float y;
    float width;
    float height;
    boolean dragging;
    boolean pressed;
    TexturedQuad activeSprite;

    float value;

    public SliderControl(String texturePrefix, float width, float height, float x, float y, float depth) {
        this.texturePrefix = texturePrefix;

        // The up quad sits 0.001 less in depth than the down quad and is also drawn after it.
        upSprite = new TexturedQuad(width, height, x, y, depth - 0.001f, TexManager.INSTANCE.getTexture(texturePrefix + "_up"));
        downSprite = new TexturedQuad(width, height, x, y, depth, TexManager.INSTANCE.getTexture(texturePrefix + "_down"));

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        activeSprite = upSprite;
        dragging = false;
        pressed = false;
        value = 1.0f;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        upSprite.setPosition(x, y);
        downSprite.setPosition(x, y);
    }

    public boolean containsPoint(float x, float y) {
        // The hit area extends 20 units past each end and 10 units above and below, so a touch
        // slightly off the bar still counts.
        if (x >= this.x - 20 && x <= this.x + width + 20 && y > this.y - 10 && y <= this.y + height + 10) {
            return true;
        } else {
            return false;
        }
    }

    public float updateValue(float x, float y, boolean down) {
        // The touch y is shifted by 12 before the hit test. Example: x at this.x plus a quarter of
        // the width gives 0.25, and touches within the 20-unit margins past either end clamp to 0
        // or 1.
        if (down & containsPoint(x, y - 12.0f)) {
            value = (x - this.x) / width;
            if (value < 0.0f) {
                value = 0.0f;
            }
            if (value > 1.0f) {
                value = 1.0f;
            }
            upSprite.setScale(value);
        }
        return value;
    }

    public void draw(GL10 gl) {
        downSprite.draw(gl);
        upSprite.draw(gl);
    }

    /**
     * Unlike updateValue, this does not clamp the value.
     */
    public void setValue(float value) {
        this.value = value;
        upSprite.setScale(this.value);
    }
}
