package com.evvavo.blobbyvolley.conadapters.multi.data;

import com.evvavo.blobbyvolley.conadapters.multi.BallRenderer;

import com.google.common.math.LongMath;

import java.math.RoundingMode;

/**
 * Fixed-point ball state (scale 100000). A ground hit that ends the rally is reported by throwing
 * GroundHitException.
 */
public class Ball {

	/**
	 * Current position.
	 */
	public FixedVector position = new FixedVector(0, 0);

	/**
	 * Temporary vector as offset to handle collisions.
	 */
	private FixedVector ballOffset = new FixedVector(0, 0);

	/**
	 * Direction of movement.
	 */
	public FixedVector velocity = new FixedVector(0, 0);

	/**
	 * Simulation frame handed on to a player when the ball is hit.
	 */
	public int frame;

	/**
	 * True while a ground hit ends the rally and players can hit the ball.
	 */
	public boolean groundHitArmed = true;

	/**
	 * Length of the relative velocity between ball and player at the last hit.
	 */
	public long lastHitDistance;

	/**
	 * True until the ball is first hit; gravity only applies once it is false.
	 */
	public boolean inAir = true;

	/**
	 * Temporary vector to use in calculations
	 */
	private FixedVector netCenter = new FixedVector(0, 0);

	/**
	 * Temporary vector to use in calculations
	 */
	private FixedVector toNet = new FixedVector(0, 0);

	/**
	 * Temporary vector to use in calculations
	 */
	private FixedVector normal = new FixedVector(0, 0);

	public void setFrame(int frame) {
		this.frame = frame;
		this.velocity.x = 0;
		this.velocity.y = 0;
	}

	/**
	 * Side 0 serves from leftServeX, any other value from rightServeX. Velocity and hit state are
	 * cleared so the ball hangs still.
	 */
	public void reset(int side, int frame) {
		setFrame(frame);
		groundHitArmed = true;
		inAir = true;

		if (side == 0) {
			position.x = Constants.leftServeX;
		} else {
			position.x = Constants.rightServeX;
		}

		position.y = Constants.serveHeight;
		velocity.x = 0;
		velocity.y = 0;
		lastHitDistance = 0;
	}

	/**
	 * When side and player differ, x is mirrored and horizontal velocity negated, so each device
	 * draws itself on its own side.
	 */
	public void writeTo(BallRenderer ball, int side, int player) {
		ball.position.set(Constants.toFloat(Constants.mirrorX(position.x, side,
				player)), Constants.toFloat(position.y));
		ball.velocity.vx = Constants.toFloat(Constants.negateIfSide(velocity.x,
				side, player));
		ball.velocity.vy = Constants.toFloat(velocity.y);
		ball.update();
	}

	/**
	 * Creates a psuedo-deepcopy of another ball tate for simulation purposes.
	 * 
	 * @param ball
	 *            The ball state to copy from.
	 */
	public void copyFrom(Ball ball, int frame) {

		// frame comes from the argument, not from the source ball.
		this.frame = frame;

		this.position.x = ball.position.x;
		this.position.y = ball.position.y;
		this.velocity.x = ball.velocity.x;
		this.velocity.y = ball.velocity.y;
		this.lastHitDistance = ball.lastHitDistance;
		this.groundHitArmed = ball.groundHitArmed;
		this.inAir = ball.inAir;
	}

	/**
	 * Updates gravity and adds the velocity to the current position.
	 */
	public void step() {

		// gravitation
		if (!inAir) {
			// While inAir is true there is no gravity, so a served ball hovers until its first
			// hit.
			velocity.y += Constants.gravity;
		}

		// actual movement
		position.addScaled(velocity, Constants.ballStepScale);
	}

