/*
 * Checkbox made of a Button for the unchecked box, a texture drawn when checked, and a LabelButton
 * 35 units to the right. handleTouch() toggles checked when either the box reports a release or
 * the label's onTouch returns true. The box button still handles touches while checked.
 */
package com.evvavo.blobbyvolley.ui;

import com.evvavo.blobbyvolley.font.TextManager;
import com.evvavo.blobbyvolley.game.TexManager;

import javax.microedition.khronos.opengles.GL10;

public class Checkbox {
	Button uncheckedButton;
	LabelButton label;
	boolean checked;
	TexturedQuad checkedFrame;

	public Checkbox(TextManager textManager, String text, float x, float y, boolean alternate) {
		label = new LabelButton(textManager, text, x + 35, y, (short) -1, alternate);
		// The 30-high box is centred in the font height: fontHeight 40 puts it at y + 5.
		uncheckedButton = new Button("checkbox", 30, 30, x, y
				+ (textManager.fontHeight-30) / 2, 0.08f);
		checkedFrame = new TexturedQuad(30, 30, x, y + (textManager.fontHeight-30) / 2, 0.08f,
				TexManager.INSTANCE.getTexture("checkbox_idle"));

	}

	public void setChecked(boolean check) {
		checked = check;
	}

	public boolean isChecked() {
		return checked;
	}

	/** Moves nothing: the label is fitted into the width less the 35 the box takes. */
	public void setWidth(float width) {
		label.fitToWidth(width - 35);
	}

	public void draw(GL10 gl) {
		synchronized (this) {
			if (checked) {
				checkedFrame.draw(gl);
			} else {
				uncheckedButton.draw(gl);
			}
		}
	}

	public boolean handleTouch(float x, float y, boolean pressed) {
		synchronized (this) {
			boolean buttonPress = false;
			// The else-if skips the label when the box fired; the label's onTouch is called below
			// in that case.
			if (uncheckedButton.handleTouch(x, y, pressed)) {
				buttonPress = true;
			} else if (label.onTouch(x, y, pressed)) {
				buttonPress = true;
			}
			if (buttonPress) {
				label.onTouch(x, y, pressed);
				if (checked) {
					checked = false;
				} else {
					checked = true;
				}
				return true;
			}
			return false;
		}
	}

	public void hideLabel() {

		label.hide();
	}

	public void showLabel() {
		label.show();

	}

}
