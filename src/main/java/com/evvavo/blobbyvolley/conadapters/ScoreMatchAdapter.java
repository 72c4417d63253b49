/*
 * Runs the computer opponent for a mode where the user builds a score instead of playing to a
 * match end. Each frame, updateFrame calls decideMove, which samples the game state (mirrored when
 * Settings2.leftSide is set) into two twenty-slot TrailBuffers and lets the PredictingAi
 * controller act on delayed samples read through the getters. User touches add 1 to score and
 * points lost by player2 add 5, and a new high is stored in AchievementStore.angryTouches.
 * resetRound must run before the first frame, because it sets activeController and registers the
 * texts that onPause and release later unregister.
 */
package com.evvavo.blobbyvolley.conadapters;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.conadapters.ai.AiAdapter;
import com.evvavo.blobbyvolley.conadapters.ai.PredictingAi;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.game.AchievementStore;
import com.evvavo.blobbyvolley.game.Player;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.Vector2;
import com.evvavo.blobbyvolley.render.GameScene;

import java.util.Random;

public class ScoreMatchAdapter extends MatchController {
    public static float HALF_BOUNCE_FACTOR = 0.44F;
    public static float BOUNCE_FACTOR = 0.88F;
    public static float DAMPING_FACTOR = 0.322F;
    public static float MIN_VELOCITY = 0.1F;
    public static float NET_HEIGHT = 31.5F;
    public static float NET_TOP = 269.0F + NET_HEIGHT;
    public static float BALL_SIZE = 89.0F;
    public static float PLAYER_SPEED = 4.5F;
    public static float GROUND_Y = 500.0F;
    public static float GROUND_LEVEL = GROUND_Y - BALL_SIZE / 2.0F;
    public final int maxScore = 200;
    private AchievementTracker jumpTracker = new AchievementTracker();
    boolean isLive = true;
    /**
     * True when the last point was not lost by player2. resumeAfterPause then clears score.
     */
    private boolean scoringActive = true;
    public boolean pendingReset = false;
    public boolean pendingServe = false;
    public boolean pendingFlip = false;
    public int bounceCounter = 0;
    boolean movingLeft;
    boolean movingRight;
    TrailBuffer ballHistory;
    TrailBuffer ballVelHistory;
    /**
     * Upper bound for targetOffset. It starts at 0 and is only ever set back to 0, so the clamps
     * in decideMove leave targetOffset at 0 at every trail read.
     */
    int maxOffset = 0;
    float lastBallVelX;
    int moveChoice;
    int targetOffset;
    int serveSide;
    int servePoint;
    float lastTrailX;
    int idleCounter = 0;
    /**
     * Current run total. It is cleared by a scored resetRound, and by resumeAfterPause when
     * scoringActive is set.
     */
    int score;
    Random random3;
    private AiAdapter activeController;
    private AiAdapter idleController;
    Vector2 ballPos;
    Vector2 ballVel;
    Vector2 userPos;
    Vector2 userVel;
    Vector2 topEdge;
    Vector2 bottomEdge;
    Vector2 leftBound;
    Vector2 rightBound;
    Vector2 centerPos;
    Vector2 ownPos;
    TextBlock nameText;
    TextBlock bestScoreText;
    TextBlock scoreText;

    public ScoreMatchAdapter(GameScene scene, Player player) {
        super(scene, player);
        serveSide = 1;
        ballHistory = new TrailBuffer(20);
        ballVelHistory = new TrailBuffer(20);
        random3 = new Random();
        // The only controller built here. resetRound copies it into activeController, which
        // decideMove dereferences, so a frame before the first resetRound would fail.
        idleController = new PredictingAi(this);
        ballPos = new Vector2(0.0F, 0.0F);
        ballVel = new Vector2(0.0F, 0.0F);
        userPos = new Vector2(0.0F, 0.0F);
        userVel = new Vector2(0.0F, 0.0F);
        topEdge = new Vector2(0.0F, 0.0F);
        bottomEdge = new Vector2(0.0F, 0.0F);
        leftBound = new Vector2(0.0F, 0.0F);
        rightBound = new Vector2(0.0F, 0.0F);
        centerPos = new Vector2(0.0F, 0.0F);
        ownPos = new Vector2(0.0F, 0.0F);
        nameText = new TextBlock(gameState.app.leftDrawer, 20, (short) 1, false);
        bestScoreText = new TextBlock(gameState.app.leftDrawer, 30, (short) -1, false);
        scoreText = new TextBlock(gameState.app.leftDrawer, 30, (short) -1, false);
    }

