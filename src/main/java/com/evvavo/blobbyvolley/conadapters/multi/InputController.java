/*
 * Base for input schemes that turn touch or sensor state into a player target. Subclasses work out
 * a target in update and report it through setTarget. tick, which acts only while enabled, runs
 * update and calls the callback only when the position, jump or slide flag differs from what it
 * last reported. enable and disable run activate and deactivate once per state change.
 */
package com.evvavo.blobbyvolley.conadapters.multi;

import com.evvavo.blobbyvolley.game.GameLogic;
import com.evvavo.blobbyvolley.render.MultiplayerScene;

import javax.microedition.khronos.opengles.GL10;

public abstract class InputController {

	public static final float screenTop = GameLogic.LEFT_WALL_X;
	public static final float halfHeight = (GameLogic.RIGHT_WALL_X - GameLogic.LEFT_WALL_X) / 2f;

	/**
	 * Starts at -1 like targetPosition, so position alone does not fire the first tick.
	 */
	private float appliedPosition = -1f;
	private boolean appliedJumping = false;

	private boolean appliedSliding = false;

	private float targetPosition = -1f;
	private boolean targetJumping = false;
	private boolean targetSliding = false;

	private boolean active = false;

	private InputCallback callback;

	public InputController() {
		setCallback(null);
	}

	public void setCallback(InputCallback callback) {
		// Storing NONE instead of null lets tick call the callback without checks.
		if (callback == null) {
			this.callback = InputCallback.NONE;
		} else {
			this.callback = callback;
		}
	}

	public final void tick() {
		if (active) {
			update();
			if (appliedPosition != targetPosition || appliedJumping != targetJumping || appliedSliding != targetSliding) {
				appliedPosition = targetPosition;
				appliedJumping = targetJumping;
				float callbackPosition = targetPosition;
				boolean callbackSliding = targetSliding;
				// When targetSliding turns off outside button mode, this one call reports the
				// callback's own position folded into 10..355, with sliding true. For example, 500
				// becomes 65, and 420 folds to -15 and clamps to 10.
				if (appliedSliding != targetSliding && (!targetSliding && !isButtonMode())) {
					float current = callback.getPosition();
					if (current > 400f) {
						current -= 435f;
					}
					if (current > 355f) {
						current = 355f;
					}
					if (current < 10f) {
						current = 10f;
					}
					callbackPosition = current;
					callbackSliding = true;
				}
				// This assignment comes after the check above, which needs the old sliding value.
				appliedSliding = targetSliding;
				callback.onInput(callbackPosition, callbackSliding, targetJumping);
			}
		}
	}

	/**
	 * The position is clamped to 10..355 and stored only while sliding. When not sliding, the
	 * previous target position is kept, so a -1 sent on release is ignored.
	 */
	protected final void setTarget(float position, boolean sliding, boolean jumping) {
		if (sliding) {
			if (position > 355f) {
				position = 355f;
			}
			if (position < 10f) {
				position = 10f;
			}
			targetPosition = position;
		}
		targetJumping = jumping;
		targetSliding = sliding;
	}

	protected abstract void update();

	public void enable() {
		if (!active) {
			active = true;
			activate();
		}
	}

	public void disable() {
		if (active) {
			active = false;
			deactivate();
		}
	}

	protected abstract void activate();

	protected abstract void deactivate();

	public abstract void attach(MultiplayerScene context);

	public abstract void draw(GL10 gl);

	public abstract boolean isButtonMode();

	public interface InputCallback {

		public static final InputCallback NONE = new InputCallback() {
			public void onInput(float x, boolean sliding, boolean jumping) {
			}

			@Override
			public float getPosition() {
				return 0f;
			}
		};

		public void onInput(float x, boolean sliding, boolean jumping);

		public float getPosition();
	}
}
