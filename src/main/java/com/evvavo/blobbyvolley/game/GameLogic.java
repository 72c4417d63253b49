package com.evvavo.blobbyvolley.game;

import com.evvavo.blobbyvolley.render.GameScene;

/**
 * Per-frame rules for two players and one ball on an 800-wide court with the net at x 400.
 * Positions are centres, and y grows downward, so the ground is at the larger y.
 */
public class GameLogic {

    public static float GRAVITY = 2.5f;

    public static float PLAYER_HEIGHT = 89f;
    public static float PLAYER_WIDTH = 75f;

    public static float LOWER_HAND_OFFSET = 19f; // (px) hand offset from player body
    public static float LOWER_HAND_REACH = 25f; // (px) collision radius
    public static float UPPER_HAND_OFFSET = 13f; // (px)
    public static float UPPER_HAND_REACH = 33f; // (px) collission radius
    public static float NET_X = 400f; // (px) X
    public static float NET_TOP_Y = 438f; // (px) top point of net
    public static float NET_HALF_WIDTH = 7f; // (px) half width of net
    public static float SERVE_HEIGHT = 154f;
    public static float NET_HEIGHT = 284f;
    public static float BALL_RADIUS = 31.5f; // (px)
    public static float GROUND_Y = 500f; // (y coord)
    /**
     * Player centre y when standing: 500 - 89 / 2 = 455.5.
     */
    public static float GROUND_CONTACT_Y = GROUND_Y - PLAYER_HEIGHT / 2;
    public static float LEFT_WALL_X = 0f;
    public static float RIGHT_WALL_X = 800f;

    public static float BOUNCE_DAMPING = 0.5f;

    public static float JUMP_SPEED = 15.1f;
    public static float MAX_HORIZONTAL_SPEED = 4.5f;

    /**
     * 800 - 177.5 = 622.5.
     */
    public static final float RIGHT_SERVE_X = RIGHT_WALL_X - 177.5f;
    public static float ARM_GRAVITY = 0.44f;
    public static float PLAYER_GRAVITY = 0.88f;

    /**
     * 269 + 31.5 = 300.5, the ball centre y that resetServe serves from.
     */
    public static float SERVE_BALL_Y = 269f + BALL_RADIUS;

    /**
     * Working values reused by every update instead of locals.
     */
    float netTopDistance;
    float previousX;
    float targetX;
    float normalSpeedSq;
    float perpendicularSpeedSq;
    float newBallSpeed;

    private boolean leftPlayerHitBall;
    private boolean rightPlayerHitBall;

    public Player leftPlayer;
    public Player rightPlayer;

    private GameScene gameState;
    private Ball world;

    public String message = "";

    private float serveTargetLeft = 50 + 150;
    private float idleTime = 0;

    /** Did player take any ball action this point? */
    public boolean playerTouchedBall = false;

    /** Ball is in play and can be hit by players */
    public boolean ballInPlay = true;

    /** Speed of last hit */
    public float hitSpeed = 0;

    public float sideHitSpeed = 0;

    private boolean isPaused = false;

    Vector2 playerPosition = null;
    Vector2 handPoint = null;

    public GameLogic(GameScene gameState) {
        this.gameState = gameState;
        this.world = gameState.ball;
        this.scratchA = new Vector2(0, 0);
        handPoint = new Vector2(0, 0);
        this.scratchB = new Vector2(0, 0);
        this.scratchC = new Vector2(0, 0);
    }

    /**
     * isBallNearLowerHand and isBallNearUpperHand overwrite scratchA and scratchB, so a caller
     * must not keep values in them across those calls.
     */
    private Vector2 scratchA; // general purpose scratch variables to avoid allocation
    private Vector2 scratchB;
    private Vector2 scratchC;

    public float lowestBallY = 550;

