/*
 * Makes a text label tappable. The label's text is placed at an anchor, and a padded hit rectangle
 * is derived from its measured width and line height. onTouch runs a press-release cycle that
 * reports a click only when a press that began inside the rectangle is released inside it. show
 * and hide only call register and unregister on the label; hit testing does not depend on either.
 */
package com.evvavo.blobbyvolley.ui;

import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.font.TextManager;

public class LabelButton {
    float x;

    float y;

    short align;

    boolean clicked;

    TextBlock label;

    float width;
    float height;
    private int padding = 10;

    boolean wasDown;
    boolean armed;

    public LabelButton (TextManager renderContext, String string, float x, float y, short align, float scale, boolean alternate) {
        this.x = x;
        this.y = y;
        this.align = align;
        this.label = new TextBlock(renderContext, string.length() + 6, align, scale, alternate);

        this.label.appendString(string);

        setPosition(x, y);

        wasDown = false;
        armed = false;

        width = label.textWidth + padding * 2;
        height = label.lineHeight + padding * 2;
    }

    public LabelButton (TextManager renderContext, String string, float x, float y, short align, boolean alternate) {
        this.x = x;
        this.y = y;
        this.align = align;
        this.label = new TextBlock(renderContext, string.length() + 6, align, alternate);

        this.label.appendString(string);

        setPosition(x, y);

        wasDown = false;
        armed = false;

        width = label.textWidth + padding * 2;
        height = label.lineHeight + padding * 2;
    }

    /**
     * Changing the text changes its measured width, so the hit size is recomputed here. x is not
     * recomputed, so a centred or right-aligned button keeps its old left edge until setPosition
     * runs again.
     */
    public void fitToWidth(float maxWidth) {
        this.label.fitToWidth(maxWidth);

        width = label.textWidth + padding * 2;
        height = label.lineHeight + padding * 2;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;

        label.setOrigin(x, y);

        // align 1 puts the text's right end at x, and 0 centres the text on x; any other value
        // leaves x as the left edge. Example: text width 120, align 0 and x 400 give a left edge
        // of 340, then 330 after the padding.
        if(align == 1) {
            this.x = x - label.textWidth;
        } else if (align == 0) {
            this.x = x - label.textWidth / 2.0f;
        }

        width = label.textWidth + padding * 2;
        height = label.getLineHeight() + padding * 2;

        // Moving the corner out by the padding on both axes, while width and height each grow by
        // twice the padding, leaves a 10-unit margin around the text.
        this.x -= padding;
        this.y -= padding;
    }

    public boolean containsPoint(float x, float y) {
        // The boundary at this.y is excluded and this.y + height is included; both x edges are
        // included.
        if (x >= this.x &&  x <= this.x + width && y > this.y && y <= this.y + height) {
            return true;
        } else {
            return false;
        }
    }

    public boolean onTouch(float x, float y, boolean down) {
        // A press arms the button only if the previous event was not already a press, because
        // wasDown is set on any press, inside or out. So sliding a held finger onto the button
        // does not arm it. clicked mirrors armed during the press.
        if (down) {
            if (containsPoint(x, y)) {
                if (!wasDown) {
                    armed = true;
                    clicked = true;
                }
            }
            wasDown = true;
            return false;
        } else {
            // Any release clears all three flags, so the next press starts a fresh cycle. true is
            // returned only when the release lands inside after an armed press.
            if (containsPoint(x, y) && armed) {
                clicked = false;
                armed = false;
                wasDown = false;
                return true;
            } else {
                clicked = false;
                armed = false;
                wasDown = false;
                return false;
            }
        }
    }

    public void show () {
        this.label.register();
    }

    public void hide() {
        this.label.unregister();
    }

    /** Sets the letter spacing; the main menu tightens its labels with 0.2. */
    public void setSpacing(float spacing) {
        this.label.setSpacing(spacing);
    }

    public float getTextWidth() {
        return this.label.textWidth;
    }
}
