/*
 * Steers a player by finger position on a slide strip and lets it jump either by raising that
 * finger above a threshold or with a separate jump button. update() turns the slide touch into a
 * moveTo target, checking the player's side and the Settings2 side flags, then sets jumpLimit from
 * the jump button. clampJumpPosition decides jumpPressed and sets the level of the sea sprite.
 * show() reads jumpSet, builds and registers the two touch areas for the chosen layout and places
 * the button and sprite region; it must run before update(). hide() unregisters the areas.
 */
package com.evvavo.blobbyvolley.controls;

import com.evvavo.blobbyvolley.game.Player;
import com.evvavo.blobbyvolley.game.SeaBackground;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.TouchController;
import com.evvavo.blobbyvolley.render.GameScene;
import com.evvavo.blobbyvolley.ui.Button;

import javax.microedition.khronos.opengles.GL10;

public class SideSlidePanel extends ControlBase {

	/**
	 * Copied from Settings2.INSTANCE.jumpSet in show(). It sets the jump threshold and is passed
	 * to the sprite with each level.
	 */
	private float viewHeight;

	/**
	 * 500 while the jump button is held and 600 otherwise; it is used only when the slide area is
	 * not pressed.
	 */
	float jumpLimit;

	TouchArea slideArea;
	TouchArea jumpArea;
	
	private float buttonY = 75;

	/**
	 * Drawn under the jump button. It gets the Y that was compared against the threshold, or 600
	 * when nothing is pressed.
	 */
	SeaBackground sprite = new SeaBackground();
	Button jumpButton;
	
	private float clampY;

	private final float tolerance = 60f;

	public SideSlidePanel(TouchController touch, GameScene scene) {
		super(touch, scene);

		jumpButton = new Button("jumpbt", 240, buttonY, 30, 600-buttonY, 0.089f);
		jumpButton.setTouchMargin(0, 150);
	}

	@Override
	public void update(Player controlled) {
		synchronized (this) {

			if (this.scene.finished || this.scene.overlay.shown) {
				// game is over or paused, do nothing
			} else {
				// TouchArea keeps its last X after a release, and starts at -1 before any touch.
				this.offsetX = slideArea.getTouchX();
				// Without jumpOverSlide, Y is pinned to 600. That only passes the jump threshold
				// when viewHeight is 600 or more.
				if(Settings2.INSTANCE.jumpOverSlide){
					this.offsetY = slideArea.getTouchY();
				} else {
					this.offsetY = 600;
				}
				
				// Y starts at -1 before the slide area is first touched; it is clamped to 0 here.
				if (this.offsetY < 0) {
					this.offsetY = 0;
				}
				
				// When the two flags agree, the raw X is used. Side 0 moves only for X below 460
				// and side 1 only for X above 340, so X 500 leaves a side-0 player where it is.
				// With no touch, the player is re-sent to its own targetX.
				if (Settings2.INSTANCE.steerFromSide==Settings2.INSTANCE.leftSide) {
					if (!slideArea.isPressed()) {
						this.offsetX = controlled.targetX;
					}
					if (this.offsetX < 460 && controlled.side==0) {
						controlled.moveTo(this.offsetX);
					} else if (this.offsetX > 340 && controlled.side==1) {
						controlled.moveTo(this.offsetX);
					}
				} else if (Settings2.INSTANCE.leftSide){
					if (!slideArea.isPressed()) {
						this.offsetX = controlled.targetX;
					} else {
						this.offsetX -= 400;
						if (this.offsetX < 460 && controlled.side==0) {
							controlled.moveTo(this.offsetX);
						} else if (this.offsetX > 340 && controlled.side==1) {
							controlled.moveTo(this.offsetX);
						}
					}
				} else {
					// This branch tests for X below 0 rather than isPressed. Since TouchArea keeps
					// the last X after a release, that last X plus 400 goes on driving moveTo. For
					// example, a touch at 100 becomes 500, which moves a side-1 player.
					if (this.offsetX < 0) {
						this.offsetX = controlled.targetX;
					} else {
						this.offsetX += 400;
						if (this.offsetX < 460 && controlled.side==0) {
							controlled.moveTo(this.offsetX);
						} else if (this.offsetX > 340 && controlled.side==1) {
							controlled.moveTo(this.offsetX);
						}
					}
				}
				
				
				jumpButton.handleTouch(jumpArea.getTouchX(), jumpArea.getTouchY(), jumpArea.isPressed());
				
				if (jumpArea.isPressed() && jumpButton.contains(jumpArea.getTouchX(), jumpArea.getTouchY())) {
					// 500 passes the threshold only when viewHeight is about 499 or more.
					jumpLimit=500;
					// If the slide area is also held, clampJumpPosition tests offsetY first. This
					// 100 then decides both the jump and the bar level.
					this.offsetY=100;
					jumpButton.armed = true;
					jumpButton.pressed = true;
				} else {
					jumpLimit=600;
				}
				

				clampJumpPosition(controlled);

			}
		}
	}

