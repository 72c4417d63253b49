/*
 * Simulates one blob player tick by tick and passes the result to a PlayerInfo for drawing.
 * updateInput stores the latest touch target and jump flag and reports whether they changed.
 * update then moves the player one tick toward targetX and applies jump, gravity, the court and
 * net clamps, and landing. registerHit counts ball contacts with a six-tick cooldown. touchState
 * runs a four-frame animation timed by now, which update reads but never advances, so reset or
 * copyFrom must set it before each update.
 */
package com.evvavo.blobbyvolley.conadapters.multi.data;

import com.evvavo.blobbyvolley.conadapters.multi.PlayerInfo;

/**
 * Per-player simulation state in fixed-point units. y grows downward, with groundLevel as the floor.
 * copyFrom copies it between instances and writeTo renders it.
 */
public class PlayerState
{
    /**
     * Current tick, set only by reset and copyFrom; every timer below is measured against it.
     */
    public int now;

    /**
     * 0 puts the player on the left half, and any other value on the right half, for both the
     * start position and the clamping.
     */
    public int side;

    /**
     * True after reset until the first updateInput, which therefore returns true once; while true,
     * copyFrom also takes blocking from its source.
     */
    public boolean needsSync = true;
    /**
     * While true, copyFrom overwrites targetX from its source, so a held touch keeps its own
     * target.
     */
    public boolean inputReleased = true;
    public FixedVector position = new FixedVector(0L, 0L);
    public FixedVector velocity = new FixedVector(0L, 0L);
    public long targetX = 0;
    public boolean blocking = false;
    /**
     * Set at jump takeoff and kept until a hard landing; while set, walking cannot start the touch
     * animation.
     */
    public boolean ballHit = false;

    public int score;
    /**
     * With the reset value -6, registerHit at tick 0 gives 0 - (-6) = 6, which is not above 6, so
     * the earliest counted hit is at tick 1.
     */
    public int lastHitFrame;

    public int hitCount;
    public int lastTouchTime;
    /**
     * Animation frame 0 to 3, where 0 is idle; triggerBlock starts it at 1 and advanceTouch steps
     * it every 5 ticks until it wraps to 0.
     */
    public int touchState;
    /**
     * isBlocking needs more than 120 ticks since this, so after a reset to 0 a jump request first
     * acts at tick 121.
     */
    public int lastSetTime;
    public boolean spiking;

    public void reset(int side, int now)
    {
        this.now = now;
        this.side = side;

        if (this.side == 0)
        {
            this.position.x = Constants.leftStartX;
        }
        else
        {
            this.position.x = Constants.rightStartX;
        }
        this.position.y = Constants.groundLevel;
        velocity.x = 0;
        velocity.y = 0;
        targetX = position.x;
        blocking = false;
        ballHit = false;
        score = 0;
        lastHitFrame = -6;
        hitCount = 0;
        needsSync = true;
        touchState = 0;
        inputReleased = true;
        lastTouchTime = 0;
        touchState = 0;
        lastSetTime = 0;
        spiking = false;
    }

    /**
     * With force the frame restarts at 1 whatever its state; otherwise it starts only from idle,
     * at least 5 ticks after the last change, and while ballHit is clear.
     */
    private void triggerBlock(boolean force)
    {
        if (force || (touchState == 0 && now - lastTouchTime >= 5 && !ballHit))
        {
            lastTouchTime = now;
            touchState = 1;
        }
    }

    /**
     * Example: frame 3 with 5 ticks elapsed becomes (3 + 1) % 4 = 0, and the cycle then stops
     * because it only runs above 0.
     */
    private void advanceTouch()
    {
        if(touchState > 0 && now - lastTouchTime >= 5) {
            lastTouchTime = now;
            touchState = (touchState + 1) % 4;
        }
    }

    public void resetHits()
    {
        hitCount = 0;
    }

    public void writeTo(PlayerInfo p)
    {
        // mirrorX turns x into the viewing player's frame using this player's side and the
        // PlayerInfo's index; fixed-point values are converted to float only here.
        p.position.set(Constants.toFloat(Constants.mirrorX(position.x, this.side, p.playerIndex)),
                Constants.toFloat(position.y));
        p.positionX = Constants.toFloat(Constants.mirrorX(targetX, this.side, p.playerIndex));
        if (!inputReleased)
        {

        }
        p.score = score;
        p.setFrame(touchState);
        p.update();
    }

