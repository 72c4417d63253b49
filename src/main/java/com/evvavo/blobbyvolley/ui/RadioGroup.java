/*
 * Holds up to capacity radio options in insertion order. The first option added starts selected,
 * and select moves the flag. onTouch offers each event only to unselected options; when one
 * reports a tap, it selects that option and returns its index, and otherwise it returns -1.
 * Options reach the shared TextManager through the public renderContext field.
 */
package com.evvavo.blobbyvolley.ui;

import com.evvavo.blobbyvolley.font.TextManager;
import com.evvavo.blobbyvolley.render.Scene;

import javax.microedition.khronos.opengles.GL10;

public class RadioGroup {
    String tag = "RadioGroup";

    public TextManager renderContext;

    int capacity;
    int selectedIndex = 0;
    int count = 0;
    RadioButton[] buttons;

    int index;

    Scene screen;

    public RadioGroup(int capacity, TextManager textureContext) {
        this.renderContext = textureContext;
        this.capacity = capacity;
        buttons = new RadioButton[capacity];
    }

    public void addButton (Scene screen, String text, float x, float y, boolean alternate) {
        this.screen = screen;
        // Once count reaches capacity, further options are dropped without notice, although the
        // screen is still stored.
        if (count != capacity) {
            RadioButton item = new RadioButton(this, text, x, y, alternate);
            if (count == 0) {
                item.setSelected(true);
            }
            buttons[count] = item;
            count++;
        }
    }

    public void select(int index) {
        // Only indices below count are applied. The old flag is cleared before the new one is set,
        // so selecting the current index again leaves it selected.
        if (index < count) {
            buttons[selectedIndex].setSelected(false);
            buttons[index].setSelected(true);
            selectedIndex = index;
        }
    }

    public void draw (GL10 gl) {
        synchronized (this) {
            for(index = 0; index < count; index++) {
                buttons[index].draw(gl);
            }
        }
    }

    public int onTouch (float x, float y, boolean down) {
        synchronized(this) {
            for(index = 0; index < count; index++) {
                // Selected options are skipped, so touching the current choice returns -1 and
                // changes nothing.
                if (!buttons[index].selected) {
                    if (buttons[index].onTouch(x, y, down)) {
                        select(index);
                        return index;
                    }
                }
            }

            return -1;
        }
    }

    public void showAll() {
        synchronized (this) {
            for(index = 0; index < count; index++) {
                buttons[index].show();
            }
        }
    }

    public void hideAll() {
        synchronized (this) {
            for(index = 0; index < count; index++) {
                buttons[index].hide();
            }
        }
    }

    /**
     * index must be below count; slots from count upward hold no button.
     */
    public void setButtonWidth(int index, float width) {
        buttons[index].setWidth(width);
    }

}