    @Override
    public void resetRound(boolean scored) {
        activeController = idleController;
        if (scored) {
            super.resetRound(scored);
            // A reset without scored keeps the running score and only rebuilds the texts.
            score = 0;
        }

        // Registered on every call. onPause is the matching unregister, and resumeAfterPause does
        // not register them again.
        scoreText.register();
        nameText.register();
        bestScoreText.register();
        nameText.clear();
        nameText.setOrigin(790.0F, 20.0F);
        nameText.appendBytes(Settings2.INSTANCE.nickname.getBytes());
        bestScoreText.clear();
        bestScoreText.setOrigin(10.0F, 20.0F);
        bestScoreText.appendString(gameState.getString(R.string.best_score));
        // The number goes after this mark. updateScoreText and updateBestScoreText later append
        // only the number after truncate(0).
        bestScoreText.setMinLength(bestScoreText.length);
        bestScoreText.appendInt(AchievementStore.INSTANCE.angryTouches);
        scoreText.clear();
        scoreText.setOrigin(10.0F, 70.0F);
        scoreText.appendString(gameState.getString(R.string.score));
        scoreText.setMinLength(scoreText.length);
        scoreText.appendInt(score);
        targetOffset = 0;
        pendingReset = false;
        pendingServe = false;
        pendingFlip = false;
        bounceCounter = 0;
    }

    /**
     * Overridden with an empty body, so a match never ends in this mode.
     */
    @Override
    public void endMatch() {
    }

    @Override
    public void updateFrame(long frameTime) {
        decideMove();
        // The step is reversed for side 1, matching the 800 - x mirror in moveTo. Example: side 0
        // moving left from targetX 400 goes to 395.5, and side 1 goes to 404.5.
        if (movingLeft) {
            if (player.side == 0) {
                player.moveTo(player.targetX - PLAYER_SPEED);
            } else {
                player.moveTo(player.targetX + PLAYER_SPEED);
            }
        }

        if (movingRight) {
            if (player.side == 0) {
                player.moveTo(player.targetX + PLAYER_SPEED);
            } else {
                player.moveTo(player.targetX - PLAYER_SPEED);
            }
        }

        // Runs after decideMove, so the jump flag and move target set this frame are already in
        // place.
        super.updateFrame(frameTime);
        jumpTracker.checkJumpOverBall(gameState.player1, gameState);
    }

    public void jump() {
        player.jumpPressed = true;
    }

    /**
     * Controllers work in the mirrored frame. On side 1, a target of 600 becomes 200 on screen.
     */
    public void moveTo(float x) {
        if (player.side == 1) {
            player.moveTo(800.0F - x);
        } else {
            player.moveTo(x);
        }
    }

    /**
     * Uses the same mirroring as AiMatchAdapter.
     */
    private void updateTargets() {
        if (Settings2.INSTANCE.leftSide) {
            ownPos.set(800.0F - gameState.player2.position.vx, gameState.player2.position.vy);
            ballPos.set(800.0F - gameState.ball.position.vx, gameState.ball.position.vy);
            ballVel.set(-gameState.ball.velocity.vx, gameState.ball.velocity.vy);
            userPos.set(800.0F - gameState.player1.position.vx, gameState.player1.position.vy);
            userVel.set(-gameState.player1.velocity.vx, gameState.player1.velocity.vy);
        } else {
            ownPos.set(gameState.player2.position.vx, gameState.player2.position.vy);
            ballPos.set(gameState.ball.position.vx, gameState.ball.position.vy);
            ballVel.set(gameState.ball.velocity.vx, gameState.ball.velocity.vy);
            userPos.set(gameState.player1.position.vx, gameState.player1.position.vy);
            userVel.set(gameState.player1.velocity.vx, gameState.player1.velocity.vy);
        }

    }