    /**
     * One simulation step. Movement is per call and not scaled by delta; delta only reaches
     * physics and the player animations.
     */
    public void update(long delta) {
        // Cleared first so hitThisFrame reflects only this step's contacts.
        leftPlayerHitBall = false;
        rightPlayerHitBall = false;

        updatePlayer(gameState.player1);

        gameState.currentMatch.updateFrame(delta);

        // gravity only acts once the ball has been touched
        if (playerTouchedBall) {
            // Until the first touch the ball hangs at its serve spot. After that it gains 0.322 of
            // downward speed each step.
            world.velocity.vy += 0.322f;
        }

        // Each step moves the ball by 1.15 times its velocity.
        world.position.addScaled(world.velocity, 1.15f);

        // players can hit the ball
        if (ballInPlay) {
            // Hits are only tested while ballInPlay is true; the ground bounce below applies
            // only when it is false.
            if (!leftPlayer.hitsReportedRemotely) {
                hitBall(leftPlayer);
            }
            if (!rightPlayer.hitsReportedRemotely) {
                hitBall(rightPlayer);
            }
        }
        // bounce on the ground
        else if (world.position.vy + BALL_RADIUS > 500.0) {
            // Vertical speed is reversed and halved, horizontal speed cut to 55%, then the ball is
            // clamped onto the ground: vy 8 becomes -4, vx 4 becomes 2.2.
            world.velocity.vy = -world.velocity.vy;
            world.velocity.vy = world.velocity.vy * 0.5f;
            world.velocity.vx = world.velocity.vx * 0.55f;
            world.position.vy = 500f - BALL_RADIUS;
        }


        // update side ball hits
        if (world.isSideEnabled(leftPlayer) || world.isSideEnabled(rightPlayer)) {
            if (world.isSideEnabled(leftPlayer)) {
                leftPlayerHitBall = true;
            }
            if (world.isSideEnabled(rightPlayer)) {
                rightPlayerHitBall = true;
            }
            playerTouchedBall = true;
        }

        // wall collision
        if (world.position.vx - BALL_RADIUS <= LEFT_WALL_X && world.velocity.vx < 0) {
            // At most one of wall, net side or net top is resolved per step. The direction test
            // keeps a ball still overlapping the wall from being flipped back.
            world.velocity.negateX();
        } else if (world.position.vx + BALL_RADIUS >= RIGHT_WALL_X && world.velocity.vx > 0) {
            world.velocity.negateX();
        } else if (world.position.vy > NET_HEIGHT && Math.abs(world.position.vx - NET_X) < BALL_RADIUS
                + NET_HALF_WIDTH) {// net collision
            // first, since side velocity is same, just negate X vel
            world.velocity.negateX();

            // hack: if we are on side of net, then position at wall of it
            // we never change position on y axis, so nothing there to fix
            if (world.position.vx - NET_X > 0) {
                // The ball centre is set 38.5 px from x 400 (361.5 or 438.5), on whichever side it
                // already is.
                world.position.vx = NET_X + (BALL_RADIUS + NET_HALF_WIDTH);
            } else {
                world.position.vx = NET_X + (-BALL_RADIUS - NET_HALF_WIDTH);
            }
        } else {
            // test net top collision          
            scratchA.set(GameLogic.NET_X, GameLogic.NET_HEIGHT);
            // Offset of the ball from the net top point (400, 284). A hit is a distance below 7 +
            // 31.5 = 38.5.
            scratchB.difference(world.position, scratchA);
            netTopDistance = scratchB.length();

            // fix position
            if (netTopDistance < NET_HALF_WIDTH + BALL_RADIUS) {

                // get incident vector
                scratchC.difference(world.position, scratchA);
                scratchC.normalize();

                // split current vector in perpendicular and parallel
                // don't use damping for parallel part
                normalSpeedSq = scratchC.dot(world.velocity);
                // The normal part keeps 70% of its squared size and the rest keeps 90%. Speed 10
                // with normal part 6: 36 * 0.7 + 64 * 0.9 = 82.8, new speed about 9.1.
                normalSpeedSq *= normalSpeedSq;
                perpendicularSpeedSq = world.velocity.length() * world.velocity.length() - normalSpeedSq;

                normalSpeedSq *= 0.7f;
                perpendicularSpeedSq *= 0.9f;

                // recombine
                newBallSpeed = (float) Math.sqrt(normalSpeedSq + perpendicularSpeedSq);

                // bounce
                world.velocity.reflect(scratchC);
                // The reflection sets only the direction; the length is replaced by newBallSpeed.
                world.velocity.normalize();
                world.velocity.scale(newBallSpeed);

                // twiddle position to avoid penetration
                scratchC.scale(BALL_RADIUS + NET_HALF_WIDTH);
                world.position.difference(scratchA, scratchC);
                world.position.set(Math.abs(world.position.vx), Math.abs(world.position.vy));
            }
        }

        // prevent players from passing through the net
        if (leftPlayer.position.vx + UPPER_HAND_REACH > NET_X - NET_HALF_WIDTH) {
            // The left centre is kept at or left of 400 - 7 - 33 = 360, and the right at or right
            // of 440. These run after movement, so they override this step's position.
            leftPlayer.position.vx = NET_X - NET_HALF_WIDTH - UPPER_HAND_REACH;
        }

        if (rightPlayer.position.vx - UPPER_HAND_REACH < NET_X + NET_HALF_WIDTH) {
            rightPlayer.position.vx = NET_X + NET_HALF_WIDTH + UPPER_HAND_REACH;
        }

        // Walls clamp the centre, not the body edge.
        if (leftPlayer.position.vx < LEFT_WALL_X) {
            leftPlayer.position.vx = LEFT_WALL_X;
        }

        if (rightPlayer.position.vx > RIGHT_WALL_X) {
            rightPlayer.position.vx = RIGHT_WALL_X;
        }

        leftPlayer.hitThisFrame = leftPlayerHitBall;
        rightPlayer.hitThisFrame = rightPlayerHitBall;

        // Sprites are placed from the clamped positions, so this must follow the clamps above.
        leftPlayer.updateSprites();
        rightPlayer.updateSprites();
        world.update();
        leftPlayer.update(delta);
        rightPlayer.update(delta);
    }

