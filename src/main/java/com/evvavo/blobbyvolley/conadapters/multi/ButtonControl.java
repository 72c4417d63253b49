/*
 * Touch input with left and right arrow buttons and a jump button. activate reads the settings,
 * swaps in two new TouchAreas registered with the TouchController and lays the buttons out on one
 * side or the other. Each tick, update then feeds those areas to the buttons and passes a slide
 * target and a jump flag to setTarget. deactivate unregisters the areas, and update does nothing
 * until activate has created both of them.
 */
package com.evvavo.blobbyvolley.conadapters.multi;

import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.TouchController;
import com.evvavo.blobbyvolley.controls.TouchArea;
import com.evvavo.blobbyvolley.render.MultiplayerScene;
import com.evvavo.blobbyvolley.ui.Button;

import javax.microedition.khronos.opengles.GL10;

public class ButtonControl extends InputController {

	private final float buttonSize = 60f;
	private float buttonY = 75f;
	private float arrowX = 196f;

	private TouchArea slideArea;
	private TouchArea jumpArea;

	private Button arrowLeft;
	private Button arrowRight;
	private Button jumpButton;

	float jumpBound;
	float slideOffset;
	private float limit;

	private TouchController input;

	public ButtonControl(TouchController input) {
		this.input = input;

		jumpButton = new Button("jumpbt", 240f, buttonY, 30f, 600f - buttonY, 0.089f);
		jumpButton.setTouchMargin(0f, 150f);
		arrowLeft = new Button("arrowbtl", arrowX, buttonY, 30f, 600f - buttonY, 0.089f);
		arrowLeft.setTouchMargin(0f, 150f);
		arrowRight = new Button("arrowbtr", arrowX, buttonY, 30f, 600f - buttonY, 0.089f);
		arrowRight.setTouchMargin(0f, 150f);
	}

	@Override
	protected void update() {
		float posX = 0f;
		boolean slide = false;
		boolean jump = false;

		// Both areas stay null until the first activate.
		if (slideArea != null && jumpArea != null) {
			arrowLeft.handleTouch(slideArea.getTouchX(), slideArea.getTouchY(), slideArea
					.isPressed());
			arrowRight.handleTouch(slideArea.getTouchX(), slideArea.getTouchY(), slideArea
					.isPressed());

			// The left arrow asks for position 0, which setTarget clamps to 10, and the right
			// arrow asks for 400, which it clamps to 355. The left arrow is checked first, so it
			// wins if both contain the touch.
			if (slideArea.isPressed() && arrowLeft.contains(slideArea.getTouchX(), slideArea.getTouchY())) {
				slide = true;
			} else if (slideArea.isPressed() && arrowRight.contains(slideArea.getTouchX(), slideArea.getTouchY())) {
				slide = true;
				posX = 400f;
			}

			jumpButton.handleTouch(jumpArea.getTouchX(), jumpArea.getTouchY(), jumpArea.isPressed());
			if (jumpArea.isPressed() && jumpButton.contains(jumpArea.getTouchX(), jumpArea.getTouchY())) {
				// jumpBound is 500 while the jump button itself is held and 600 otherwise.
				jumpBound = 500f;
				jumpButton.armed = true;
				jumpButton.pressed = true;
			} else {
				jumpBound = 600f;
			}
			if (jumpArea.isPressed()) {
				limit = (600f - slideOffset);
				// Jump is true when jumpBound <= 6 + 0.99 * slideOffset. For example, slideOffset
				// 500 gives a threshold of 501, so holding the button (500) jumps and a touch
				// elsewhere in the column (600) does not.
				if (jumpBound > (600f - (limit * 0.99f))) {
					jump = false;
				} else {
					jump = true;
				}
			}
			// When jumpArea is not pressed, jump stays false.
			setTarget(posX, slide, jump);
		}
	}

	@Override
	public boolean isButtonMode() {
		// Returning false lets tick apply its position snap when sliding switches off.
		return false;
	}

	@Override
	public void attach(MultiplayerScene context) {

	}

	@Override
	public void draw(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		jumpButton.draw(gl);
		arrowLeft.draw(gl);
		arrowRight.draw(gl);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	@Override
	protected void activate() {
		synchronized (this) {
			// slideOffset is read again on every activate, so changed settings take effect on
			// re-activation.
			slideOffset = Settings2.INSTANCE.jumpSet;

			// Removing the old areas first stops repeated activate calls from leaving stale
			// listeners registered.
			if (jumpArea != null) {
				input.removeListener(jumpArea);
			}
			if (slideArea != null) {
				input.removeListener(slideArea);
			}

			// With steerFromSide, the slide area covers x 0..460 and the jump column sits at the
			// right edge. Otherwise the slide area starts at x 340 and the jump column sits at the
			// left edge.
			if (Settings2.INSTANCE.steerFromSide) {
				slideArea = new TouchArea("slideL", 0f, 0f, 460f, 600f);
				jumpArea = new TouchArea("jumpL", 800f - jumpButton.width, 0f, jumpButton.width, 600f);

				jumpButton.setPosition(600f, 600f - buttonY);
				arrowLeft.setPosition(0f, 600f - buttonY);
				arrowRight.setPosition(arrowX, 600f - buttonY);
			} else {
				slideArea = new TouchArea("slideL", 340f, 0f, 460f, 600f);
				jumpArea = new TouchArea("jumpL", 0f, 0f, jumpButton.width, 600f);

				jumpButton.setPosition(-40f, 600f - buttonY);
				arrowLeft.setPosition(800f - (arrowX * 2), 600f - buttonY);
				arrowRight.setPosition(800f - arrowX, 600f - buttonY);
			}
			input.addListener(slideArea);
			input.addListener(jumpArea);
		}
	}

	@Override
	protected void deactivate() {
		synchronized (this) {
			if (slideArea != null) {
				input.removeListener(slideArea);
			}
			if (jumpArea != null) {
				input.removeListener(jumpArea);
			}
		}
	}
}
