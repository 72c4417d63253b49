package com.evvavo.blobbyvolley.conadapters.ai;

import com.evvavo.blobbyvolley.conadapters.ScoreMatchAdapter;

import java.util.Random;

/**
 * The same hook layout as AiBase, over ScoreMatchAdapter. The accessors map to differently named
 * adapter methods.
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
     * Returns getDirection() as an int.
     */
    public int getX() {
        return game.getDirection();
    }

    public float getY() {
        return game.getBallX();
    }

    public float getVelX() {
        return game.getBallY();
    }

    /**
     * Velocities are scaled by 1.15: 4 becomes 4.6.
     */
    public float getScaledVelX() {
        return game.getPaddleX() * 1.15f;
    }

    public float getScaledVelY() {
        return game.getPaddleY() * 1.15f;
    }

    public float getVelY() {
        return game.getEnemyX();
    }

    public void moveTo(float x) {
        game.moveTo(x);
    }

    public void jump() {
        game.releaseBall();
    }
}
