package com.evvavo.blobbyvolley.conadapters;

import com.evvavo.blobbyvolley.bluetooth2.BluetoothController;
import com.evvavo.blobbyvolley.game.AchievementStore;
import com.evvavo.blobbyvolley.game.GameLogic;
import com.evvavo.blobbyvolley.game.Player;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.render.GameScene;

import java.util.Random;

/**
 * Drives one player's movement each frame and resets both players between rallies. The lifecycle
 * hooks that are empty here (onStart, onPause, onStop, release, endMatch in subclasses) are
 * meant to be overridden.
 */
public class MatchController {

    public Player servingPlayer;

    public boolean active = true;
    public boolean paused = false;

    protected float currentPosition;
    protected float targetPosition;
    protected Random random;
    protected Player player;


    public GameScene gameState;
    public boolean roundPending;
    public boolean userWon;
    public boolean matchOver;

    public MatchController(GameScene scene, Player player) {
        this.gameState = scene;
        this.player = player;
        random = new Random();
    }

    public void prepareRound() {
        roundPending = true;
    }

    /**
     * Full reset for a new match: player1 always serves, and matchOver stays false until
     * endMatch runs. The initial flag is not read here.
     */
    public void resetRound(boolean initial) {
        gameState.gameLogic.playerTouchedBall = false;
        gameState.gameLogic.ballInPlay = true;

        userWon = false;
        player.setShowArrow(false);
        gameState.gameLogic.hitSpeed = 0;
        gameState.gameLogic.lowestBallY = Settings2.INSTANCE.jumpSet;

        gameState.ball.setSideEnabled(gameState.player1, false);
        gameState.ball.setSideEnabled(gameState.player2, false);
        gameState.gameLogic.sideHitSpeed = 0;

        gameState.player1.velocity.zero();
        gameState.player2.velocity.zero();

        gameState.player1.isJumping = false;
        gameState.player2.isJumping = false;

        gameState.player1.isMoving = false;
        gameState.player2.isMoving = false;

        gameState.player1.score = gameState.player2.score = 0;
        gameState.player1.hitCooldown = gameState.player2.hitCooldown = 0;
        gameState.player1.touchCount = gameState.player2.touchCount = 0;

        // The serving player gets the serving flag, the same pairing applyPoint keeps when the
        // serve changes hands.
        servingPlayer = gameState.player1;
        gameState.player1.setServing(true);
        gameState.player2.setServing(false);

        gameState.player1.position.vy = GameLogic.GROUND_CONTACT_Y;
        gameState.player2.position.vy = GameLogic.GROUND_CONTACT_Y;

        // Side 0 is always the left player and side 1 the right; the leftSide setting only decides
        // which of the two players takes the left.
        if(Settings2.INSTANCE.leftSide) {
            gameState.gameLogic.leftPlayer = gameState.player1;
            gameState.gameLogic.rightPlayer = gameState.player2;

            gameState.player1.side = 0;
            gameState.player2.side = 1;

        } else {
            gameState.gameLogic.leftPlayer = gameState.player2;
            gameState.gameLogic.rightPlayer = gameState.player1;

            gameState.player1.side = 1;
            gameState.player2.side = 0;
        }

        // The position is written directly as well as passed to moveTo, so the player appears at
        // 622.5 at once instead of walking there from its old spot.
        gameState.gameLogic.rightPlayer.moveTo(622.5f);
        gameState.gameLogic.rightPlayer.position.vx = 622.5f;
        gameState.gameLogic.rightPlayer.updateSprites();

        gameState.gameLogic.leftPlayer.moveTo(177.5f);
        gameState.gameLogic.leftPlayer.position.vx = 177.5f;
        gameState.gameLogic.leftPlayer.updateSprites();


        // Runs after both players are placed, so the serve reset sees the final side and position
        // assignment.
        gameState.gameLogic.resetServe(servingPlayer);
        gameState.player1.hitsReportedRemotely = false;
        gameState.player2.hitsReportedRemotely = false;
        gameState.ball.update();
        matchOver = false;

    }

    /**
     * Reset between rallies. Unlike resetRound it keeps servingPlayer as set by applyPoint and
     * leaves the serving, hitsReportedRemotely and matchOver flags alone. It also starts both players 5
     * units further left (617.5 and 172.5 instead of 622.5 and 177.5).
     */
    public void resetPositions() {
        gameState.gameLogic.playerTouchedBall = false;
        gameState.gameLogic.ballInPlay = true;

        gameState.gameLogic.hitSpeed = 0;
        gameState.gameLogic.lowestBallY = Settings2.INSTANCE.jumpSet;

        gameState.ball.setSideEnabled(gameState.player1, false);
        gameState.ball.setSideEnabled(gameState.player2, false);
        gameState.gameLogic.sideHitSpeed = 0;

        gameState.player1.velocity.zero();
        gameState.player2.velocity.zero();

        gameState.player1.isJumping = false;
        gameState.player2.isJumping = false;

        gameState.player1.isMoving = false;
        gameState.player2.isMoving = false;

        gameState.player1.score = gameState.player2.score = 0;
        gameState.player1.hitCooldown = gameState.player2.hitCooldown = 0;
        gameState.player1.touchCount = gameState.player2.touchCount = 0;

        gameState.player1.position.vy = GameLogic.GROUND_CONTACT_Y;
        gameState.player2.position.vy = GameLogic.GROUND_CONTACT_Y;

        if(!Settings2.INSTANCE.leftSide) {
            gameState.gameLogic.leftPlayer = gameState.player2;
            gameState.gameLogic.rightPlayer = gameState.player1;

            gameState.player1.side = 1;
            gameState.player2.side = 0;
        } else {
            gameState.gameLogic.leftPlayer = gameState.player1;
            gameState.gameLogic.rightPlayer = gameState.player2;

            gameState.player1.side = 0;
            gameState.player2.side = 1;
        }

        gameState.gameLogic.rightPlayer.moveTo(617.5f);
        gameState.gameLogic.rightPlayer.position.vx = 617.5f;
        gameState.gameLogic.rightPlayer.updateSprites();

        gameState.gameLogic.leftPlayer.moveTo(172.5f);
        gameState.gameLogic.leftPlayer.position.vx = 172.5f;
        gameState.gameLogic.leftPlayer.updateSprites();


        gameState.gameLogic.resetServe(servingPlayer);

        gameState.ball.update();
        userWon = false;
    }

