package com.evvavo.blobbyvolley.controls;

import com.evvavo.blobbyvolley.game.Player;
import com.evvavo.blobbyvolley.game.SeaBackground;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.TouchController;
import com.evvavo.blobbyvolley.render.GameScene;

import javax.microedition.khronos.opengles.GL10;

/**
 * Touch panel that moves the player to the touch position and displays a bar
 * that the player can swipe up to aim the jump.
 */
public class SlidePanel extends ControlBase {

	float viewHeight;

	float slideRange;

	SeaBackground slideSprite = new SeaBackground();

	public SlidePanel(TouchController touch, GameScene scene) {
		super(touch, scene);
	}

	@Override
	public void update(Player controlled) {
		synchronized (this) {

			if (this.scene.finished || this.scene.overlay.shown) {
				// game is over or paused, do nothing
			} else {
				setOffsetX(touch.getTouchX());
				setOffsetY(touch.getTouchY());
				// A negative X counts as no touch position, so the player keeps its current
				// target.
				if (this.offsetX < 0) {
					this.offsetX = controlled.targetX;
				}
				// Negative Y is clamped to 0 before it reaches the jump threshold and the bar
				// level.
				if (this.offsetY < 0) {
					this.offsetY = 0;
				}

				controlled.moveTo(this.offsetX);

				clampToSlide(controlled);

			}
		}
	}

	@Override
	public void show() {
		synchronized (this) {
			// The jump setting is read only here, so a changed setting takes effect at the next
			// show().
			this.viewHeight = Settings2.INSTANCE.jumpSet;

			slideSprite.updateLevel();
		}
	}

	@Override
	public void draw(GL10 gl) {
		synchronized (this) {
			slideSprite.draw(gl);
		}
	}

	public void clampToSlide(Player controlled) {

		if (touch.isPressed()) {

			// A jump needs Y <= 600 - 0.99 * (600 - viewHeight). For example, viewHeight 200 gives
			// slideRange 400 and a threshold of 204.
			slideRange = 600 - viewHeight;

			if (offsetY > (600 - slideRange * 0.99f)) {
				controlled.jumpPressed = false;

			} else {

				controlled.jumpPressed = true;
			}
			slideSprite.setLevel(offsetY, viewHeight);

		} else {

			// With no press the bar is set back to 600 and the jump stops.
			slideSprite.setLevel(600, viewHeight);
			controlled.jumpPressed = false;
		}
	}

}