	/**
	 * Priority is the slide area, then the jump area, then neither. Both use the threshold 600 -
	 * 0.99 * (600 - viewHeight). Example: viewHeight 300 gives clampY 300 and a threshold of 303.
	 * A slide at Y 250 sets jumpPressed true; one at Y 400 sets it false.
	 */
	public void clampJumpPosition(Player controlled) {
		if (slideArea.isPressed()) {
			clampY = 600 - viewHeight;
			if (this.offsetY > (600 - clampY * 0.99f)) {
				controlled.jumpPressed = false;

			} else {
				controlled.jumpPressed = true;
			}
			sprite.setLevel(this.offsetY, viewHeight);
		} else if (jumpArea.isPressed()) {
			clampY = 600 - viewHeight;
			if (jumpLimit > (600 - clampY * 0.99f)) {
				controlled.jumpPressed = false;
			} else {
				controlled.jumpPressed = true;
			}
			// The sprite level follows jumpLimit, so it shows 500 while the button is held and 600
			// otherwise.
			sprite.setLevel(jumpLimit, viewHeight);
		} else {
			// With no touch, the level is reset to 600 and the jump is released.
			sprite.setLevel(600, viewHeight);
			controlled.jumpPressed = false;
		}
	}

	@Override
	public void show() {
		synchronized (this) {
			this.viewHeight = Settings2.INSTANCE.jumpSet;
			
			if (this.jumpArea != null) {
				this.touch.removeListener(jumpArea);
			}
			if (this.slideArea != null) {
				this.touch.removeListener(slideArea);
			}
			
			
			// The two layouts are mirror images. The slide strip is x 0 to 460 or x 340 to 800,
			// and the jump strip is 240 wide on the opposite edge.
			if (Settings2.INSTANCE.steerFromSide) {
				this.slideArea = new TouchArea("slideL", 0, 0, 460, 600);
				this.jumpArea = new TouchArea("jumpL", 800-jumpButton.width, 0, jumpButton.width, 600);
				jumpButton.setPosition(600, 600 - buttonY);
				sprite.setRegion(0, 395);
			} else {
				this.slideArea = new TouchArea("slideL", 340, 0, 460, 600);
				this.jumpArea = new TouchArea("jumpL", 0, 0, jumpButton.width, 600);
				jumpButton.setPosition(-40, 600 - buttonY);
				sprite.setRegion(405, 395);
			}
			
			this.touch.addListener(slideArea);
			this.touch.addListener(jumpArea);
		}
	}
	
	@Override
	public void hide() {
		synchronized (this) {
			if (this.slideArea != null) {
				this.touch.removeListener(slideArea);
			}
			if (this.jumpArea != null) {
				this.touch.removeListener(jumpArea);
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		// The sprite is drawn before texturing is enabled; only the jump button is drawn with
		// GL_TEXTURE_2D on.
		sprite.draw(gl);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		jumpButton.draw(gl);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

}
