package com.evvavo.blobbyvolley.conadapters.ai;

import com.evvavo.blobbyvolley.conadapters.AiMatchAdapter;

/**
 * Predicts the landing by stepping the fall frame by frame instead of solving the equation
 * directly.
 */
public class SmartAi extends AiBase {

    float predictedLanding, ballX, ballVelX, simLimit, simBallY, simVelY, simSteps;
    private int frames;
    private boolean canMove;
    private float moveThreshold, ballRadius, halfCourt, playerHeight,
            playerWidth, playerHalfWidth, netRadius, frameTime, jumpHeight;
    float defaultX;
    private int speedStep;
    private float netLeftX;

    public SmartAi(AiMatchAdapter adapter) {
        super(adapter);
        frames = 0;
        defaultX = 280;
        canMove = true;
        moveThreshold = 50;
        speedStep = 7;
        ballRadius = 31.5f;
        halfCourt = 400;
        playerHeight = 89;
        playerWidth = 25;
        playerHalfWidth = 33;
        netRadius = 7;
        frameTime = 1000 / 60f;
        jumpHeight = 157;
        netLeftX = halfCourt - netRadius - ballRadius;
    }

    @Override
    public void reset() {
        game.moveTo(120);
    }

    @Override
    public void update(boolean newHit) {
        game.moveTo(game.getBallX());

        frames++;
        // canMove is re-enabled on every update. updateMoveFlag may clear it again in think.
        canMove = true;
        // jump fires at most once per 91 updates, since the counter restarts after each
        // call.
        if (newHit && frames > 90) {
            game.jump();
            frames = 0;
        }
    }

    @Override
    public void think() {

        updateMoveFlag();

        predictedLanding = predictLanding();
        // Landings on the right half are replaced by the resting spot 280.
        if (predictedLanding > 400) {

            predictedLanding = defaultX;
        }
        if (canMove) {
            moveToPoint(moveThreshold);
        }

        if (predictedLanding < ballRadius)//if ball lands close to left wall position for relative intercept
        {
            defendNearNet(predictedLanding);

            //if the ball is gonna go over my head or pass it
        } else if (predictedLanding > netLeftX
                && game.getBallX() < netLeftX) {

            interceptBall(predictedLanding);

        } else {
            if (game.getBallVelX() < 10)//slow or backward horizontal speed: stay a bit behind the landing point
            {
                game.moveTo(predictedLanding - 20);
            } else {
                //fasttrack to the ball position
                game.moveTo(predictedLanding);
            }
        }
    }

    public void interceptBall(float posBall) {
        // Mirror the landing about netLeftX and add 1.4·v². Example: landing 380 and v 3 give
        // 361.5 - 18.5 + 12.6 = 355.6.
        float reposition = netLeftX - (posBall - netLeftX) + Math.abs(game.getBallVelX() * game.getBallVelX() * 1.4f);
        if (reposition > 400) {
            reposition = 200;
        }
        game.moveTo(reposition);
    }

    public void defendNearNet(float posBall) {
        float intercept = Math.abs(posBall);

        if (intercept > 200) {
            // Only landings left of 31.5 reach this method, so this branch needs a landing below
            // -200. Example for the other branch: landing -10 and v -2 give 9.75 + (10 + 2 - 31.5)
            // + 30 = 20.25.
            intercept = intercept - game.getBallVelX() - ballRadius - (400 - intercept) / 40 + 50;
        } else {
            intercept = (400 - intercept) / 40 + (intercept - game.getBallVelX() - ballRadius) + 30;
        }
        game.moveTo(intercept);
    }

    private void moveToPoint(float intercept)//follows the ball at an offset and jumps while the ball is low enough
    {

        float distance = game.getBallX() - intercept;
        if (distance > 400) {
            distance = defaultX;
        }
        game.moveTo(distance);
        // jump is called whenever the ball is below 580.
        if (game.getBallY() < 580) {
            game.jump();
        }

    }

    private void updateMoveFlag() {
        // Checked in order: a ball right of half court blocks movement, two touches allow it, and
        // a low slow ball near the net allows it. Otherwise the flag keeps its value.
        if (game.getBallX() > halfCourt) {
            canMove = false;
        } else if (game.getTouchCount() == 2) {
            canMove = true;
        } else if (game.getBallX() < 400 - ballRadius
                && game.getBallY() < 200
                && Math.abs(game.getBallVelX()) < 40) {

            canMove = true;
        }
    }

    private float countStepsToGround() {
        simLimit = 199;
        simBallY = game.getBallY();
        simVelY = game.getBallVelY();
        simSteps = 0;
        //simulate until falls to the floor
        while (simBallY > simLimit) {
            simBallY += simVelY;
            simVelY -= gravity;
            simSteps++;
        }
        return simSteps;
    }

    private float predictLanding() {
        ballX = game.getBallX();
        ballVelX = game.getBallVelX();
        simSteps = countStepsToGround();
        // No wall or net reflection here. Example: x 100, v 3 and 19 steps give 157.
        return ballX + (simSteps * ballVelX);

    }

}
