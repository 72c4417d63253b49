/*
 * Tracks the ball's center position and velocity and turns them into drawing state: each update
 * derives a spin from horizontal speed, places the 64-pixel ball and shine quads around the
 * center, and positions a ground shadow and an off-screen marker. Rendering is split between draw,
 * which paints the rotated ball and its shine, and drawShadowAndIndicator, which callers invoke
 * separately. update and draw both lock the instance while touching the ball and shine quads, so a
 * frame never shows the two at different positions. Per-side flags record whether each player's
 * side is enabled.
 */
package com.evvavo.blobbyvolley.game;

import com.evvavo.blobbyvolley.ui.ScreenElement;
import com.evvavo.blobbyvolley.ui.TexturedQuad;

import javax.microedition.khronos.opengles.GL10;

public class Ball extends ScreenElement {

    public TexturedQuad ball;
	
    //the shininess of the ball, drawn on top of ball
    public TexturedQuad ballShine;
	
    //shadow on the ground, offset to fake 3D
    private TexturedQuad shadow;
	
    //marker shown while the ball is above the visible area
    public TexturedQuad indicator = null;

    //the ball's velocity
    public Vector2 velocity;

    //the ball's position
    public Vector2 position;
	
    /**
     * When true, the marker's threshold moves from the top edge (y 0) to limitY for the stretch of
     * court chosen by limitX; see update.
     */
    private boolean limited = false;

    //whether the indicator is drawn
    private boolean indicatorVisible = false;

    /**
     * Set only through setRunning and read through isRunning.
     */
    private boolean active;

    //current rotation angle of the ball
    private float rotation = 0.0f;

    //the rotation factor for the ball
    public float spinSpeed = 1.0f;

    //the cached screen coordinates of the ball's top corner for drawing
    protected float screenX;

    //and the other one
    protected float screenY;


    /**
     * Set per player by setSideEnabled: side 0 maps to leftActive and side 1 to rightActive.
     */
    public boolean rightActive;
    public boolean leftActive;


    private float limitX;
    private float limitY;

    public Ball(GameView gm) {
        super(gm);
        velocity = new Vector2(0, 0);
        position = new Vector2(0, 0);
        // Ball and shine differ only slightly in depth (0.39 and 0.389) and share the same
        // position; the shadow uses 0.4 and the marker 0.9.
        ball = new TexturedQuad(64, 64, 0, 0, 0.39f, TexManager.INSTANCE.getTexture("ball01"));
        ballShine = new TexturedQuad(64, 64, 0, 0, 0.389f, TexManager.INSTANCE.getTexture("ball01_s"));
        shadow = new TexturedQuad(64, 25, 0, 0, 0.4f, TexManager.INSTANCE.getTexture("ball_shadow"));
        indicator = new TexturedQuad(32, 32, 0, 0, 0.9f, TexManager.INSTANCE.getTexture("indicator"));
    }

   
    /**
     * Any side value other than 0 or 1 is ignored.
     */
    public void setSideEnabled(Player p, boolean enable) {
        if (p.side == 0) {
            leftActive = enable;
        } else if (p.side == 1) {
            rightActive = enable;
        }
    }

    public boolean isSideEnabled(Player p) {
        if (p.side == 0) {
            return leftActive;
        } else if (p.side == 1) {
            return rightActive;
        }
        // Sides other than 0 and 1 report disabled.
        return false;
    }

    public void update() {
        if (velocity.vx == 0) {
            spinSpeed = 0;
        } else {
            // Spin opposes horizontal motion: vx 1.9 gives spinSpeed -2, so rotation drops by 2
            // degrees per update.
            spinSpeed = -velocity.vx / 0.95f;
        }
        // Java's remainder keeps the sign, so rotation stays between -360 and 360 in either spin
        // direction.
        rotation = (rotation + spinSpeed) % 360;
        // Subtracting half the 64-pixel size turns the center into the quad's top-left corner.
        screenX = position.vx - 32;
        screenY = position.vy - 32;

        super.setPosition(screenX, screenY);
        synchronized(this) {
            ball.setPosition(screenX, screenY);
            ballShine.setPosition(screenX, screenY);
        }
		//faked 3D
        shadow.setPosition(screenX + (400 - screenY) / 5, 470 - (400 - screenY) / 10);

        // The branches mirror each other: without leftSide the limit zone is x up to limitX + 16,
        // with it x from 800 - limitX upward.
        if (!Settings2.INSTANCE.leftSide) {
            if (limited && position.vx <= limitX + 16) {
                // screenX + 16 centers the 32-pixel marker over the 64-pixel ball; it shows only
                // while the ball's center is above limitY.
                indicator.setPosition(screenX + 16, limitY);
                if (position.vy < limitY) {
                    indicatorVisible = true;
                } else {
                    indicatorVisible = false;
                }
            } else {
                // Outside the zone the marker sits on the top edge and appears only once the
                // ball's center is above y 0.
                indicator.setPosition(screenX + 16, 0);
                if (position.vy < 0) {
                    indicatorVisible = true;
                } else {
                    indicatorVisible = false;
                }
            }
        } else {
            if (limited && position.vx >= 800 - limitX) {
                indicator.setPosition(screenX + 16, limitY);
                if (position.vy < limitY) {
                    indicatorVisible = true;
                } else {
                    indicatorVisible = false;
                }
            } else {
                indicator.setPosition(screenX + 16, 0);
                if (position.vy < 0) {
                    indicatorVisible = true;
                } else {
                    indicatorVisible = false;
                }
            }
        }
    }

	 @Override
	 public void draw(GL10 gl) {
        // Same lock as update, so positions cannot change between drawing the rotated ball and the
        // unrotated shine.
        synchronized(this) {   
                ball.drawRotated(gl, rotation);
                ballShine.draw(gl);
        }
        
    }


    /**
     * Drawn without the lock; the marker appears only if the last update found the ball above its
     * threshold.
     */
    public void drawShadowAndIndicator(GL10 gl) {
        shadow.draw(gl);
        if (indicatorVisible) {
            indicator.draw(gl);
        }
    }
    
    
        /**
         * Stopping zeroes spin and rotation so the ball shows unrotated; resuming scales spinSpeed
         * to a fifth, but the next update recomputes it from velocity, so that lasts at most one
         * update.
         */
        public void setRunning(boolean running) {
        active = running;
        if (!running) {
            spinSpeed = 0;
            rotation = 0;
        } else {
            spinSpeed *= 0.2f;
        }
    }

    public boolean isRunning() {
        return active;
    }

}
