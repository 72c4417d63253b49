package com.evvavo.blobbyvolley.conadapters.ai;

import com.evvavo.blobbyvolley.conadapters.ScoreMatchAdapter;

import java.util.Random;

/**
 * The same hook layout as AiBase, over ScoreMatchAdapter. The accessors map to the adapter
 * methods of the same names.
 */
public class AiAdapter {

    Random random;
    ScoreMatchAdapter game;
    protected float gravity;

    public AiAdapter(ScoreMatchAdapter adapter) {
        random = new Random();
        game = adapter;
        gravity = .322f;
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
     * Returns getTouchCount() as an int.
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
     * Velocities are scaled by 1.15: 4 becomes 4.6.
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
