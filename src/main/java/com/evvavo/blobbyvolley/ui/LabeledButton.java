/*
 * Textured button with a text label. It uses the same arm-on-press, fire-on-release state machine
 * as Button, but without a touch margin. The label is a TextBlock whose origin is recomputed from
 * the button's bounds and the label alignment whenever the button moves. showLabel() and
 * hideLabel() register or unregister the TextBlock.
 */
package com.evvavo.blobbyvolley.ui;

import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.font.TextManager;
import com.evvavo.blobbyvolley.game.TexManager;

import javax.microedition.khronos.opengles.GL10;

public class LabeledButton {

	private float touchMargin=7;
	String textureName;
	TexturedQuad upFrame, downFrame;
	boolean pressed;
	public float posX, posY, width, height;

	TexturedQuad currentFrame;
	boolean wasDown;
	boolean armed;

	public TextBlock label;

	public LabeledButton(TextManager textManager, String label,
			String textureName, float width, float height, float px, float py,
			float depth) {
		this.textureName = textureName;
		upFrame = new TexturedQuad(width, height, px, py, depth,
				TexManager.INSTANCE.getTexture(textureName + "_up"));
		downFrame = new TexturedQuad(width, height, px, py, depth,
				TexManager.INSTANCE.getTexture(textureName + "_down"));
		this.posX = px;
		this.posY = py;
		this.width = width;
		this.height = height;

		currentFrame = upFrame;
		wasDown = false;
		armed = false;

		this.label = new TextBlock(textManager, label.length() + 9, (short) 0,
				true);
		this.label.appendString(label);

		// The initial origin is the horizontal centre, vertically centred on one line: height 60
		// with lineHeight 30 gives py + 15.
		this.label.setOrigin(px + width / 2,
				py + (height - this.label.lineHeight) / 2);
	}

	public LabeledButton(TextManager textManager, String label,
			String textureName, float width, float height, float px, float py,
			float depth, float spacing) {
		this(textManager, label, textureName, width, height, px, py, depth);

		this.label.setSpacing(spacing);
	}

	public void setPosition(float px, float py) {
		posX = px;
		posY = py;
		upFrame.setPosition(px, py);
		downFrame.setPosition(px, py);

		// alignment: -1 left, 1 right, 0 centered
		if (label.alignment == -1) {
			label.setOrigin(posX + 25, posY + (height - label.lineHeight) / 2);
		} else if (label.alignment == 1) {
			label.setOrigin(posX + width - 15, posY + (height - label.lineHeight) / 2);
		} else if (label.alignment == 0) {
			label.setOrigin(posX + width / 2, posY + (height - label.lineHeight) / 2);
		}
	}

	public void setAlignment(short align) {
		label.setAlignment(align);
		// Re-running setPosition at the same spot moves the label origin to match the new
		// alignment.
		setPosition(posX, posY);
	}

	public boolean contains(float touchX, float touchY) {
		// X is half-open, [posX, posX + width); Y is open at the top, (posY, posY + height].
		return touchX >= posX && touchX < posX + width && touchY > posY
				&& touchY <= posY + height;
	}

	public boolean handleTouch(float touchX, float touchY, boolean down) {
		boolean released = false;
		if (down) {
			if (contains(touchX, touchY)) {
				if (!wasDown) {
					armed = true;
					currentFrame = downFrame;
					pressed = true;
				}
				if (armed) {
					currentFrame = downFrame;
				}
			} else {

				currentFrame = upFrame;
			}
			wasDown = true;

		} else {
			if (wasDown) {
				if (contains(touchX, touchY) && armed) {
					released = true;
				}
				pressed = false;
				armed = false;
				wasDown = false;
				currentFrame = upFrame;
			}
		}
		return released;
	}

	public void draw(GL10 gl) {
		currentFrame.draw(gl);
	}

	public void showLabel() {
		label.register();
	}

	public void hideLabel() {
		label.unregister();
	}

}