    public void setBallInPlay(boolean inPlay) {
        ballInPlay = inPlay;
    }

    /** Has current volley ended? */
    public boolean isPointOver() {
        // A point ends when both players stand, the ball is out of play, the ball is nearly
        // still vertically (|vy| < 1.5) and its centre is below y 430.
        if (areBothPlayersGrounded() && !ballInPlay && world.velocity.vy < 1.5f && world.velocity.vy > -1.5f && world.position.vy > 430) {
            return true;
        }
        if (sideHitSpeed > GRAVITY) {
            return true;
        }
        return false;
    }

    /** Are players at ground */
    public boolean areBothPlayersGrounded() {
        return isPlayerGrounded(leftPlayer) && isPlayerGrounded(rightPlayer);
    }

    /**
     * Side 0 serves from (200, 300.5) and side 1 from (600, 300.5). Any other side keeps the ball
     * position but still clears velocity and flags.
     */
    public void resetServe(Player player) {
        if (player.side == 0) {
            world.position.set(200, SERVE_BALL_Y);
        } else if (player.side == 1) {
            world.position.set(600, SERVE_BALL_Y);
        }
        world.velocity.zero();
        playerTouchedBall = false;
        ballInPlay = true;
        hitSpeed = 0;
    }

    public boolean isPlayerGrounded(Player player) {
        if (player.side == 0) {
            return leftPlayer.position.vy >= GROUND_CONTACT_Y;
        } else if (player.side == 1) {
            return player.position.vy >= GROUND_CONTACT_Y;
        }
        return false;
    }

    public void updatePlayer(Player player) {
        // The side flag is cleared before any hit test of this step.
        world.setSideEnabled(player, false);

        if (player.jumpPressed) {
            if (isPlayerGrounded(player)) {
                // A jump starts only from the ground. In the starting step vy is -15.1 - 0.44 +
                // 0.88 = -14.66. While jump stays pressed, the 0.44 cancels half of PLAYER_GRAVITY,
                // so holding jumps higher.
                player.velocity.vy = -JUMP_SPEED;
                player.jump();
            }
            player.velocity.vy -= ARM_GRAVITY;
        }

        // Horizontal steps are capped at 4.5 px. A target 10 px away is reached in steps of 4.5,
        // 4.5 and 1, ending exactly on targetX so this test turns false.
        if (player.position.vx != player.targetX) {
            previousX = player.position.vx;
            targetX = player.targetX;

            if (targetX < previousX) {
                if (previousX - targetX > MAX_HORIZONTAL_SPEED) {
                    player.velocity.vx = -MAX_HORIZONTAL_SPEED;
                } else {
                    player.velocity.vx = -(previousX - targetX);
                }
            } else if (targetX > previousX) {
                if (targetX - previousX > MAX_HORIZONTAL_SPEED) {
                    player.velocity.vx = MAX_HORIZONTAL_SPEED;
                } else {
                    player.velocity.vx = (targetX - previousX);
                }
            }

            player.startMoving();
        } else {
            player.velocity.vx = 0;
            player.stopMoving();
        }

        player.velocity.vy += PLAYER_GRAVITY;
        player.applyVelocity(player.velocity);
        if (player.position.vy > GROUND_CONTACT_Y) {
            // The landing animation runs only for falls faster than 3.5 per step. The player is
            // snapped to 455.5 either way.
            if (player.velocity.vy > 3.5f) {
                player.land();
            }
            player.position.vy = GROUND_CONTACT_Y;
            player.velocity.vy = 0;
        }
    }

