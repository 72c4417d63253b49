package com.evvavo.blobbyvolley.conadapters;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.conadapters.ai.AiBase;
import com.evvavo.blobbyvolley.conadapters.ai.EasyAi;
import com.evvavo.blobbyvolley.conadapters.ai.HardAi;
import com.evvavo.blobbyvolley.conadapters.ai.SmartAi;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.game.Player;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.Vector2;
import com.evvavo.blobbyvolley.render.GameScene;

import java.util.Random;

/**
 * Drives the computer player in a match against one opponent. Each frame it samples the game
 * state, mirrored when Settings2.leftSide is set so the controller always sees the same
 * orientation. It stores the samples in short histories and lets the controller chosen by
 * Settings2.computerLevel pick a move.
 */
public class AiMatchAdapter extends MatchController {
    public static float HALF_BOUNCE_FACTOR = 0.44F;
    public static float BOUNCE_FACTOR = 0.88F;
    public static float DAMPING_FACTOR = 0.322F;
    public static float MIN_VELOCITY = 0.1F;
    public static float NET_HEIGHT = 31.5F;
    /**
     * Evaluates to 300.5 (269 + 31.5). This works because static fields initialise in declaration
     * order, so NET_HEIGHT is set first.
     */
    public static float NET_TOP = 269.0F + NET_HEIGHT;
    public static float BALL_SIZE = 89.0F;
    public static float PLAYER_SPEED = 4.5F;
    public static float GROUND_Y = 500.0F;
    /**
     * 455.5 with the defaults: 500 minus half of the ball size 89.
     */
    public static float GROUND_LEVEL = GROUND_Y - BALL_SIZE / 2.0F;
    public final int ballLimit = 200;
    private AchievementTracker jumpTracker = new AchievementTracker();
    private int minScore = 10;
    boolean movingLeft;
    boolean movingRight;
    TrailBuffer ballHistory;
    TrailBuffer ballVelHistory;
    int maxDepth;
    int lastMove;
    int moveChoice;
    int targetOffset;
    float lastBallVelX;
    float lastPredictedX;
    int serveSide;
    boolean servingOwn;
    int rallyFrames;
    int tick;
    public boolean actionDone;
    public boolean actionPending;
    public boolean actionLatched;
    public int sideScore;
    int pendingServe;
    byte[] scoreSeparator;
    Random random2;
    private AiBase activeController;
    private AiBase stillController;
    private AiBase chaseController;
    private AiBase strikeController;
    Vector2 ballPos;
    Vector2 ballVel;
    Vector2 userPos;
    Vector2 userVel;
    Vector2 enemyTop;
    Vector2 enemyBottom;
    Vector2 ownPos;
    TextBlock leftText;
    TextBlock scoreText;
    TextBlock opponentText;

    public AiMatchAdapter(GameScene scene, Player player) {
        super(scene, player);
        maxDepth = 0;
        lastMove = 0;
        serveSide = 1;
        servingOwn = true;
        tick = 0;
        actionDone = false;
        actionPending = false;
        actionLatched = false;
        sideScore = 0;
        // Encoded once with the platform default charset and reused by updateScoreText on every
        // score change.
        scoreSeparator = " : ".getBytes();
        ballHistory = new TrailBuffer(20);
        ballVelHistory = new TrailBuffer(20);
        random2 = new Random();
        stillController = new EasyAi(this);
        chaseController = new SmartAi(this);
        strikeController = new HardAi(this);
        ballPos = new Vector2(0.0F, 0.0F);
        ballVel = new Vector2(0.0F, 0.0F);
        userPos = new Vector2(0.0F, 0.0F);
        userVel = new Vector2(0.0F, 0.0F);
        enemyTop = new Vector2(0.0F, 0.0F);
        enemyBottom = new Vector2(0.0F, 0.0F);
        ownPos = new Vector2(0.0F, 0.0F);
        // The alignments given here for leftText and opponentText are replaced in resetRound
        // according to Settings2.leftSide.
        leftText = new TextBlock(gameState.app.leftDrawer, 20, (short) 1, false);
        scoreText = new TextBlock(gameState.app.leftDrawer, 30, (short) 0, false);
        opponentText = new TextBlock(gameState.app.leftDrawer, 20, (short) -1, false);
    }

