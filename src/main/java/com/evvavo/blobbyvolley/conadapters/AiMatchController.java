/*
 * Runs a practice mode where the controlled player copies the human player's target and jump input
 * from the other side of the net, and every player touch adds to a running score. handleHit
 * updates that score, the best score kept in AchievementStore and two touch-streak flags.
 * resumeAfterPause checks the end-of-run flags before it zeroes the score. Three text blocks show
 * the nickname, best score and current score; resetRound registers them and onPause unregisters
 * them. updateFrame sets the mirrored target before the inherited movement step, then runs one
 * jump tracker per player.
 */
package com.evvavo.blobbyvolley.conadapters;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.game.AchievementStore;
import com.evvavo.blobbyvolley.game.Player;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.render.GameScene;

public class AiMatchController extends MatchController {


    public boolean serveDone = false;
    public boolean pointPending = false;
    public boolean ballDropped = false;
    public int idleFrames = 0;
    /**
     * consecutiveHits counts first touches in a row toward mirrorOnFire at 20; streak counts
     * juggler returns toward mirrorJuggler at 5. resumeAfterPause resets both.
     */
    private int consecutiveHits = 0;
    private int streak = 0;
    TextBlock statusDisplay;
    TextBlock bestScoreDisplay;
    private boolean vsComputer = true;
    private AchievementTracker playerTracker = new AchievementTracker();
    private AchievementTracker opponentTracker = new AchievementTracker();
    Player humanPlayer;
    TextBlock scoreDisplay;

    /**
     * Player touches since the last resumeAfterPause or initial reset, shown in scoreDisplay and
     * compared with mirrorTouches.
     */
    int score;

    public AiMatchController(GameScene gameScene, Player player) {
        super(gameScene, player);
        // The mirrored player is always the scene's player1, whichever player is passed to the
        // constructor.
        humanPlayer = gameScene.player1;
        statusDisplay = new TextBlock(gameState.app.leftDrawer, 20, (short) 1, false);
        bestScoreDisplay = new TextBlock(gameState.app.leftDrawer, 30, (short) -1, false);
        scoreDisplay = new TextBlock(gameState.app.leftDrawer, 30, (short) -1, false);
    }



    @Override
    public void resetRound(boolean initial) {
        // Only an initial reset runs the base reset and zeroes the score; otherwise the text
        // blocks are just re-registered and rebuilt, and the score carries over.
        if(initial){super.resetRound(initial); score = 0;}

        scoreDisplay.register();
        statusDisplay.register();
        bestScoreDisplay.register();

        statusDisplay.clear();
        statusDisplay.setOrigin(790, 20f);
        statusDisplay.appendString(Settings2.INSTANCE.nickname);
        bestScoreDisplay.clear();
        bestScoreDisplay.setOrigin(10,20f);
        bestScoreDisplay.appendString(gameState.getString(R.string.best_score));

        // The minimum length is set to the label's length before the number is appended.
        bestScoreDisplay.setMinLength(bestScoreDisplay.length);
        bestScoreDisplay.appendInt(AchievementStore.INSTANCE.mirrorTouches);

        scoreDisplay.clear();
        scoreDisplay.setOrigin(10, 70f);
        scoreDisplay.appendString(gameState.getString(R.string.score));
        scoreDisplay.setMinLength(scoreDisplay.length);
        scoreDisplay.appendInt(score);

        player.setShowArrow(true);
        serveDone = false;
        pointPending = false;
        ballDropped = false;
        idleFrames = 0;
    }

    @Override
    public void endMatch() {
    }



    @Override
    public void awardPoint(Player loser, Player scorer) {
        super.awardPoint(loser, scorer);
    }

