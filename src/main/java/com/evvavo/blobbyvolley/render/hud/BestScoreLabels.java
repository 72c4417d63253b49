/*
 * Shows two best-score lines, each a fixed prefix followed by a stored count, and swaps their
 * order on a cycle. show refreshes the counts and registers both labels. animate, called once per
 * tick, waits 200 ticks and then slides both labels 4 units per tick for 16 ticks. After that the
 * timer restarts and the other label takes the 480 row.
 */
package com.evvavo.blobbyvolley.render.hud;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.game.AchievementStore;
import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.render.Scene;

public class BestScoreLabels {
    TextBlock mirrorLabel;
    TextBlock angryLabel;
    
    int timer = 0;
    int showDelay = 200;
    int pad = 0;
    int phase = 0;
    int mirrorPhase = 0;
    int angryPhase = 1;
    GameView resources;
    
    public BestScoreLabels(Scene scene) {
        resources = scene.app;
        mirrorLabel = new TextBlock(resources.leftDrawer, 20, (short) -1, 0.9f, false);
        mirrorLabel.appendString(scene.getString(R.string.mirror_best));
        // refresh cuts each label back to 13 and 12 characters before appending the count, so
        // repeated refreshes replace the number instead of adding to it.
        mirrorLabel.setMinLength(mirrorLabel.length);
        mirrorLabel.setOrigin(20, 540);
        
        angryLabel = new TextBlock(resources.leftDrawer, 20, (short) -1, 0.9f, false);
        angryLabel.appendString(scene.getString(R.string.angry_best));
        angryLabel.setMinLength(angryLabel.length);
        angryLabel.setOrigin(20, 630);
    }
    
    public void refresh() {
        mirrorLabel.truncate(13);
        mirrorLabel.appendInt(AchievementStore.INSTANCE.mirrorTouches);
        angryLabel.truncate(12);
        angryLabel.appendInt(AchievementStore.INSTANCE.angryTouches);
    }
    
    public void animate() {
        timer++;
        if (timer >= showDelay) {
            // Example in the mirror phase: at timer 215, angry sits at 480+60 = 540 and mirror at
            // 600. The phase then flips, so after the next 200-tick wait mirror restarts at 480.
            if (phase == mirrorPhase) {                
                angryLabel.setOrigin(20, 480 + (timer - showDelay)*4);
                mirrorLabel.setOrigin(20, 540 + (timer - showDelay)*4);
                if (timer - showDelay >= 15) {
                    timer = 0;
                    phase = angryPhase;
                }
            } else {
                mirrorLabel.setOrigin(20, 480 + (timer - showDelay)*4);
                angryLabel.setOrigin(20, 540 + (timer - showDelay)*4);
                if (timer - showDelay >= 15) {
                    timer = 0;
                    phase = mirrorPhase;
                }
            }
        }
    }
    
    public void show() {
        refresh();
        mirrorLabel.register();
        angryLabel.register();
    }
    
    public void hide() {
        mirrorLabel.unregister();
        angryLabel.unregister();
    }
}
