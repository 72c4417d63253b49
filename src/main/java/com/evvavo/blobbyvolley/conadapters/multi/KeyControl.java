/*
 * Touch scheme with a slide strip and a jump button. The x of a touch in the strip becomes the
 * slide target, and with jumpOverSlide a touch high enough in the strip also jumps. activate reads
 * the jump height, works out the jump line top, creates and registers the touch areas and places
 * the slider. update reads the areas each tick, sets the slider level and calls setTarget.
 */
package com.evvavo.blobbyvolley.conadapters.multi;

import com.evvavo.blobbyvolley.game.SeaBackground;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.TouchController;
import com.evvavo.blobbyvolley.controls.TouchArea;
import com.evvavo.blobbyvolley.render.MultiplayerScene;
import com.evvavo.blobbyvolley.ui.Button;

import javax.microedition.khronos.opengles.GL10;

public class KeyControl extends InputController {

	private final float buttonSize = 60f;
	private float buttonY = 75f;
	private float jumpY = 0f;
	float top;

	private SeaBackground slider = new SeaBackground();

	private TouchArea slideArea;
	private TouchArea jumpArea;
	private Button jumpButton = new Button("jumpbt", 240f, buttonY, 30f, 600f - buttonY, 0.089f);
	private TouchController input;

	public KeyControl(TouchController input) {
		jumpButton.setTouchMargin(0f, 150f);
		this.input = input;
	}

	@Override
	protected void update() {
		float touchX, touchY;
		touchX = touchY = 0f;
		boolean slide = false;
		boolean jump = false;

		if (slideArea != null && jumpArea != null) {

			if (slideArea.isPressed()) {
				touchX = slideArea.getTouchX();
				if (Settings2.INSTANCE.jumpOverSlide) {
					touchY = slideArea.getTouchY();
				} else {
					// Without jumpOverSlide, the touch counts as being at the bottom edge.
					touchY = 600f;
				}
				if (touchY < 0) {
					touchY = 0;
				}
				if (!Settings2.INSTANCE.steerFromSide) {
					// slide area sits on the right side, shift the touch back
					touchX -= 435f;
					if (touchX < 0) {
						touchX = 0;
					}
				}
				// Because top is 600 minus jumpSet, a strip touch jumps when touchY <= jumpSet.
				// For example, jumpSet 100 gives top 500, so only touches at y 100 or less jump.
				jump = touchY <= 600f - top;
				slider.setLevel(touchY, jumpY);
				slide = true;
			} else {
				touchY = 600f;
				slider.setLevel(touchY, jumpY);
				slide = false;
				// -1 marks release, and setTarget ignores the position while not sliding.
				touchX = -1f;
			}

			jumpButton.handleTouch(jumpArea.getTouchX(), jumpArea.getTouchY(), jumpArea.isPressed());
			if (jumpArea.isPressed() && jumpButton.contains(jumpArea.getTouchX(), jumpArea.getTouchY())) {
				jumpButton.armed = true;
				jumpButton.pressed = true;
				// The jump button raises the slider to the top level and forces a jump whatever
				// the strip reports.
				slider.setLevel(top, jumpY);
				jump = true;
			}

			setTarget(touchX, slide, jump);
		}
	}

	@Override
	public boolean isButtonMode() {
		// Button mode makes tick skip the position snap when sliding switches off.
		return true;
	}

	@Override
	public void attach(MultiplayerScene context) {

	}

	@Override
	public void draw(GL10 gl) {
		slider.draw(gl);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		jumpButton.draw(gl);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	@Override
	public void activate() {
		// Removes any areas registered by an earlier activate before new ones are made.
		deactivate();

		jumpY = Settings2.INSTANCE.jumpSet;
		top = 600f - jumpY;

		if (Settings2.INSTANCE.steerFromSide) {
			slideArea = new TouchArea("slideL", 0f, 0f, 460f, 600f);
			jumpArea = new TouchArea("jumpL", 800f - jumpButton.width, 0f, jumpButton.width, 600f);
			jumpButton.setPosition(600f, 600f - buttonY);
			// The slider region is on the same side as the slide strip.
			slider.setRegion(0f, 395f);
		} else {
			slideArea = new TouchArea("slideL", 340f, 0f, 460f, 600f);
			jumpArea = new TouchArea("jumpL", 0f, 0f, jumpButton.width, 600f);
			jumpButton.setPosition(-40f, 600f - buttonY);
			slider.setRegion(405f, 395f);
		}

		input.addListener(slideArea);
		input.addListener(jumpArea);
	}

	@Override
	public void deactivate() {
		input.removeListener(slideArea);
		input.removeListener(jumpArea);
	}
}
