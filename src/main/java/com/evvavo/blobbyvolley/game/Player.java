/*
 * Draws one player blob and keeps its movement and animation state. GameLogic advances position
 * and velocity through applyVelocity, while targetX, set through moveTo, is the x the player walks
 * toward. Each frame, updateSprites places the body, shadow and frame quads from the position, and
 * update(delta) picks and advances the animation. Two animations share the body frames: a
 * one-frame idle and a four-frame cycle used for both walking and jumping, swapped by
 * switchAnimation. An arrow marks the walk target while the player moves.
 */
package com.evvavo.blobbyvolley.game;

import com.evvavo.blobbyvolley.ui.Animation;
import com.evvavo.blobbyvolley.ui.ScreenElement;
import com.evvavo.blobbyvolley.ui.TexturedQuad;

import javax.microedition.khronos.opengles.GL10;

/**
  * Game player.
  */
public class Player extends ScreenElement {

    private int spriteIndex;
    public int score;
    public int hitCooldown;
    public int touchCount;
    private boolean serving;

    /**
     * side that this textured quad controls: 0=left; 1=right
     */
    public int side;
    public boolean jumpPressed = false;
    public boolean isMoving = false;
    public boolean hitThisFrame = false;
    /**
     * Delay given to every animation frame.
     */
    private int frameDelay = 39;
    public float targetX = 0;
    public boolean hitsReportedRemotely = false;
    /** Display arrow */
    private boolean showArrow = true;
    /**
     * Nine slots, but only 0 to 3 are filled, and only those are positioned by updateSprites.
     */
    private TexturedQuad[] bodyFrames;
    private TexturedQuad arrowSprite;
    private Animation idleAnimation = null;
    private Animation jumpAnimation = null;
    private Animation currentAnimation = null;
    public boolean isJumping = false;
    public Vector2 velocity = new Vector2(0, 0);
    public Vector2 position = new Vector2(0, 0);
    /** Shadow sprite */
    private TexturedQuad shadowSprite;
    private float drawX;
    private float drawY;
    private float lastTargetX;

    /**
     * isRed picks the r or b texture set. The frames are 75 by 89, the same as PLAYER_WIDTH and
     * PLAYER_HEIGHT in GameLogic.
     */
    public Player(int side, GameView gameView, boolean isRed) {
        super(gameView);
        this.side = side;
        bodyFrames = new TexturedQuad[9];
        if (isRed) {
            bodyFrames[0] = new TexturedQuad(75f, 89f, 0, 0, 0.300f,
                    TexManager.INSTANCE.getTexture("r0"));
            bodyFrames[1] = new TexturedQuad(75f, 89f, 0, 0, 0.300f,
                    TexManager.INSTANCE.getTexture("r1"));
            bodyFrames[2] = new TexturedQuad(75f, 89f, 0, 0, 0.300f,
                    TexManager.INSTANCE.getTexture("r2"));
            bodyFrames[3] = new TexturedQuad(75f, 89f, 0, 0, 0.300f,
                    TexManager.INSTANCE.getTexture("r3"));
        } else {
            bodyFrames[0] = new TexturedQuad(75f, 89f, 0, 0, 0.300f,
                    TexManager.INSTANCE.getTexture("b0"));
            bodyFrames[1] = new TexturedQuad(75f, 89f, 0, 0, 0.300f,
                    TexManager.INSTANCE.getTexture("b1"));
            bodyFrames[2] = new TexturedQuad(75f, 89f, 0, 0, 0.300f,
                    TexManager.INSTANCE.getTexture("b2"));
            bodyFrames[3] = new TexturedQuad(75f, 89f, 0, 0, 0.300f,
                    TexManager.INSTANCE.getTexture("b3"));
        }
        arrowSprite = new TexturedQuad(32, 32, 0, 0, 0.350f, TexManager.INSTANCE.getTexture("arrow0"));
        shadowSprite = new TexturedQuad(80, 50, 0, 0, 0.450f, TexManager.INSTANCE.getTexture("shadow"));

        // Four frames at 39 each. This cycle is also the walk animation, since switchAnimation
        // moves to it from idle for movement as well as for jumps.
        jumpAnimation = new Animation(gameView, true, false, true);
        jumpAnimation.addFrame(bodyFrames[0], frameDelay);
        jumpAnimation.addFrame(bodyFrames[1], frameDelay);
        jumpAnimation.addFrame(bodyFrames[2], frameDelay);
        jumpAnimation.addFrame(bodyFrames[3], frameDelay);

        // A single still frame shown while standing.
        idleAnimation = new Animation(gameView, false, false, true);
        idleAnimation.addFrame(bodyFrames[0], frameDelay);

        currentAnimation = idleAnimation;
    }

