/*
 * Drives a player from three on-screen buttons. update() passes the slide area's touch to the two
 * arrow buttons and sends the player 100 left or right of its position.vx. It then passes the jump
 * area's touch to the jump button and sets the player's jumpPressed through clampJumpPosition.
 * show() must run before update(), because it creates both touch areas, places the buttons for the
 * side chosen in Settings2 and registers the areas with the touch controller; hide() unregisters
 * them. Every public method except clampJumpPosition locks the panel, so a layout change never
 * interleaves with an update or a draw.
 */
package com.evvavo.blobbyvolley.controls;

import com.evvavo.blobbyvolley.game.Player;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.TouchController;
import com.evvavo.blobbyvolley.render.GameScene;
import com.evvavo.blobbyvolley.ui.Button;

import javax.microedition.khronos.opengles.GL10;

/**
 * Control panel with two arrow buttons for steering and a jump button.
 */
public class JumpPanel extends ControlBase {

	/**
	 * Copied from Settings2.INSTANCE.jumpSet on each show(), so a changed setting takes effect
	 * only when the panel is shown again.
	 */
	float viewHeight;
	/**
	 * 500 while the jump button is held and 600 otherwise; clampJumpPosition compares it against
	 * the threshold.
	 */
	float jumpLimit;

	/**
	 * Null until show() runs, so calling update() before show() throws.
	 */
	TouchArea slideArea;
	TouchArea jumpArea;

	private float buttonY = 75;
	Button jumpButton;

	Button arrowLeftButton;
	Button arrowRightButton;

	// X offset used to place the arrow buttons
	private float arrowX = 196;

	private float clampY;

	private final float tolerance = 60f;

	public JumpPanel(TouchController touch, GameScene scene) {
		super(touch, scene);

		// Button takes width, height, x, y and depth: 240 wide, buttonY (75) high, at y 600 - 75 =
		// 525, so its bottom edge sits at 600. show() moves it again.
		jumpButton = new Button("jumpbt", 240, buttonY, 30, 600 - buttonY,
				0.089f);
		// With a Y margin of 150, touches from y 375 down to 750 count for a button at 525 that is
		// 75 high; there is no horizontal slack.
		jumpButton.setTouchMargin(0, 150);
		arrowLeftButton = new Button("arrowbtl", arrowX, buttonY, 30,
				600 - buttonY, 0.089f);
		arrowLeftButton.setTouchMargin(0, 150);
		arrowRightButton = new Button("arrowbtr", arrowX, buttonY, 30,
				600 - buttonY, 0.089f);
		arrowRightButton.setTouchMargin(0, 150);
	}

	@Override
	public void update(Player controlled) {
		synchronized (this) {

			if (this.scene.finished || this.scene.overlay.shown) {
				// game is over or paused, do nothing
			} else {

				// -- Steering via arrow buttons --
				arrowLeftButton.handleTouch(slideArea.getTouchX(),
						slideArea.getTouchY(), slideArea.isPressed());
				// Both arrows read the same slide-area pointer, so only one finger steers.
				arrowRightButton.handleTouch(slideArea.getTouchX(),
						slideArea.getTouchY(), slideArea.isPressed());

				if (slideArea.isPressed()
						&& arrowLeftButton.contains(slideArea.getTouchX(),
								slideArea.getTouchY())) {
					// Move left
					controlled.moveTo(controlled.position.vx - 100);
					// Forcing armed means that a finger which slid onto the arrow after touching
					// down elsewhere (which handleTouch does not arm) gets the down frame on the
					// next handleTouch.
					arrowLeftButton.armed = true;
					arrowLeftButton.pressed = true;
				} else if (slideArea.isPressed()
						&& arrowRightButton.contains(slideArea.getTouchX(),
								slideArea.getTouchY())) {
					// Move right
					controlled.moveTo(controlled.position.vx + 100);
					arrowRightButton.armed = true;
					arrowRightButton.pressed = true;
				} else {
					// With no arrow held, the player is sent to its own position.vx.
					controlled.moveTo(controlled.position.vx);
				}

				// -- Jumping via the jump button --
				jumpButton.handleTouch(jumpArea.getTouchX(),
						jumpArea.getTouchY(), jumpArea.isPressed());

				// Example: viewHeight 500 gives clampY 100 and a threshold of 501. A held jump
				// (500) jumps; otherwise (600) it does not.
				if (jumpArea.isPressed()
						&& jumpButton.contains(jumpArea.getTouchX(),
								jumpArea.getTouchY())) {
					jumpLimit = 500;
					offsetY = 100;
					jumpButton.armed = true;
					jumpButton.pressed = true;
				} else {
					jumpLimit = 600;
				}

				clampJumpPosition(controlled);
			}
		}
	}

	/**
	 * Sets jumpPressed from jumpLimit, and only while the jump area holds a pointer.
	 */
	public void clampJumpPosition(Player controlled) {
		// Example: viewHeight 400 gives clampY 200 and a threshold of 402, so even a held jump
		// (500) sets jumpPressed false. A held jump passes only once viewHeight reaches about 499.
		// With viewHeight 600 the threshold is 600, so touching the jump area outside the button
		// (600) also sets it true.
		if (jumpArea.isPressed()) {
			clampY = 600 - viewHeight;
			if (jumpLimit > (600 - clampY * 0.99f)) {
				controlled.jumpPressed = false;
			} else {
				controlled.jumpPressed = true;
			}
		} else {
			controlled.jumpPressed = false;
		}
	}

	@Override
	public void show() {
		synchronized (this) {
			this.viewHeight = Settings2.INSTANCE.jumpSet;

			// The old areas are removed from the controller before they are replaced, so repeated
			// show() calls do not leave earlier areas registered.
			if (jumpArea != null) {
				touch.removeListener(jumpArea);
			}
			if (slideArea != null) {
				touch.removeListener(slideArea);
			}

			// Steering from the side puts the slide zone at x 0 to 460, with arrows at 0 and 196,
			// and the jump zone on the right, 240 wide from 560. Otherwise the slide zone is x 340
			// to 800, the arrows are at 408 and 604, and the jump zone is x 0 to 240.
			if (Settings2.INSTANCE.steerFromSide) {
				// Steer zones on left, jump zone on right
				slideArea = new TouchArea("slideL", 0, 0, 460, 600);
				jumpArea = new TouchArea("jumpL", 800 - jumpButton.width, 0,
						jumpButton.width, 600);
				jumpButton.setPosition(600, 600 - buttonY);
				arrowLeftButton.setPosition(0, 600 - buttonY);
				arrowRightButton.setPosition(arrowX, 600 - buttonY);
			} else {
				slideArea = new TouchArea("slideL", 340, 0, 460, 600);
				jumpArea = new TouchArea("jumpL", 0, 0, jumpButton.width, 600);
				jumpButton.setPosition(-40, 600 - buttonY);
				arrowLeftButton.setPosition(800 - arrowX * 2, 600 - buttonY);
				arrowRightButton.setPosition(800 - arrowX, 600 - buttonY);
			}

			touch.addListener(slideArea);
			touch.addListener(jumpArea);
		}
	}

	@Override
	public void hide() {
		synchronized (this) {
			if (slideArea != null) {
				touch.removeListener(slideArea);
			}
			if (jumpArea != null) {
				touch.removeListener(jumpArea);
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		synchronized (this) {
			// Texturing is switched on only around the three buttons and switched off again
			// afterwards.
			gl.glEnable(GL10.GL_TEXTURE_2D);
			jumpButton.draw(gl);
			arrowLeftButton.draw(gl);
			arrowRightButton.draw(gl);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}
}
