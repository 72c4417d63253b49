/*
 * Picks the moves of a player whose own half lies below x 400, reading the match through a
 * ScoreMatchAdapter. think predicts the ball's crossing of height 368.625 and, if it lands on this
 * half with time to spare and fewer than three touches, steps 50 left of it and jumps. Otherwise
 * it predicts the crossing at 220.5 and walks there or back to 100. update follows the ball with a
 * small random offset and jumps on a new hit when close. The predict methods fill targetX,
 * ballTime, ballX and ballVelX before the others read them.
 */
package com.evvavo.blobbyvolley.conadapters.ai;

import com.evvavo.blobbyvolley.conadapters.ScoreMatchAdapter;

public class PredictingAi extends AiAdapter {

    /**
     * The value 9999 flags a missing landing in targetX and an undrawn offset in randomOffset.
     */
    int noTarget;
    float jumpPending, ballTime, targetX, ballX, ballVelX, randomOffset;
    boolean movingRight;
    private float netRadius, ballHeight, courtWidth;
    private float ballRadius, netTop, gravityFactor;
    private float courtCenter, rightBound, netLeftBound, netRightBound;
    private float playerWidth, netHalfWidth, playerRadius, restTarget, highTarget;

    public PredictingAi(ScoreMatchAdapter adapter) {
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
        // The offset in [0, 1) survives across calls until a jump resets it, so the aim point is 0
        // to 5 units right of the ball.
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

        // With own x 200 and getTargetX 80, ballTime must exceed 120 / 4.5 + 26, roughly 52.7,
        // unless a jump is already pending.
        if ((targetX != noTarget) && (ballX < 400)
                && ((jumpPending == 1)
                || (ballTime > ((MathUtils.abs(getOwnX() - getTargetX()))
                / 4.5) + 26))
                && getTouchCount() < 3) {
            // Under 30 the pending flag is set, letting the next think bypass the margin test.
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
            // This second prediction overwrites all four fields the first one wrote.
            predictHigh();
            // A move happens when ballTime exceeds the gap in the ball's direction, less 10, over
            // 4.5, or when the landing is at or past 400. A landing on this side that fails those
            // tests also makes it jump.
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
        // A leftward ball moves the aim right: targetX 200 and ballVelX -4 give 200 - 50 + 20 =
        // 170.
        if (ballVelX < 0) {
            return targetX - 50 - ballVelX * 5;
        }
        return targetX - 50;
    }

    public void hitBall() {
        if (targetX > 400) {
            moveTo(100);
        } else {
            moveTo(getTargetX());
            if (randomOffset == noTarget) {
                randomOffset = (float) Math.random();
            }
            // Any ballTime under 65 plus the offset allows the jump.
            if ((ballX < 400) && (ballTime < 65 + randomOffset)) {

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
     * Returns the later root of y + vy*t - g*t*t/2 = height; no real root means the ball peaks
     * lower, and a negative root means it has already dropped past. With y 400, vy 0 and height
     * 368.625, ballTime is about 13.96.
     */
    public void predictLanding(float newCenterX, float newBallY, float newBallVelX, float newBallVelY,
                               float newTargetHeight, int times) {
        if (MathUtils.pow(newBallVelY, 2) - (-2 * gravityFactor) * (newBallY - newTargetHeight) < 0) {
            // trajectory never reaches the target height
            targetX = noTarget;

        } else {
            // time until the ball falls to the target height
            ballTime = (-newBallVelY
                    - MathUtils.sqrt(MathUtils.pow(newBallVelY, 2)
                    - (-2 * gravityFactor) * (newBallY - newTargetHeight)))
                    / -gravityFactor;
            if (ballTime < 0) {
                targetX = noTarget;

            } else {
                // Left unmirrored, ballX is what think compares with 400.
                ballX = newCenterX + ballTime * newBallVelX;
                float landingX = ballX;
                ballVelX = getScaledVelX();
                movingRight = true;

                // An overshoot folds back: 800 becomes 2 * 768.5 - 800 = 737.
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
                // The net fold applies only to a rightward ball, around 361.5, turning 380 into
                // 343.
                if ((ballVelX > 0) && (landingX > netLeftBound)) {
                    // bounce off the net
                    movingRight = false;
                    landingX = netLeftBound * 2 - landingX;
                    ballVelX = -ballVelX;
                }
                targetX = landingX;
            }
        }
    }
}