    @Override
    public void handleHit(Player hitter, Player other, boolean hitPlayer) {
        if(hitPlayer) {
            gameState.app.soundManager.playSound(1);
            hitter.touchCount++;
            // The juggler streak counts only the first touch of a turn. It grows when the other
            // side had used exactly 3 touches, and five in a row sets the flag. other.touchCount
            // is read here, before it is cleared further down.
            if (vsComputer && hitter.touchCount == 1) {
                if (!AchievementStore.INSTANCE.mirrorJuggler) {
                    if (other.touchCount == 3) {
                        streak++;
                    } else {
                        streak = 0;
                    }
                    if (streak == 5) {
                        AchievementStore.INSTANCE.mirrorJuggler = true;
                    }
                }
            }
            if (vsComputer) {
                if (!AchievementStore.INSTANCE.mirrorOnFire) {
                    // A second or later touch on the same side breaks the run. For example, twenty
                    // single-touch returns in a row set the flag, but a double touch at 19 drops
                    // the count to 0.
                    if (hitter.touchCount == 1) {
                        consecutiveHits++;
                        if (consecutiveHits == 20) {
                            AchievementStore.INSTANCE.mirrorOnFire = true;
                        }
                    } else {
                        consecutiveHits = 0;
                    }
                }
            }
            hitter.refreshAnimation();
            other.touchCount = 0;

            // applyPoint(hitter, other) makes the other side the scorer and next server. The touch
            // is still counted in score below. With maxScore 3, the fourth touch in a row triggers
            // this.
            if(hitter.touchCount > gameState.maxScore) {
                gameState.ball.velocity.scale(0.6f);
                applyPoint(hitter, other);
            }
            score++;
            // A new best is stored at once, so the best-score text always shows the highest run so
            // far.
            if(score > AchievementStore.INSTANCE.mirrorTouches) {
                AchievementStore.INSTANCE.mirrorTouches = score;
                refreshBestScore();
            }
            refreshScoreDisplay();
        }
        // These flags are cleared on every call, even when hitPlayer is false.
        serveDone = false;
        pointPending = false;
        ballDropped = false;
        idleFrames = 0;
    }

    @Override
    public void resumeAfterPause() {
        super.resumeAfterPause();

        serveDone = false;
        pointPending = false;
        ballDropped = false;
        consecutiveHits = 0;
        streak = 0;
        // The checks run before score is zeroed below, so they see the final score of the run.
        if(score >= 30) {
            gameState.app.showMessage("CgkIh_vu9PcKEAIQBA");
        }
        if(vsComputer) {
            if (score >= 10 && !AchievementStore.INSTANCE.mirrorAddict) {
                if (AchievementStore.INSTANCE.mirrorGames >= 20) {
                    AchievementStore.INSTANCE.mirrorAddict = true;
                }
            }
        }
        if(vsComputer) {
            if (!AchievementStore.INSTANCE.masterMirrorMode) {
                if (AchievementStore.INSTANCE.mirrorTouches >= 50) {
                    AchievementStore.INSTANCE.masterMirrorMode = true;
                }
            }
        }
        score = 0;
        refreshScoreDisplay();
    }

    public void refreshScoreDisplay() {
        scoreDisplay.truncate(7);
        scoreDisplay.appendInt(score);
    }

    public void refreshBestScore() {
        bestScoreDisplay.truncate(12);
        bestScoreDisplay.appendInt(AchievementStore.INSTANCE.mirrorTouches);
    }


    @Override
    public void onPause() {
        scoreDisplay.unregister();
        statusDisplay.unregister();
        bestScoreDisplay.unregister();
    }

    @Override
    public void release() {

        // onPause must run first to unregister the text blocks. After this, any call that touches
        // the nulled fields, such as resetRound, throws NullPointerException.
        onPause();
        scoreDisplay = null;
        statusDisplay = null;
        bestScoreDisplay = null;
        gameState = null;
    }

    @Override
    public void updateFrame(long dt) {
        // mirror the human player's target on the other side of the net
        if(player.side == 0) {
            // Worked example: a human target of 622.5 gives 187.5 on side 0, and a human target of
            // 177.5 gives 612.5 on side 1.
            player.moveTo(humanPlayer.targetX - 435f);
            player.jumpPressed = humanPlayer.jumpPressed;
        }
        else {
            player.moveTo(humanPlayer.targetX + 435f);
            player.jumpPressed = humanPlayer.jumpPressed;
        }
        // The target and jump are set before the base movement step so that they take effect this
        // frame. The trackers run after it, so they see the updated positions.
        super.updateFrame(dt);
        playerTracker.checkJumpOverBall(gameState.player1, gameState);
        opponentTracker.checkJumpOverBall(gameState.player2, gameState);
    }
}
