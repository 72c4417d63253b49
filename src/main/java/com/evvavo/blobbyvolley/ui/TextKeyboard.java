/*
 * An on-screen keyboard for editing a short text. It has 26 letter keys in rows of nine, a shift
 * key, a backspace key, and cancel, save and clear label buttons. setText loads the starting text
 * and registers the labels for the current case. handleTouch returns a string only on cancel or
 * save and null otherwise. hide unregisters everything. The edited text lives in textLabel, while
 * the text field holds the string last loaded or saved. The loop counter i is a field shared by
 * all methods.
 */
package com.evvavo.blobbyvolley.ui;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.font.TextManager;
import com.evvavo.blobbyvolley.render.Scene;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TextKeyboard {

    float depth = 0.96f;
    private boolean shifted = false;

    /**
     * Top y of the first key row; the shift and backspace keys are placed relative to it.
     */
    float keysTop = 190.0f;


    float quadVertices[] = new float[]{
            0.0f, 0.0f, 0.965f, 800.0f, 0.0f, 0.965f, 0.0f, 536.0f, 0.965f, 800.0f, 536.0f, 0.965f
    };

    TextBlock[] lowerLabels = new TextBlock[26];
    TextBlock[] upperLabels = new TextBlock[26];

    Button[] buttons = new Button[26];
    Button shiftKey;
    TextBlock shiftLabel;
    Button backspaceKey;
    TextBlock backspaceLabel;
    LabelButton cancelButton;
    LabelButton saveButton;
    LabelButton clearButton;
    int i;

    TextBlock textLabel;

    private FloatBuffer vertexBuffer;

    String text;

    public TextKeyboard (Scene scene, TextManager textManager) {
        // Cancel is anchored at x 780 with right alignment, save is centred at 400 and clear is
        // left-aligned at 20, all on the row at y 540.
        cancelButton = new LabelButton(scene.app.leftDrawer, scene.getString(R.string.cancel), 780, 540, (short) 1, true);
        saveButton = new LabelButton(scene.app.leftDrawer, scene.getString(R.string.save), 400, 540, (short) 0, true);
        clearButton = new LabelButton(scene.app.leftDrawer, scene.getString(R.string.clear), 20, 540, (short) -1, true);
        for(i = 0; i < 26; i++) {
            // Key i goes in column i % 9 and row i / 9, with an 84-unit horizontal and 80-unit
            // vertical pitch. For example, i 10 lands in column 1, row 1, at (106, 270).
            buttons[i] = new Button("keyb", 75, 64, 22 + (i%9)*84, keysTop + (i/9) * 80, depth);
            lowerLabels[i] = new TextBlock(textManager, 1, (short) 0, false);
            // Byte i + 97 is the ASCII lowercase letter for index i, from 'a' at 0 to 'z' at 25;
            // the upper set uses i + 65 for 'A' to 'Z'.
            lowerLabels[i].appendByte((byte)(i+97));
            // Captions are centred horizontally on the key and lowered by half the key height left
            // over after the font height.
            lowerLabels[i].setOrigin(buttons[i].posX + buttons[i].width / 2, buttons[i].posY + (buttons[i].height - textManager.fontHeight) / 2);
            upperLabels[i] = new TextBlock(textManager, 1, (short) 0, false);
            upperLabels[i].appendByte((byte)(i+65));
            upperLabels[i].setOrigin(buttons[i].posX + buttons[i].width / 2, buttons[i].posY + (buttons[i].height - textManager.fontHeight) / 2);
        }
        shiftKey = new Button("keybf", 75, 64, 22, keysTop + 240, depth);
        shiftLabel = new TextBlock(textManager, 3, (short) 0, false);
        shiftLabel.appendBytes("Aa".getBytes());
        shiftLabel.setOrigin(shiftKey.posX + shiftKey.width / 2, shiftKey.posY + (shiftKey.height - textManager.fontHeight) / 2);
        // x 694 and y keysTop + 160 put backspace in the ninth column of the third row, which
        // holds only eight letters.
        backspaceKey = new Button("keybf", 75, 64, 694, keysTop + 160, depth);
        backspaceLabel = new TextBlock(textManager, 3, (short) 0, false);
        backspaceLabel.appendBytes("<".getBytes());
        backspaceLabel.setOrigin(backspaceKey.posX + backspaceKey.width / 2, backspaceKey.posY + (backspaceKey.height - textManager.fontHeight) / 2);
        textLabel = new TextBlock(textManager, 10, (short) -1, false);
        textLabel.setOrigin(20, 115);
        // Quad Vertex Buffer Initialization
        ByteBuffer vbb;
        vbb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(quadVertices);
        vertexBuffer.position(0);

        text = "";
    }

    public void drawIdle (GL10 gl) {
        synchronized(this) {
        }
    }

    public void draw (GL10 gl) {
        synchronized (this) {
            for(i = 0; i < 26; i++) {
                buttons[i].draw(gl);
            }
            shiftKey.draw(gl);
            backspaceKey.draw(gl);
        }
    }

    /**
     * Rebuilds the displayed text from the text field, which discards any unsaved edits in
     * textLabel.
     */
    public void updateLabel () {
        textLabel.truncate(0);
        textLabel.appendBytes(text.getBytes());
    }

    /**
     * The event goes to each control in turn. Cancel and save end the call early, and the letter
     * scan stops at the first key that reports a tap. Cancel returns the string last set or saved;
     * save returns the label's current text.
     */
    public String handleTouch (float x, float y, boolean down) {
        synchronized(this) {
            if (cancelButton.onTouch(x, y, down)) {
                return text;
            }
            // saveButton.onTouch runs before the length check, so its press state updates even
            // when the text is empty, but an empty text is never returned.
            if (saveButton.onTouch(x, y, down) && textLabel.length > 0) {
                text = textLabel.getText();
                return text;
            }
            if (clearButton.onTouch(x, y, down)) {
                // Clearing empties the label but not the text field, and hides save because there
                // is nothing left to save.
                textLabel.truncate(0);
                saveButton.hide();
            }
            i = 0;
            // Scans the keys until one reports a tap; i stays 26 when none does.
            while (i < 26 && !buttons[i].handleTouch(x, y, down)) {
                i++;
            }
            if (i != 26) {
                if (!shifted) {
                    textLabel.appendByte((byte) (i + 97));
                } else {
                    textLabel.appendByte((byte) (i + 65));
                }
                // A length of 1 right after an append means the text went from empty to non-empty,
                // so save becomes visible.
                if (textLabel.length == 1) {
                    saveButton.show();
                }
            }
            if (shiftKey.handleTouch(x, y, down)) {
                shifted = !shifted;
                // Toggling swaps which caption set is registered; both sets stay positioned on the
                // same keys.
                if (!shifted) {
                    for(i = 0; i < 26; i++) {
                        upperLabels[i].unregister();
                        lowerLabels[i].register();
                    }
                } else {
                    for(i = 0; i < 26; i++) {
                        lowerLabels[i].unregister();
                        upperLabels[i].register();
                    }
                }
            }
            if(backspaceKey.handleTouch(x, y, down)) {
                // Removes the last character and hides save again once the text is empty.
                textLabel.truncate(textLabel.length - 1);
                if (textLabel.length == 0) {
                    saveButton.hide();
                }
            }
            return null;
        }
    }

    /**
     * Serves as the counterpart of hide. It registers the captions for the current case, the
     * edited text and the shift and backspace labels, and shows save only for non-empty text.
     */
    public void setText (String text) {
        if (!shifted) {
            for(i = 0; i < 26; i++) {
                lowerLabels[i].register();
            }
        } else {
            for(i = 0; i < 26; i++) {
                upperLabels[i].register();
            }
        }
        this.text = text;
        textLabel.truncate(0);
        textLabel.appendString(text);
        textLabel.register();
        shiftLabel.register();
        backspaceLabel.register();
        if (textLabel.length > 0) {
            saveButton.show();
        }
        cancelButton.show();
        clearButton.show();
    }

    /**
     * Unregisters both caption sets whatever the shift state is, so it works whichever set is
     * visible.
     */
    public void hide () {
        for(i = 0; i < 26; i++) {
            lowerLabels[i].unregister();
        }
        for(i = 0; i < 26; i++) {
            upperLabels[i].unregister();
        }
        textLabel.unregister();
        shiftLabel.unregister();
        backspaceLabel.unregister();
        saveButton.hide();
        cancelButton.hide();
        clearButton.hide();
    }
}