    public boolean isBallTouched() {
        return gameState.gameLogic.playerTouchedBall;
    }

    public boolean isGroundHit() {
        return gameState.ball.isRunning();
    }

    public void decideMove() {
        // Cleared every frame, so a jump press lasts one frame unless the controller calls jump
        // again.
        player.jumpPressed = false;
        movingLeft = false;
        movingRight = false;
        updateTargets();
        // Appended before any trail read, so this frame's sample is in the buffer when the
        // controller reads.
        ballHistory.add(ballPos);
        ballVelHistory.add(ballVel);
        // Values 0 and 1 (one in four) step the offset down, 2 and 3 step it up, and 4 to 7 leave
        // it alone.
        moveChoice = random3.nextInt(8);
        switch (moveChoice) {
            case 0:
            case 1:
                --targetOffset;
                break;
            case 2:
            case 3:
                ++targetOffset;
                break;
            default:
                break;
        }
        // When the live x velocity changes, for example on a bounce, the offset grows by a random
        // amount from 0 to maxOffset inclusive. With maxOffset at 0 that is always 0.
        if (lastBallVelX != ballVel.vx) {
            lastBallVelX = ballVel.vx;
            targetOffset += random3.nextInt(maxOffset + 1);
        }

        // A single decrement from 0 can only reach -1, so this test and the cap below keep
        // targetOffset between 0 and maxOffset.
        if (targetOffset == -1) {
            targetOffset = 0;
        }

        if (targetOffset > maxOffset) {
            targetOffset = maxOffset;
        }

        // The controller thinks only once a player has touched the ball. Otherwise the delay state is
        // zeroed.
        if (!isBallTouched() && player.isServing()) {
            activeController.update(!isGroundHit());
            servePoint = 0;
            targetOffset = 0;
            maxOffset = 0;
        } else if (!isBallTouched() && !player.isServing()) {
            activeController.reset();
            servePoint = 0;
            targetOffset = 0;
            maxOffset = 0;
        } else {
            // onRoundEnd fires whenever the delayed x velocity differs from the last one seen,
            // such as after a wall or player bounce, and always before think.
            if (lastTrailX != getBallVelTrail()[0]) {
                lastTrailX = getBallVelTrail()[0];
                activeController.onRoundEnd();
            }
            activeController.think();
        }
    }

    public float[] getBallTrail() {
        return ballHistory.get(maxOffset - targetOffset);
    }

    /**
     * The delayed ball velocity. getBallVelX and getBallVelY read it.
     */
    public float[] getBallVelTrail() {
        return ballVelHistory.get(maxOffset - targetOffset);
    }

    public int getTouchCount() {
        return player.touchCount;
    }

    public float getBallX() {
        return getBallTrail()[0];
    }

    /**
     * The y axis is flipped for controllers: a ball at y 500 reads as 100. getBallVelY negates y
     * for the same reason.
     */
    public float getBallY() {
        return 600.0F - getBallTrail()[1];
    }

    public float getBallVelX() {
        return getBallVelTrail()[0];
    }

    public float getBallVelY() {
        return -getBallVelTrail()[1];
    }

    /**
     * Unlike the ball getters, this is this frame's position, not a delayed trail sample.
     */
    public float getOwnX() {
        return ownPos.vx;
    }

    @Override
    public void applyPoint(Player loser, Player scorer) {
        // A point lost by player2 adds 5 to score and keeps it. A point lost by the user sets
        // scoringActive, so resumeAfterPause clears score.
        if (loser.equals(gameState.player2)) {
            scoringActive = false;
            score += 5;
            // The best score is kept in angryTouches and its text refreshed at once, not only at
            // the end of a run.
            if (score > AchievementStore.INSTANCE.angryTouches) {
                AchievementStore.INSTANCE.angryTouches = score;
                updateBestScoreText();
            }
            updateScoreText();
        } else {
            scoringActive = true;
        }
        // Local bookkeeping runs first, then the base class applies the point.
        super.applyPoint(loser, scorer);
    }

