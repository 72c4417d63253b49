/*
 * Sensor-driven input: while active, it is registered as a sensor listener. onTouch turns the y
 * reading into a slide toward one side and, in steering mode 3, the x reading into a jump request.
 * update combines these with the TouchController's pressed state, sets the slider level and calls
 * setTarget. activate and deactivate reset the request state and register or unregister the
 * listener.
 */
package com.evvavo.blobbyvolley.conadapters.multi;

import com.evvavo.blobbyvolley.game.SeaBackground;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.TouchController;
import com.evvavo.blobbyvolley.game.TouchListener;
import com.evvavo.blobbyvolley.render.MultiplayerScene;

import javax.microedition.khronos.opengles.GL10;

@SuppressWarnings("unused")
public class TouchControl extends InputController implements TouchListener {

	private MultiplayerScene context;
	private TouchController input;
	private SeaBackground slider;
	private boolean jumpRequested = false;
	private boolean slideRequested = false;
	private float targetX = 0f;

	private float dragThreshold;
	private float swipeThreshold;
	float limit;

	public TouchControl(MultiplayerScene context, TouchController input) {
		this.context = context;
		this.input = input;

		slider = new SeaBackground();
	}

	@Override
	protected void update() {
		float posX = targetX;
		boolean jump = jumpRequested;
		boolean slide = slideRequested;
		// Any press on the touch controller also triggers a jump.
		if (input.isPressed()) {
			jump = true;
		}
		if (jump) {
			// The slider sits at level 100 while jumping and 600 otherwise.
			slider.setLevel(100f, limit);
		} else {
			slider.setLevel(600f, limit);
		}
		setTarget(posX, slide, jump);
	}

	@Override
	public boolean isButtonMode() {
		return false;
	}

	@Override
	public void attach(MultiplayerScene context) {

	}

	@Override
	public void draw(GL10 gl) {
		slider.draw(gl);
	}

	@Override
	protected void activate() {
		jumpRequested = false;
		slideRequested = false;
		targetX = 0f;
		context.app.activity.addSensorListener(this);

		// The jump height is read on each activate.
		limit = Settings2.INSTANCE.jumpSet;
		slider.updateLevel();

		dragThreshold = Settings2.INSTANCE.accelMove;
		swipeThreshold = Settings2.INSTANCE.accelTilt;
		if (Settings2.INSTANCE.steerFromSide) {
			slider.setRegion(0f, 395f);
		} else {
			slider.setRegion(405f, 395f);
		}
	}

	@Override
	protected void deactivate() {
		context.app.activity.removeSensorListener(this);

		jumpRequested = false;
		slideRequested = false;
		targetX = 0f;
		input.reset();
	}

	@Override
	public void onTouch(float x, float y, float z) {
		// Readings beyond the threshold slide left (0, clamped to 10) or right (400, clamped to
		// 355). Inside the dead zone, sliding stops. For example, with a threshold of 2, y -3
		// slides left.
		if (y < -dragThreshold) {
			targetX = 0f;
			slideRequested = true;
		} else if (y > dragThreshold) {
			targetX = 400f;
			slideRequested = true;
		} else {
			targetX = -1f;
			slideRequested = false;
		}

		if (Settings2.INSTANCE.steering == 3) {
			// Jumps while the x reading stays within the threshold. Other steering modes leave
			// jumpRequested unchanged.
			if (Math.abs(x) < swipeThreshold) {
				jumpRequested = true;
			} else {
				jumpRequested = false;
			}
		}
	}
}