    public void updateAnimation() {
        currentAnimation.restart();
    }

    public void setServing(boolean value) {
        serving = value;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public boolean isServing() {
        return serving;
    }

    /** Apply vel to pos */
    public void applyVelocity(Vector2 vel) {
        // GameLogic.updatePlayer calls this once per step, after adding gravity, and then clamps
        // the result to the ground.
        position.vx += vel.vx;
        position.vy += vel.vy;
    }

    /** Start jumping animation */
    public void jump() {
        // Repeated calls while airborne do nothing, because isJumping stays set until land.
        if (!isJumping) {
            switchAnimation(true);
            isJumping = true;
        }
    }

    /** Restart animation on landing */
    public void land() {
        // Landing forces the cycle to restart and clears isJumping, so the next jump can start it
        // again.
        if (isJumping) {
            switchAnimation(true);
            isJumping = false;
        }
    }

    public void refreshAnimation() {
        switchAnimation(true);
    }

    public void update(long delta) {
        // The test is exact float equality. It holds once updateSprites has snapped position to
        // targetX, or when movement lands on the target exactly.
        if (targetX == position.vx) {
            isMoving = false;
            // jump animation needs some special handling
            if (currentAnimation == jumpAnimation) {
                // The switch back to idle happens only here, after the cycle has finished and the
                // player has stopped.
                if (currentAnimation.finished) {
                    // jump done ,go back to idle
                    jumpAnimation.stop();
                    currentAnimation = idleAnimation;
                    currentAnimation.restart();
                }
            }
        } else {
            isMoving = true;
            // While airborne, walking does not disturb the jump cycle.
            if (!isJumping) {
                switchAnimation(false);
            }
        }

        currentAnimation.advance(delta);
    }

    /** Switch from idle to jump animation */
    public void switchAnimation(boolean force) {
        // switch animation idle to jump
        if (currentAnimation == idleAnimation) {
            currentAnimation.stop();
            currentAnimation = jumpAnimation;
            currentAnimation.restart();
        } else if (force) {
            currentAnimation.stop();
            currentAnimation.restart();
        } else {
            if (currentAnimation.finished) {
                currentAnimation.restart();
            }
        }
    }

    public void updateSprites() {
        // velocity.vx is zero only when updatePlayer found the player already on targetX, so
        // snapping here removes any float drift.
        if (velocity.vx == 0) {
            //force player to position, this assumes no velocities 
            position.vx = targetX;
        } else if (!isJumping) {
            switchAnimation(false);
        }

        // 37.5 and 44.5 are half of 75 and 89, so position is the body centre and drawX, drawY is
        // its top-left corner.
        drawX = position.vx - 37.5f;
        drawY = position.vy - 44.5f;

        super.setPosition(drawX, drawY);
        // The shadow moves by a tenth of the height change. Standing at centre y 455.5 gives drawY
        // 411 and shadow y 461, and a drawY of 311 gives 451.
        shadowSprite.setPosition(drawX, (461 - (((411 - drawY) / 10))));

        for (spriteIndex = 0; spriteIndex < 4; spriteIndex++) {
            bodyFrames[spriteIndex].setPosition(drawX, drawY);
        }
    }

    public void stopMoving() {
        isMoving = false;
    }

    public void startMoving() {
        isMoving = true;
        switchAnimation(false);
    }

    /** Move quad smoothly to specific pos */
    public void moveTo(float x) {
        // Left targets are clamped to 10..355 and right targets to 445..790, which keeps each
        // player on its own half. For example, moveTo(400) on the left gives 355.
        if (side == 0) {
            // check boundaries
            drawX = x;
            if (drawX > 355) {
                drawX = 355;
            }
            if (drawX < 10) {
                drawX = 10;
            }

            lastTargetX = targetX;
            targetX = drawX;
        } else { // right player 
            // check boundaries
            drawX = x;
            if (drawX > 790) {
                drawX = 790;
            }
            if (drawX < 445) {
                drawX = 445;
            }

            lastTargetX = targetX;
            targetX = drawX;
        }

        // show the arrow at the new target
        if (lastTargetX != targetX) {
            // The 16 offset centres the 32-pixel arrow on targetX. The arrow moves and isMoving is
            // set only when the target actually changed.
            arrowSprite.setPosition(targetX - 16, 467);
            isMoving = true;
        }
    }

    public void drawShadow(GL10 gl) {
        shadowSprite.draw(gl);
    }

    @Override
    public void draw(GL10 gl) {
        // The arrow is drawn only while moving and allowed. The shadow is not drawn here but
        // through drawShadow.
        if (showArrow) {
            if (isMoving) {
                arrowSprite.draw(gl);
            }
        }
        currentAnimation.draw(gl);
    }
}
