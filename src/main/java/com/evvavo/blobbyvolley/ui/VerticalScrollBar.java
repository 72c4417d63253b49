/*
 * A vertical scroll bar built from textured quads: a background strip, up and down end caps, and a
 * square thumb whose y position defines its 0 to 1 value. setValue places the thumb from a value,
 * and onTouch drags it to a touch. getValue converts the thumb's y back into a fraction of travel,
 * which is the distance the thumb can move inside the padded track. All sizes scale from a 64-unit
 * reference width.
 */
package com.evvavo.blobbyvolley.ui;

import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.render.Scene;

import javax.microedition.khronos.opengles.GL10;

public class VerticalScrollBar {
    float travel = 1.0f;
    String thumbTexture;

    String upTexture;
    String downTexture;

    float thumbHeight;
    float handleY;

    float sizeUnit = 32.0f;

    float referenceSize = 64.0f;
    float buttonBaseSize = 16.0f;
    float padding = 4.5f;

    float basePadding = 4.5f;
    float scaledPadding;

    float originX;
    float originY;
    float width;
    float height;

    TexturedQuad upButton;
    TexturedQuad downButton;
    TexturedQuad thumb;
    TexturedQuad topButton;
    TexturedQuad background;
    boolean dragging;
    boolean armed;

    float value;

    public VerticalScrollBar (String prefix, float width, float height, float x, float y, float depth) {
        thumbTexture = prefix + "_bt";

        upTexture = prefix + "_up";
        downTexture = prefix + "_down";

        // This equals width, so the thumb is square. For example, width 32 gives thumbHeight 32,
        // end caps 8 high and padding 2.25.
        thumbHeight = referenceSize * (width / referenceSize);

        padding = basePadding * width / referenceSize;
        scaledPadding = padding;

        // The caps sit 0.01 less in depth than the thumb, and the background sits 0.02 more.
        upButton = new TexturedQuad(width, buttonBaseSize * width / referenceSize, x, y, depth - 0.01f, TexManager.INSTANCE.getTexture(upTexture));
        downButton = new TexturedQuad(width, buttonBaseSize * width / referenceSize, x, y + height - buttonBaseSize * width / referenceSize, depth - 0.01f, TexManager.INSTANCE.getTexture(downTexture));
        thumb = new TexturedQuad(width, thumbHeight, x, y + padding, depth, TexManager.INSTANCE.getTexture(thumbTexture));

        originX = x;
        originY = y;
        this.width = width;
        this.height = height;
        topButton = upButton;
        dragging = false;
        armed = false;
        value = 1.0f;

        background = new TexturedQuad(width, height, x, y, depth + 0.02f, TexManager.INSTANCE.getTexture("slidebg"));

        // The free vertical distance for the thumb. For example, height 200 with width 32 gives
        // 200 - 4.5 - 32 = 163.5.
        travel = height - scaledPadding * 2 - thumbHeight;

        // Starts with the thumb at the top, at value 0, which replaces the 1.0 set above.
        setValue(0.0f);
    }

    public void resizeBackground (Scene scene) {
        // Sets the vertical texture coordinate to the bar's height scaled by the surface height
        // over 600, divided by 16. For example, height 300 on a 1200-pixel surface gives 600 / 16
        // = 37.5.
        background.setTexCoords(1.0f, ((height * scene.app.getHeight()) / 600.0f) / 16.0f);
    }

    public boolean containsPoint(float x, float y) {
        // Uses the same widened hit area as the slider: 20 units to each side and 10 above and
        // below.
        if (x >= originX - 20 && x <= originX + width + 20 && y > originY - 10 && y <= originY + height + 10) {
            return true;
        } else {
            return false;
        }
    }

    public float onTouch(float x, float y, boolean down) {
        // The thumb's top follows the touch y, clamped to between 0 and travel below the top
        // padding. For example, a touch 50 below originY with padding 2.25 gives offsetY 47.75.
        if (down & containsPoint(x, y)) {
            float offsetY = y - originY - scaledPadding;

            if (offsetY < 0.0f) {
                offsetY = 0.0f;
            }
            if (offsetY > travel) {
                offsetY = travel;
            }
            thumb.setPosition(originX, offsetY + (originY + scaledPadding));
        }

        // The value is recomputed from the thumb's position even when the touch missed.
        return getValue();
    }

    public void draw (GL10 gl) {
        background.draw(gl);
        thumb.draw(gl);
        downButton.draw(gl);
        upButton.draw(gl);
    }

    /**
     * Unlike draw, this draws the caps before the thumb, and the thumb can be left out.
     */
    public void drawWithThumb (GL10 gl, boolean showThumb) {
        background.draw(gl);
        upButton.draw(gl);
        downButton.draw(gl);
        if (showThumb) {
            this.thumb.draw(gl);
        }
    }

    public void setValue (float value) {
        synchronized(this) {
            if (value < 0.0f) {
                value = 0.0f;
            }
            if (value > 1.0f) {
                value = 1.0f;
            }

            // Example: value 0.5 with travel 163.5 places the thumb 81.75 below the top padding.
            handleY = originY + scaledPadding + travel * value;
            thumb.setPosition(originX, handleY);
            this.value = value;
        }
    }

    public float getValue () {
        // Inverts setValue's mapping, reading back from thumb.posY, and overwrites the stored
        // value with the result.
        value = (thumb.posY - (originY + scaledPadding)) / travel;

        return value;
    }
}