    /**
     * The upper hand is tested first, so when both reach the ball it decides the bounce.
     */
    public void hitBall(Player player) {

        if (isBallNearUpperHand(player)) {
            // reflect ball by hand vector
            scratchA.zero();
            scratchA.subtract(world.velocity, player.velocity);
            // hitSpeed records the speed before the hit; the new speed below does not use it.
            hitSpeed = scratchA.length();

            playerPosition = player.position;
            handPoint.set(playerPosition.vx, playerPosition.vy + UPPER_HAND_OFFSET);
            scratchA.subtract(world.position, handPoint);
            // scratchA is the ball-to-hand offset; reversed, it points from the hand to the ball.
            scratchA.vx = -scratchA.vx;
            scratchA.vy = -scratchA.vy;

            world.velocity.vx = scratchA.vx;
            world.velocity.vy = scratchA.vy;
            world.velocity.normalize();
            // Every hit leaves at 13.125 per step, whatever the incoming speed.
            world.velocity.scale(13.125f);

            // push out of ball to prevent double hit
            world.position.addScaled(world.velocity, 1.15f);

            // side enabled
            world.setSideEnabled(player, true);

        } else if (isBallNearLowerHand(player)) {
            // reflect ball by hand vector
            scratchA.zero();
            scratchA.subtract(world.velocity, player.velocity);
            hitSpeed = scratchA.length();

            playerPosition = player.position;
            handPoint.set(playerPosition.vx, playerPosition.vy - LOWER_HAND_OFFSET);
            scratchA.subtract(world.position, handPoint);
            scratchA.vx = -scratchA.vx;
            scratchA.vy = -scratchA.vy;

            world.velocity.vx = scratchA.vx;
            world.velocity.vy = scratchA.vy;
            world.velocity.normalize();
            world.velocity.scale(13.125f);

            // One extra step moves the ball about 15.1 px (13.125 * 1.15) so the next test does
            // not hit it again at once.
            world.position.addScaled(world.velocity, 1.15f);

            // side enabled
            world.setSideEnabled(player, true);
        }
    }

    /**
     * Hand centre 19 px above the body centre; hit radius 31.5 + 25 = 56.5.
     */
    public boolean isBallNearLowerHand(Player player) {
        scratchA.set(0, 0);
        scratchB.set(player.position.vx, player.position.vy - LOWER_HAND_OFFSET);
        scratchA.subtract(world.position, scratchB);
        return scratchA.length() <= BALL_RADIUS + LOWER_HAND_REACH;
    }

    /**
     * Hand centre 13 px below the body centre; hit radius 31.5 + 33 = 64.5.
     */
    public boolean isBallNearUpperHand(Player player) {
        scratchA.set(0, 0);
        scratchB.set(player.position.vx, player.position.vy + UPPER_HAND_OFFSET);
        scratchA.subtract(world.position, scratchB);
        return scratchA.length() <= BALL_RADIUS + UPPER_HAND_REACH;
    }

    /**
     * True only while ballInPlay, with the ball centre below 455.5 and right of x 400. A centre
     * exactly on the net line counts for neither court.
     */
    public boolean isBallInRightCourt() {
        return ballInPlay && world.position.vy > GROUND_CONTACT_Y && world.position.vx
                > GameLogic.NET_X;
    }

    public boolean isBallInLeftCourt() {
        return ballInPlay && world.position.vy > GROUND_CONTACT_Y && world.position.vx
                < GameLogic.NET_X;
    }
}