    /**
     * now comes from the parameter, not from other; needsSync, inputReleased and spiking are never
     * copied.
     */
    public void copyFrom(PlayerState other, int now)
    {
        this.now = now;
        // Before the first input, the source's jump flag is taken; after it, the local flag set by
        // updateInput wins.
        if (needsSync) blocking = other.blocking;
        if (inputReleased)
        {
            targetX = other.targetX;
        }
        this.position.x = other.position.x;
        this.position.y = other.position.y;
        this.velocity.x = other.velocity.x;
        this.velocity.y = other.velocity.y;
        this.ballHit = other.ballHit;
        this.score = other.score;
        this.lastHitFrame = other.lastHitFrame;
        this.side = other.side;
        this.hitCount = other.hitCount;
        lastTouchTime = other.lastTouchTime;
        touchState = other.touchState;
        lastSetTime = other.lastSetTime;
    }

    public boolean updateInput(long posX, boolean touched, boolean blocking)
    {
        // && binds tighter than ||, so a changed posX counts only while touched, and a change in
        // blocking alone is never reported. Example: a held touch at the same posX with blocking
        // toggled returns false.
        boolean ret = (this.needsSync || inputReleased != !touched || posX != this.targetX && touched);
        this.needsSync = false;
        this.inputReleased = !touched;
        if (touched)
        {
            // On release targetX is kept, so the player keeps walking to the last touched x.
            this.targetX = posX;
        }
        this.blocking = blocking;
        return ret;
    }

    private boolean isBlocking()
    {
        return this.blocking && now - lastSetTime > 120;
    }

    /**
     * The steps run in a fixed order: jump impulse, horizontal step, gravity, integration, clamp
     * to the court half, landing, then animation.
     */
    public void update()
    {
        if (isBlocking())
        {
            // Only a grounded player takes off; holding blocking in the air still subtracts
            // jumpBuffer below.
            if (isOnGround())
            {
                // Player can jump
                triggerBlock(true);
                // Negative is upward. jumpBuffer is also subtracted on this same tick and on
                // every tick blocking holds.
                velocity.y = -Constants.jumpSpeed;
                ballHit = true;
            }

            velocity.y -= Constants.jumpBuffer;
        }

        if (this.position.x != this.targetX)
        {
            // The step is capped at blobSpeed and never overshoots. For example, x 100, target
            // 97, speed 5 gives velocity.x -3.
            if (this.targetX < this.position.x)
            {
                // Move left
                if (this.position.x - this.targetX > Constants.blobSpeed)
                    velocity.x = -Constants.blobSpeed;
                else
                    velocity.x = -(this.position.x - this.targetX);
            }
            else if (this.targetX > this.position.x)
            {
                // Move Right
                if (this.targetX - this.position.x > Constants.blobSpeed)
                    velocity.x = Constants.blobSpeed;
                else
                    velocity.x = this.targetX - this.position.x;
            }
            // Walking goes through the gated path, so it never restarts a running frame.
            triggerBlock(false);
        }
        else
        {
            velocity.x = 0;
        }

        // Gravity is added on every tick, grounded or not, before velocity moves the position.
        velocity.y += Constants.blobGravity;
        position.add(velocity);

        if (this.side == 0)
        {
            // The player's edge, spikeRadius from its center, may not pass the net's near face, so
            // the left player is held on the left of it.
            if (position.x + Constants.spikeRadius > Constants.netCenter - Constants.netRadius)
                position.x = Constants.netCenter - Constants.netRadius - Constants.spikeRadius;

            if (position.x < Constants.leftBound)
                position.x = Constants.leftBound;
        }
        else
        {
            // Mirror of the left case: the right player is held on the right of the net's near
            // face.
            if (position.x - Constants.spikeRadius < Constants.netCenter + Constants.netRadius)
                position.x = Constants.netCenter + Constants.netRadius + Constants.spikeRadius;

            if (position.x > Constants.rightBound)
                position.x = Constants.rightBound;
        }

        // Landed on the ground
        if (position.y > Constants.groundLevel)
        {
            // Only a landing faster than 3.5 in float units clears ballHit and replays the
            // animation; slower landings leave ballHit set.
            if (velocity.y > Constants.toFixed(3.5f))
            {
                ballHit = false;
                triggerBlock(true);
            }
            position.y = Constants.groundLevel;
            velocity.y = 0;
        }

        // Runs last, so a frame started on this tick waits the full 5 ticks before it advances.
        advanceTouch();
    }

    private boolean isOnGround()
    {
        return position.y >= Constants.groundLevel;
    }

    /**
     * A counted hit is reported by throwing BallHitException after the counters update, so callers
     * must catch it, and a hit within 6 ticks of the last one is ignored. Example: with
     * lastHitFrame 10, a hit at 16 is ignored and one at 17 is counted.
     */
    public void registerHit(int now) throws BallHitException
    {
        if (now - lastHitFrame > 6)
        {
            this.lastHitFrame = now;
            this.hitCount++;

            // Ball got hit
            triggerBlock(true);
            throw new BallHitException(this);
        }
    }
}
