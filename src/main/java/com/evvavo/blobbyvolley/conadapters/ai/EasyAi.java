/*
 * Decides each move of a player whose own half lies below x 400. think predicts where the ball
 * falls through height 368.625. If that point is on its own half, fewer than three touches were
 * made and there is time, it moves under the ball and may jump; otherwise it predicts the fall
 * through 220.5 and moves there or back to 100. predictLanding writes targetX, ballTime, ballX and
 * ballVelX, which the other methods then read.
 */
package com.evvavo.blobbyvolley.conadapters.ai;

import com.evvavo.blobbyvolley.conadapters.AiMatchAdapter;

public class EasyAi extends AiBase {

    /**
     * 9999 is a sentinel: in targetX it means no landing was found, and in randomOffset that a
     * fresh offset must be drawn.
     */
    int noTarget;
    float jumpPending, ballTime, targetX, ballX, ballVelX, randomOffset;
    boolean movingRight;
    private float netRadius, ballHeight, courtWidth;
    private float ballRadius, netTop, gravityFactor;
    private float courtCenter, rightBound, netLeftBound, netRightBound;
    private float playerWidth, netHalfWidth, playerRadius, restTarget, highTarget;

    public EasyAi(AiMatchAdapter adapter) {
        super(adapter);
        jumpPending = 0;
        noTarget = 9999;
        ballTime = 0;
        targetX = 0;
        ballX = 0;
        ballVelX = 0;
        movingRight = true;
        randomOffset = noTarget;
        netRadius = 7;
        ballHeight = 157;
        courtWidth = 800;
        ballRadius = 31.5f;
        netTop = 100;
        gravityFactor = 0.322f;
        courtCenter = courtWidth / 2;
        rightBound = courtWidth - ballRadius;
        netLeftBound = courtCenter - netRadius - ballRadius;
        netRightBound = courtCenter + netRadius + ballRadius;
        playerWidth = 89;
        netHalfWidth = 25;
        playerRadius = 33;
        restTarget = netTop + playerWidth + ballRadius;
        highTarget = 393.625f;
    }

    @Override
    public void update(boolean newHit) {
        super.update(newHit);
        // The offset lies in [0, 1) and persists until a jump clears it, so the aim sits 0 to 5
        // units right of the ball.
        if (randomOffset == noTarget) {
            randomOffset = (float) Math.random();
        }
        moveTo(getBallX() + randomOffset * 5);
        if (newHit && MathUtils.abs(getOwnX() - (getBallX() + randomOffset * 5)) < 3) {
            jump();
            randomOffset = noTarget;
        }
    }

    @Override
    public void reset() {
        super.reset();
        moveTo(100);
    }

    @Override
    public void think() {
        super.think();

        predictLow();

        // With own x 200 and getTargetX 110, the limit is 90 / 4.5 + 8 = 28, so ballTime must
        // exceed 28 unless a jump is already pending.
        if ((targetX != noTarget) && (ballX < 400)
                && ((jumpPending == 1)
                || (ballTime > ((MathUtils.abs(getOwnX() - getTargetX()))
                / 4.5) + 8))
                && getTouchCount() < 3) {
            // Below 30 the pending flag latches, so the next think enters this branch without the
            // time test.
            if (ballTime < 30) {
                jumpPending = 1;
            } else {
                jumpPending = 0;
                randomOffset = noTarget;
            }
            hitBall();
        } else {
            jumpPending = 0;
            randomOffset = noTarget;
            predictHigh();
            // Moves when ballTime exceeds the gap in the travel direction, less 10, over 4.5, or
            // when the landing is at or past 400. Any other landing on this side also triggers a
            // jump, and with no target the player stays still.
            if ((targetX != noTarget)
                    && (((ballVelX > 0)
                    && (ballTime > ((targetX - getOwnX() - 10)
                    / 4.5)))
                    || ((ballVelX < 0)
                    && (ballTime > ((getOwnX() - targetX - 10)
                    / 4.5)))
                    || (ballX >= 400))) {
                moveToTarget();
            } else if ((targetX != noTarget) && (ballX < 400)) {
                moveToTarget();
                jump();
            }
        }
    }

    public float getTargetX() {
        // A ball moving left shifts the aim right: targetX 200 with ballVelX -4 gives 200 - 30 +
        // 20 = 190.
        if (ballVelX < 0) {
            return targetX - 30 - ballVelX * 5;
        }
        return targetX - 30;
    }

    public void hitBall() {
        if (targetX > 400) {
            moveTo(100);
        } else {
            moveTo(getTargetX());
            if (randomOffset == noTarget) {
                randomOffset = (float) Math.random();
            }
            // A jump happens only while ballTime is under 27 plus the offset.
            if ((ballX < 400) && (ballTime < 27 + randomOffset)) {

                jump();
            }
        }
    }

    public void moveToTarget() {
        if (targetX > 400) {
            moveTo(100);
        } else {
            moveTo(targetX);
        }

    }

    public void predictLow() {
        predictLanding(getBallX(), getBallY(), getScaledVelX(),
                getScaledVelY(), highTarget - 25, 1);

    }

    public void predictHigh() {
        predictLanding(getBallX(), getBallY(), getScaledVelX(),
                getScaledVelY(), restTarget, 1);

    }

    /**
     * Solves y + vy*t - g*t*t/2 = height for the later root; a negative discriminant means the
     * ball peaks below that height. With y 400, vy 0 and height 368.625, t is about 13.96.
     */
    public void predictLanding(float newCenterX, float newBallY, float newBallVelX, float newBallVelY,
                               float newTargetHeight, int times) {

        if (MathUtils.pow(newBallVelY, 2) - (-2 * gravityFactor) * (newBallY - newTargetHeight) < 0) {
            // trajectory never reaches the target height
            targetX = noTarget;

        } else {
            // time until the ball falls to the target height
            float fallTime = (-newBallVelY
                    - MathUtils.sqrt(MathUtils.pow(newBallVelY, 2)
                    - (-2 * gravityFactor) * (newBallY - newTargetHeight)))
                    / -gravityFactor;
            // The added 1 lets a fall time between -1 and 0 still count as reachable.
            ballTime = 1 + fallTime;

            if (ballTime < 0) {
                targetX = noTarget;

            } else {
                ballX = newCenterX + fallTime * newBallVelX;
                float landingX = ballX;
                ballVelX = getScaledVelX();
                movingRight = true;

                // Mirrors an overshoot back into the court: a landing at 800 becomes 737.
                if (landingX > rightBound) {
                    // bounce off the right wall
                    landingX = rightBound * 2 - landingX;
                    ballVelX = -ballVelX;
                    movingRight = true;
                }
                if (landingX < ballRadius) {
                    // bounce off the left wall
                    landingX = ballRadius * 2 - landingX;
                    ballVelX = -ballVelX;
                    movingRight = false;
                }
                // Only a rightward ball is mirrored around 361.5, so 380 becomes 343.
                if ((ballVelX > 0) && (landingX > netLeftBound)) {
                    // bounce off the net
                    movingRight = false;
                    landingX = netLeftBound * 2 - landingX;
                    ballVelX = -ballVelX;
                }
                // aim a little to the left of the landing point
                targetX = landingX - 13;
            }
        }
    }
}