    @Override
    public void resetRound(boolean scored) {
        // computerLevel 0 picks EasyAi, 1 SmartAi and 2 HardAi. Any other value keeps the controller
        // from the previous call, so the first call needs one of these values or decideMove has no
        // controller.
        if (Settings2.INSTANCE.computerLevel == 0) {
            activeController = stillController;
        } else if (Settings2.INSTANCE.computerLevel == 1) {
            activeController = chaseController;
        } else if (Settings2.INSTANCE.computerLevel == 2) {
            activeController = strikeController;
        }

        // The superclass reset runs only when a point was scored. The text and flag resets below
        // run on every call.
        if (scored) {
            super.resetRound(scored);
        }

        registerTexts();
        leftText.clear();
        leftText.appendString(Settings2.INSTANCE.nickname);
        scoreText.clear();
        scoreText.setOrigin(400.0F, 60.0F);
        opponentText.clear();
        opponentText.appendString(gameState.getString(R.string.opponent));
        // The user's nickname goes in the user's corner of the 800-wide screen: x 10 left-aligned
        // or x 790 right-aligned. The opponent label takes the other corner.
        if (Settings2.INSTANCE.leftSide) {
            leftText.setOrigin(10.0F, 20.0F);
            leftText.setAlignment((short) -1);
            opponentText.setOrigin(790.0F, 20.0F);
            opponentText.setAlignment((short) 1);
        } else {
            opponentText.setOrigin(10.0F, 20.0F);
            opponentText.setAlignment((short) -1);
            leftText.setOrigin(790.0F, 20.0F);
            leftText.setAlignment((short) 1);
        }

        updateScoreText();
        pendingServe = 0;
        targetOffset = 0;
        actionDone = false;
        actionPending = false;
        actionLatched = false;
        sideScore = 0;
    }

    @Override
    public void resumeAfterPause() {
        // The match ends once a side has reached minScore with a lead of at least two points.
        if (gameState.player1.score >= minScore && gameState.player2.score <= gameState.player1.score - 2
                || gameState.player2.score >= minScore && gameState.player1.score <= gameState.player2.score - 2) {
            // Example with minScore 10: 10:8 and 12:10 end the match, while 10:9 and 11:10 do not.
            // userWon records whether the user side won.
            if (gameState.player1.score > gameState.player2.score) {
                userWon = true;
            } else {
                userWon = false;
            }

            // An achievement is unlocked only for a user win, one per computerLevel level.
            if (Settings2.INSTANCE.computerLevel == 0) {
                if (userWon) {
                    gameState.app.showMessage("CgkIh_vu9PcKEAIQBw");
                }
            } else if (Settings2.INSTANCE.computerLevel == 1) {
                if (userWon) {
                    gameState.app.showMessage("CgkIh_vu9PcKEAIQBg");
                }
            } else if (Settings2.INSTANCE.computerLevel == 2 && userWon) {
                gameState.app.showMessage("CgkIh_vu9PcKEAIQBQ");
            }

            super.endMatch();
        }

        super.resumeAfterPause();
        actionDone = false;
        actionPending = false;
        actionLatched = false;
    }

    @Override
    public void handleHit(Player hitter, Player other, boolean hitPlayer) {
        super.handleHit(hitter, other, hitPlayer);
        sideScore = 0;
        actionDone = false;
        actionPending = false;
        actionLatched = false;
    }

