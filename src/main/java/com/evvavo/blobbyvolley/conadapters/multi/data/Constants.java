/*
 * Fixed-point constants and helpers for the simulation. Each value is a long holding the float
 * scaled by 100000, and most are taken from GameLogic values. multiplyFixed, toFixed and toFloat
 * combine and convert these values. The mirror and negate helpers map x positions and speeds
 * between the two sides' views whenever the side numbers differ.
 */
package com.evvavo.blobbyvolley.conadapters.multi.data;

import com.evvavo.blobbyvolley.game.GameLogic;

public class Constants {

    /// constants needed for the simulation
    public static final long ballStepScale = toFixed(1.1f);

    public static final long blobHeight = toFixed(GameLogic.PLAYER_HEIGHT);

    public static final long blobWidth = toFixed(GameLogic.PLAYER_WIDTH);

    public static final long blockReachBelow = toFixed(GameLogic.LOWER_HAND_OFFSET);

    public static final long blockRadius = toFixed(GameLogic.LOWER_HAND_REACH);

    public static final long spikeReachAbove =  toFixed(GameLogic.UPPER_HAND_OFFSET);

    public static final long spikeRadius = toFixed(GameLogic.UPPER_HAND_REACH);

    public static final long netCenter = toFixed(GameLogic.NET_X);

    public static final long netTopY =  toFixed(GameLogic.NET_TOP_Y);

    public static final long netRadius = toFixed(GameLogic.NET_HALF_WIDTH);

    public static final long playerHeight = toFixed(GameLogic.SERVE_HEIGHT);

    public static final long netHeight =  toFixed(GameLogic.NET_HEIGHT);

    public static final long ballHitRadius = toFixed(GameLogic.BALL_RADIUS);

    public static final long courtHeight = toFixed(GameLogic.GROUND_Y);
    /**
     * The y at which a blob's centre rests on the court.
     */
    public static final long groundLevel = Constants.courtHeight - Constants.blobHeight / 2L;

    public static final long leftBound = toFixed(GameLogic.LEFT_WALL_X);

    public static final long rightBound = toFixed(GameLogic.RIGHT_WALL_X);

    public static final long bounceDamping = toFixed(GameLogic.BOUNCE_DAMPING);

    public static final long jumpSpeed = toFixed(GameLogic.JUMP_SPEED);

    public static final long blobSpeed = toFixed(GameLogic.MAX_HORIZONTAL_SPEED);

    public static final long jumpBuffer = toFixed(GameLogic.ARM_GRAVITY);

    public static final long blobGravity = toFixed(GameLogic.PLAYER_GRAVITY);

    public static final long gravity =  toFixed(0.322f);

    public static final long hitSpeed = toFixed(13.125f);

    public static final long serveHeight = toFixed(GameLogic.SERVE_BALL_Y);

    public static final long leftServeX = toFixed(200.0f);

    public static final long rightServeX = toFixed(600.0f);

    public static final long leftStartX = toFixed(177.5f);

    public static final long rightStartX = toFixed(GameLogic.RIGHT_SERVE_X);

    /**
     * Midpoint between the two walls, worked out from their fixed values.
     */
    public static final long centerX = leftBound + (rightBound - leftBound) / 2L;

    // Fixed-point values use a scale of 100000.
    public static long multiplyFixed(long a, long b) {
        // Rescales the raw product: 2.0 times 1.5 is 200000 * 150000 / 100000 = 300000, which is
        // 3.0. The raw product overflows once it passes Long.MAX_VALUE, so two factors near
        // 3,000,000,000 raw are already too large.
        return (a * b) / 100000L;
    }

    public static long mirrorX(long x, int from, int to)
    {
        // When the sides differ, the input and the result always add up to rightBound, which
        // reflects x about half of rightBound; equal sides return x unchanged.
        if(from != to)
            return Constants.rightBound - x;
        else
            return x;
    }

    public static long mirrorHalfX(long x, int from, int to)
    {
        // Same reflection, but about a fixed 365 units, so x and the result add up to 365.
        if(from != to)
            return Constants.toFixed(365.0f) - x;
        else
            return x;
    }

    public static long offsetForSide(long x, int side)
    {
        // Side 0 keeps x; any other side shifts it right by 435 units.
        if(side == 0)
            return x;
        else
            return x + Constants.toFixed(435.0f);
    }

    public static long negateIfSide(long i, int from, int to)
    {
        // Flips the sign of a speed exactly when mirrorX would reflect the matching position.
        if(from != to)
            return -i;
        else
            return i;
    }

    public static long toFixed(float f) {
        // The cast truncates toward zero after the float multiply: 13.125f gives exactly 1312500.
        return (long)(100000.0f * f);
    }

    public static float toFloat(long f) {
        // Inverse of toFixed: 1312500 becomes 13.125f.
        return f / 100000.0f;
    }
}