	/**
	 * Performs collision handling with the border, the net and
	 * decides whenever the ball hits the ground.
	 * 
	 * @throws GroundHitException
	 */
	public void collideWithWorld() throws GroundHitException {

		// Collision with left border
		if ((position.x - Constants.ballHitRadius <= Constants.leftBound)
				&& (velocity.x < 0.0f)) {
			// negateX flips x only. The velocity test keeps a ball still overlapping the wall from
			// flipping back.
			velocity.negateX();

			// Collision with right border
		} else if ((position.x + Constants.ballHitRadius >= Constants.rightBound)
				&& (velocity.x > 0.0f)) {
			velocity.negateX();

			// Collision with net side of the vertical net part
		} else if ((position.y > Constants.netHeight)
				&& (Math.abs(position.x - Constants.netCenter) < (Constants.ballHitRadius + Constants.netRadius))) {
			// After the flip the ball is pushed just outside the net radius on its current side so
			// it cannot stay inside the net.
			velocity.negateX();
			if ((position.x - Constants.netCenter) > 0) {
				position.x = Constants.netCenter
						+ (Constants.ballHitRadius + Constants.netRadius);
			} else {
				position.x = Constants.netCenter - Constants.ballHitRadius
						- Constants.netRadius;
			}

			// Collision with net top
		} else {
			// The net top is treated as a circle centred at (netCenter, netHeight).
			netCenter.set(Constants.netCenter, Constants.netHeight);
			toNet.setDelta(position, netCenter);
			if (toNet.length() < (Constants.netRadius + Constants.ballHitRadius)) {
				normal.setDelta(position, netCenter);
				normal.normalize();

				long dot = normal.dot(velocity);
				// Squares carry scale 10^10. The 0.7/0.9 multiplies keep that scale, and the sqrt
				// below returns to 10^5.
				long lenSQ = velocity.length() * velocity.length();

				long v2nSQ = dot * dot;
				long v2tSQ = lenSQ - v2nSQ;

				// Keeps 70% of the squared normal speed and 90% of the tangential; normal 3.0
				// gives 9.0 squared, reduced to 6.3.
				long v2nAfter = Constants.multiplyFixed(v2nSQ, Constants.toFixed(0.7f));
				long v2tAfter = Constants.multiplyFixed(v2tSQ, Constants.toFixed(0.9f));
				long vSQ = v2nAfter + v2tAfter;

				long spd = LongMath.sqrt(vSQ, RoundingMode.HALF_EVEN);

				velocity.reflectAgainst(normal);
				velocity.normalize();
				velocity.scale(spd);

				normal.scale(Constants.netRadius + Constants.ballHitRadius);
				position.setDelta(netCenter, normal);
				position.set(Math.abs(position.x), Math.abs(position.y));
			}
		}

		// Larger y is lower, so the ball is clamped to the ground and its vertical velocity made
		// upward.
		if (position.y > Constants.groundLevel) {
			position.y = Constants.groundLevel;

			if (velocity.y > 0) {
				velocity.y = -velocity.y;
			}

			// If armed, the rally ends here. Otherwise each bounce keeps 55% of horizontal and 50%
			// of vertical speed.
			if (groundHitArmed) {
				throw new GroundHitException(position.x);
			} else {
				groundHitArmed = false;
				velocity.x = Constants.multiplyFixed(velocity.x, Constants.toFixed(0.55f));
				velocity.y = Constants.multiplyFixed(velocity.y, Constants.toFixed(0.5f));
			}

		}
	}

	/**
	 * Checks if the ball can hit a player and sends the ball off in the right
	 * direction.
	 * 
	 * @throws BallHitException
	 *             Exception to throw when the player fails.
	 */
	public void checkPlayerHit(PlayerState player) throws BallHitException {
		// Hits count only while armed. The upper reach is tested first, so it wins when both are
		// in reach.
		if (groundHitArmed) {
			if (isInReachAbove(player)) {
				bounce(player, Constants.spikeReachAbove);
			} else if (isInReachBelow(player)) {
				bounce(player, -Constants.blockReachBelow);
			}
		}
	}

	/**
	 * Outgoing speed is always hitSpeed, whatever the incoming speed. netCenter is reused as
	 * scratch.
	 */
	private void bounce(PlayerState player, long offset)
			throws BallHitException {

		// Calculate the new direction
		netCenter.clear();
		netCenter.setDelta2(velocity, player.velocity);
		// Records the relative speed before velocity is overwritten.
		lastHitDistance = netCenter.length();
		ballOffset.set(player.position.x, (player.position.y + offset));
		netCenter.setDelta2(position, ballOffset);
		netCenter.x = -netCenter.x;
		netCenter.y = -netCenter.y;

		// Apply the direction
		velocity.x = netCenter.x;
		velocity.y = netCenter.y;
		velocity.normalize();
		velocity.scale(Constants.hitSpeed);

		// Apply the displacement
		position.addScaled(velocity, Constants.ballStepScale);

		// Enable gravity
		inAir = false;

		player.registerHit(frame);
	}

	/**
	 * Enables or disables ground hit detection; disabling it also damps the
	 * velocity.
	 * 
	 * @param on
	 *            "true" to end the rally on the next ground hit
	 */
	public void setGroundHitArmed(boolean on) {
		// Disarming applies the same damping as a ground bounce.
		groundHitArmed = on;
		if (on == false) {
			velocity.x = Constants.multiplyFixed(velocity.x,
					Constants.toFixed(0.55f));
			velocity.y = Constants.multiplyFixed(velocity.y,
					Constants.toFixed(0.5f));
		}
	}

	/**
	 * Both reach tests overwrite the scratch vectors netCenter and toNet.
	 */
	public boolean isInReachBelow(PlayerState player) {
		netCenter.set(0, 0);
		toNet.set(player.position.x, player.position.y
				- Constants.blockReachBelow);
		netCenter.setDelta2(position, toNet);
		return netCenter.length() <= (Constants.ballHitRadius + Constants.blockRadius);
	}

	public boolean isInReachAbove(PlayerState player) {
		netCenter.set(0, 0);
		toNet.set(player.position.x, player.position.y
				+ Constants.spikeReachAbove);
		netCenter.setDelta2(position, toNet);
		return netCenter.length() <= (Constants.ballHitRadius + Constants.spikeRadius);
	}

}