    @Override
    public void awardPoint(Player loser, Player scorer) {
        // Routes through this class's applyPoint instead of super.awardPoint, so the five-point
        // bonus and scoringActive follow every awarded point.
        applyPoint(loser, scorer);
        bounceCounter = 0;
        pendingReset = false;
        pendingServe = false;
        pendingFlip = false;
    }

    @Override
    public void handleHit(Player hitter, Player other, boolean hitPlayer) {
        // Only hits with hitPlayer count. touchCount holds consecutive touches: the hitter's
        // grows and the other side's restarts at 0.
        if (hitPlayer) {
            gameState.app.soundManager.playSound(1);
            hitter.touchCount++;
            hitter.refreshAnimation();
            other.touchCount = 0;
            // Past maxScore the ball slows to 60% speed and applyPoint runs with these
            // arguments. A user touch below is still counted in the same call.
            if (hitter.touchCount > gameState.maxScore) {
                // The hitter is passed as loser. Example: if player2 goes past the limit,
                // applyPoint(player2, player1) runs, loser equals player2, and score gains 5.
                gameState.ball.velocity.scale(0.6F);
                applyPoint(hitter, other);
            }

            // Keyed to player1's per-frame hit flag, not to hitter, so only user contacts add a
            // point.
            if (gameState.player1.hitThisFrame) {
                ++score;
                if (score > AchievementStore.INSTANCE.angryTouches) {
                    AchievementStore.INSTANCE.angryTouches = score;
                    updateBestScoreText();
                }

                updateScoreText();
            }
        }

        bounceCounter = 0;
    }

    @Override
    public void resumeAfterPause() {
        super.resumeAfterPause();
        pendingReset = false;
        pendingServe = false;
        pendingFlip = false;
        if (scoringActive) {
            // A run of 30 or more triggers showMessage before the score is cleared.
            if (score >= 30) {
                gameState.app.showMessage("CgkIh_vu9PcKEAIQAg");
            }
            score = 0;
            updateScoreText();
        }
    }

    public void updateScoreText() {
        scoreText.truncate(0);
        scoreText.appendInt(score);
    }

    public void updateBestScoreText() {
        bestScoreText.truncate(0);
        bestScoreText.appendInt(AchievementStore.INSTANCE.angryTouches);
    }

    @Override
    public void onPause() {
        // Each unregister has its own try, so a failure in one still lets the other two run.
        try {
            scoreText.unregister();
        } catch (Throwable ingored) {
        }

        try {
            nameText.unregister();
        } catch (Throwable ingored) {
        }

        try {
            bestScoreText.unregister();
        } catch (Throwable ingored) {
        }

    }

    @Override
    public void release() {
        // onPause must come first because it dereferences the texts. After this, any method here
        // that uses gameState or the texts throws NullPointerException.
        onPause();
        scoreText = null;
        nameText = null;
        bestScoreText = null;
        gameState = null;
    }

    // Ring buffer of recent positions, read back with a delay relative to maxOffset.
    class TrailBuffer {
        private int index;
        private int capacity;
        private float[][] buffer;
        private int head;

        public TrailBuffer(Integer size) {
            capacity = size;
            buffer = new float[size][2];
            head = 0;
        }

        /**
         * Overwrites the oldest slot. After twenty adds, head is back at 0 and every slot holds a
         * real sample.
         */
        public void add(Vector2 v) {
            buffer[head][0] = v.vx;
            buffer[head][1] = v.vy;
            ++head;
            if (head == capacity) {
                head = 0;
            }
        }

        /**
         * Reads slot head - (maxOffset - offset), wrapped into the array. head is the next slot to
         * write, so a distance of 1 is the newest sample and 0 the oldest. maxOffset and
         * targetOffset stay 0, so the reads are at distance 0: slot head, the oldest of the twenty
         * samples, or zeros before the buffer fills.
         */
        public float[] get(int offset) {
            index = maxOffset - offset;
            index = head - index;

            while (true) {
                if (index >= 0) {
                    return buffer[index];
                }

                // Wraps negative indices. Example: head 3 and a distance of 5 give -2, which
                // becomes 18.
                index += capacity;
            }
        }
    }
}