    public void onQuit() {
        BluetoothController.INSTANCE.stop();
    }

    public void endMatch() {
        matchOver = true;
        gameState.app.touchHandler.reset();
        gameState.app.touchHandler.onReset();
        gameState.overlay.setEnabled(true);
        roundPending = false;
    }

    /**
     * With hitPlayer false nothing happens. touchCount counts one side's consecutive touches, and
     * a touch by one side clears the other side's count.
     */
    public void handleHit(Player hitter, Player other, boolean hitPlayer) {
        if(hitPlayer) {
            gameState.app.soundManager.playSound(1);
            hitter.touchCount++;
            hitter.refreshAnimation();
            other.touchCount = 0;

            // too many touches in a row hands the point to the other side
            if(hitter.touchCount > gameState.maxScore) {
                gameState.ball.velocity.scale(0.6f);
                applyPoint(hitter, other);
            }
        }
    }

    public void awardPoint(Player loser, Player scorer) {
        applyPoint(loser, scorer);
    }


    public void onStart() {
    }

    public void release() {

    }

    /**
     * The new server is always the scorer, whose score is incremented. This block holds the same
     * lock as resumeAfterPause, so the serve swap and the serving player's reset cannot
     * interleave.
     */
    public void applyPoint(Player loser, Player scorer) {
        synchronized (this) {
            servingPlayer = scorer;
            gameState.gameLogic.setBallInPlay(false);
            gameState.ball.setRunning(true);

            loser.touchCount = 0;
            scorer.touchCount = 0;
            loser.hitCooldown = 0;
            scorer.hitCooldown = 0;
            gameState.ball.velocity.scale(0.6f);
            gameState.app.soundManager.playSound(0);
            scorer.score++;
            scorer.setServing(true);
            loser.setServing(false);

        }
    }

    /**
     * Turns the rules off again and puts the current server back in serve position. It relies on
     * applyPoint having set servingPlayer.
     */
    public void resumeAfterPause() {
        synchronized (this) {
            gameState.ball.setRunning(false);
            gameState.gameLogic.resetServe(servingPlayer);
        }
    }

    public void onPause() {

    }

    public void showDialog() {
        AchievementStore.INSTANCE.save(gameState.app.activity.getApplicationContext());
    }

    /**
     * Only marks the controller active; the input values are ignored at this level.
     */
    public void onInput(long dt, float x, float y, boolean pressed) {
        active = true;
    }

    public void onStop() {

    }

    /**
     * Per-frame physics for this controller's player. The order is: jump, horizontal step,
     * gravity, move, ground clamp. The clamp must come last so it corrects the position after the
     * move.
     */
    public void updateFrame(long dt) {

        gameState.ball.setSideEnabled(player, false);

        // y grows downward: the jump impulse is negative and the ground check fires when y exceeds
        // GROUND_CONTACT_Y. The impulse is given only when grounded, while ARM_GRAVITY is
        // subtracted on every jump-pressed frame.
        if (player.jumpPressed) {
            if(gameState.gameLogic.isPlayerGrounded(player)) {
                player.velocity.vy = -GameLogic.JUMP_SPEED;
                player.jump();
            }
            player.velocity.vy -= GameLogic.ARM_GRAVITY;
        }
        // move towards the target, limited to the maximum horizontal speed
        if (player.position.vx != (player.targetX)) {
            currentPosition = player.position.vx;
            targetPosition = player.targetX;
            // The step is capped so the player never overshoots. For example, if
            // MAX_HORIZONTAL_SPEED were 10, going from 130 to a target of 100 moves -10 this
            // frame, and from 104 it moves -4, landing exactly on the target.
            if(targetPosition < currentPosition) {
                if(currentPosition - targetPosition > GameLogic.MAX_HORIZONTAL_SPEED) {
                    player.velocity.vx = -GameLogic.MAX_HORIZONTAL_SPEED;
                } else {
                    player.velocity.vx = -(currentPosition - targetPosition);
                }

            } else if(targetPosition > currentPosition) {
                if(targetPosition - currentPosition  > GameLogic.MAX_HORIZONTAL_SPEED) {
                    player.velocity.vx = GameLogic.MAX_HORIZONTAL_SPEED;
                } else {
                    player.velocity.vx = targetPosition - currentPosition;
                }
            }
            player.startMoving();
        } else {
            player.velocity.vx = 0;
            player.stopMoving();
        }
        player.velocity.vy += GameLogic.PLAYER_GRAVITY;



        player.applyVelocity(player.velocity);

        // clamp to the ground and land on a fast enough fall
        if(player.position.vy > GameLogic.GROUND_CONTACT_Y) {
            // Only a fall faster than 3.5 per frame counts as a landing. Slower contacts are just
            // clamped. The speed is read before it is zeroed below.
            if(player.velocity.vy > 3.5) {
                player.land();
            }
            player.position.vy = GameLogic.GROUND_CONTACT_Y;
            player.velocity.vy = 0;
        }
    }
}