    @Override
    public void updateFrame(long frameTime) {
        // decideMove must run first. It clears movingLeft and movingRight and lets the controller
        // set them for this frame before they are applied.
        decideMove();
        if (movingLeft) {
            // Directions are in the mirrored frame, so on side 1 "left" increases x. Each flag
            // moves targetX by PLAYER_SPEED (4.5) units per frame.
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

        super.updateFrame(frameTime);
        jumpTracker.checkJumpOverBall(gameState.player1, gameState);
    }

    public void jump() {
        player.jumpPressed = true;
    }

    /**
     * Takes x in the mirrored frame and flips it back on side 1, e.g. 200 becomes 600.
     */
    public void moveTo(float x) {
        if (player.side == 1) {
            player.moveTo(800.0F - x);
        } else {
            player.moveTo(x);
        }
    }

    /**
     * When the user plays on the left, x positions become 800 - x and x velocities are negated; y
     * values stay. Example: a ball at x 300 is seen at 500.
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

    /**
     * Called once per frame. The histories are appended before any trail is read, so the reads
     * below see slot head, the one after this frame's sample: at delay 0 the oldest of the twenty.
     */
    public void decideMove() {
        player.jumpPressed = false;
        movingLeft = false;
        movingRight = false;
        updateTargets();
        ballHistory.add(ballPos);
        ballVelHistory.add(ballVel);
        // Values 0–1 (25%) lower targetOffset by one, 2–3 (25%) raise it, and 4–7 (50%) leave it.
        moveChoice = random2.nextInt(8);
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

        // A change in the ball's x velocity adds a random extra offset in 0..maxDepth.
        if (lastBallVelX != ballVel.vx) {
            lastBallVelX = ballVel.vx;
            targetOffset += random2.nextInt(maxDepth + 1);
        }

        // At most one decrement happens per frame, so -1 is the only value below zero to correct.
        // With the clamp below, targetOffset stays within 0..maxDepth.
        if (targetOffset == -1) {
            targetOffset = 0;
        }

        if (targetOffset > maxDepth) {
            targetOffset = maxDepth;
        }

        // Until a player touches the ball, the controller gets update or reset depending on the
        // serving state, and the delay state is zeroed. Only once the ball is touched does it think,
        // with onRoundEnd called first whenever the delayed ball x velocity changes.
        if (!isBallTouched() && player.isServing()) {
            activeController.update(!isGroundHit());
            rallyFrames = 0;
            targetOffset = 0;
            maxDepth = 0;
        } else if (!isBallTouched() && !player.isServing()) {
            activeController.reset();
            rallyFrames = 0;
            targetOffset = 0;
            maxDepth = 0;
        } else {
            if (lastPredictedX != getBallVelTrail()[0]) {
                lastPredictedX = getBallVelTrail()[0];
                activeController.onRoundEnd();
            }

            activeController.think();
        }
    }

    /**
     * Both trail reads pass maxDepth - targetOffset, so TrailBuffer.get reads slot head -
     * targetOffset. Both stay 0, so that is slot head: the oldest of the twenty samples, nineteen
     * frames old, or zeros before the buffer fills.
     */
    public float[] getBallTrail() {
        return ballHistory.get(maxDepth - targetOffset);
    }

    public float[] getBallVelTrail() {
        return ballVelHistory.get(maxDepth - targetOffset);
    }

    public int getTouchCount() {
        return player.touchCount;
    }

    public float getBallX() {
        return getBallTrail()[0];
    }

    public float getBallY() {
        // Flips y so that it grows upward from 600.
        return 600.0F - getBallTrail()[1];
    }

    @Override
    public void awardPoint(Player loser, Player scorer) {
        super.awardPoint(loser, scorer);
    }

    @Override
    public void applyPoint(Player loser, Player scorer) {
        super.applyPoint(loser, scorer);
        updateScoreText();
    }

    public void updateScoreText() {
        scoreText.truncate(0);
        if (Settings2.INSTANCE.leftSide) {
            scoreText.appendInt(gameState.player1.score);
            scoreText.appendBytes(scoreSeparator);
            scoreText.appendInt(gameState.player2.score);
        } else {
            scoreText.appendInt(gameState.player2.score);
            scoreText.appendBytes(scoreSeparator);
            scoreText.appendInt(gameState.player1.score);
        }
    }

    public void registerTexts() {
        leftText.register();
        opponentText.register();
        scoreText.register();
    }

    @Override
    public void onPause() {
        leftText.unregister();
        opponentText.unregister();
        scoreText.unregister();
    }

    /**
     * Returns the delayed ball x velocity.
     */
    public float getBallVelX() {
        return getBallVelTrail()[0];
    }

    public float getBallVelY() {
        // Negated to match the flipped y axis of getBallY.
        return -getBallVelTrail()[1];
    }

    public float getOwnX() {
        return ownPos.vx;
    }

    // Ring buffer of recent positions, read back with a delay relative to maxDepth.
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
         * Overwrites the oldest slot. head wraps to 0 at capacity.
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
         * The slot is head - (maxDepth - offset), wrapped by adding capacity. head is the next
         * slot to write, so a distance of 1 gives the newest sample and 0 the oldest. Example,
         * capacity 20 after 25 adds (head 5): distance 1 reads slot 4 (add 25) and distance 0
         * reads slot 5 (add 6). Unwritten slots read as 0. offset must not exceed maxDepth, since
         * larger values are not wrapped.
         */
        public float[] get(int offset) {
            index = maxDepth - offset;
            index = head - index;

            while (true) {
                if (index >= 0) {
                    return buffer[index];
                }

                index += capacity;
            }
        }
    }
}
