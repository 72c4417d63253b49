/*
 * Base for the computer players over an AiMatchAdapter. think, update, reset and onRoundEnd are
 * empty hooks for subclasses to override, and the accessors pass ball, touch and player state and
 * the moveTo and jump calls straight to the adapter. gravity is set to 0.322 for subclasses to
 * use.
 */
package com.evvavo.blobbyvolley.conadapters.ai;

import com.evvavo.blobbyvolley.conadapters.AiMatchAdapter;

import java.util.Random;

public class AiBase {

    Random random;
    AiMatchAdapter game;
    protected float gravity;

    public AiBase(AiMatchAdapter adapter) {
        random = new Random();
        game = adapter;
        gravity = 0.322f;
    }

    public void think() {

    }

    public void update(boolean newHit) {

    }

    public void reset() {

    }

    public void onRoundEnd() {

    }

    /**
     * Returns getTouchCount() unchanged.
     */
    public int getTouchCount() {
        return game.getTouchCount();
    }

    public float getBallX() {
        return game.getBallX();
    }

    public float getBallY() {
        return game.getBallY();
    }

    /**
     * Scales the adapter's velocity by 1.15, so 10 becomes 11.5.
     */
    public float getScaledVelX() {
        return game.getBallVelX() * 1.15f;
    }

    public float getScaledVelY() {
        return game.getBallVelY() * 1.15f;
    }

    public float getOwnX() {
        return game.getOwnX();
    }

    public void moveTo(float x) {
        game.moveTo(x);
    }

    public void jump() {
        game.jump();
    }
}
