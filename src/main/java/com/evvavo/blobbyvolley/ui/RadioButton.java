/*
 * Pairs an option label with an icon and a selected flag. draw shows a static TexturedQuad when
 * the option is selected and a Button otherwise. Once selected, the option ignores touches, so
 * only a caller of setSelected, such as its group, can clear it.
 */
package com.evvavo.blobbyvolley.ui;

import com.evvavo.blobbyvolley.game.TexManager;

import javax.microedition.khronos.opengles.GL10;

public class RadioButton {
    boolean selected;

    LabelButton label;

    RadioGroup group;

    TexturedQuad selectedIcon;
    Button unselectedIcon;

    RadioButton (RadioGroup group, String text, float x, float y, boolean alternate) {
        this.group = group;

        // The label starts 35 units right of x, past the 30-unit icon, and uses align -1, which
        // keeps x as its left edge. The icon is centred on the font height; for example, a font
        // height of 40 places it 5 below y.
        label = new LabelButton(group.renderContext, text, x + 35.0f, y, (short) -1, alternate);
        unselectedIcon = new Button("radiobt", 30.0f, 30.0f, x, y + (group.renderContext.fontHeight - 30.0f) / 2.0f, 0.08f);
        selectedIcon = new TexturedQuad(30.0f, 30.0f, x, y + (group.renderContext.fontHeight - 30.0f) / 2.0f, 0.08f, TexManager.INSTANCE.getTexture("radiobt_idle"));
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void draw(GL10 gl) {
        if (selected) {
            selectedIcon.draw(gl);
        } else {
            unselectedIcon.draw(gl);
        }
    }

    public boolean onTouch (float x, float y, boolean down) {
        synchronized(this) {
            if (!selected) {
                // The icon sees the touch first, and the label is consulted only when the icon
                // does not report a tap.
                if (unselectedIcon.handleTouch(x, y, down) || label.onTouch(x, y, down)) {
                    label.onTouch(x, y, down);
                    return true;
                }
            }
            return false;
        }
    }

    public void hide() {
        label.hide();
    }

    public void show() {
        label.show();
    }

    /** Moves nothing: the label is fitted into the width less the 35 the icon takes. */
    public void setWidth(float width) {
        label.fitToWidth(width - 35.0f);
    }
}
