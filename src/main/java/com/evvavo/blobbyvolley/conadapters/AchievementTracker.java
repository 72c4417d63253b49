package com.evvavo.blobbyvolley.conadapters;

import com.evvavo.blobbyvolley.game.Player;
import com.evvavo.blobbyvolley.render.GameScene;

/**
 * Reports when a jump starts on one side of an x mark (200 for side 0, 600 for side 1) and
 * ends at least 10 past it on the other side. Touching the ball or losing the serving flag
 * cancels the jump being tracked.
 */
public class AchievementTracker {

    private boolean tracking = false;
    private float startX = 0f;

    private void reportAchievement(GameScene context) {
        context.app.showMessage("CgkIh_vu9PcKEAIQAw");
    }

    public void checkJumpOverBall(Player player, GameScene context) {

        if(context.gameLogic.playerTouchedBall) {
            tracking = false;
            return;
        }
        if(!player.isServing()) {
            tracking = false;
            return;
        }
        if(player.isJumping) {
            if(!tracking) {
                // Recorded only on the first jumping frame, so startX is where the jump began.
                startX = player.position.vx;
                tracking = true;
            }
            return;
        }

        // after the jump, check whether the player crossed the threshold around its start value
        if(tracking) {

            float currentX = player.position.vx;
            if(player.side == 0) {
                if(startX < 200.0f && currentX > 210.0f) {
                    reportAchievement(context);
                } else if(startX > 200.0f && currentX < 190.0f) {
                    reportAchievement(context);
                }

            } else if(player.side == 1) {
                if(startX > 600.0f && currentX < 590.0f) {
                    reportAchievement(context);
                } else if(startX < 600.0f && currentX > 610.0f) {
                    reportAchievement(context);
                }
            }
        } else {
            tracking = false;
            return;
        }


        tracking = false;
    }
}
