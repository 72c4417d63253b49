/*
 * Positions and draws the ball, its highlight, its shadow and an indicator from the public
 * position and velocity that callers set before calling update. update turns the horizontal
 * velocity into spin, accumulates rotation and moves every quad. The draw methods then render the
 * quads, and drawBall rotates only the ball quad, not its highlight. The ball and highlight
 * positions are set while holding this object's lock.
 */
package com.evvavo.blobbyvolley.conadapters.multi;

import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.game.Vector2;
import com.evvavo.blobbyvolley.render.MultiplayerScene;
import com.evvavo.blobbyvolley.ui.TexturedQuad;

import javax.microedition.khronos.opengles.GL10;

public class BallRenderer {

	public Vector2 position = new Vector2(0f, 0f);
	public Vector2 velocity = new Vector2(0f, 0f);
	private float rotation = 0f;
	public float spin = 1f;
	private boolean indicatorVisible = false;

	private TexturedQuad ball = new TexturedQuad(64f, 64f, 0f, 0f, .39f, TexManager.INSTANCE
			.getTexture("ball01"));
	private TexturedQuad ballHighlight = new TexturedQuad(64f, 64f, 0f, 0f, .389f, TexManager.INSTANCE
			.getTexture("ball01_s"));
	private TexturedQuad ballShadow = new TexturedQuad(64f, 25f, 0f, 0f, .4f, TexManager.INSTANCE
			.getTexture("ball_shadow"));
	private TexturedQuad indicator = new TexturedQuad(32f, 32f, 0f, 0f, 0.9f, TexManager.INSTANCE
			.getTexture("indicator"));

	public BallRenderer(MultiplayerScene scene) {

	}

	/**
	 * Spin per call comes from velocity.vx. For example, vx -1.9 gives spin 2, which adds 2
	 * degrees. The % keeps rotation within (-360, 360).
	 */
	public void update() {
		if (velocity.vx == 0f) {
			spin = 0f;
		} else {
			spin = -velocity.vx / 0.95f;
		}
		rotation = (rotation + spin) % 360f;

		// position is the ball centre and the ball quad is 64 wide, so subtracting 32 gives its
		// corner.
		float ballx = position.vx - 32f;
		float bally = position.vy - 32f;

		synchronized (this) {
			ball.setPosition(ballx, bally);
			ballHighlight.setPosition(ballx, bally);
		}
		// The shadow moves right and up as the ball rises. For example, bally 400 puts it at
		// (ballx, 470), and bally 0 puts it at (ballx + 80, 430).
		ballShadow.setPosition(ballx + ((400f - bally) / 5f), 470f - ((400f - bally) / 10f));
		// The indicator is 32 wide, so ballx + 16 centres it on position.vx at the top edge.
		indicator.setPosition(ballx + 16f, 0f);

		// The indicator shows only while the ball centre is above the top of the screen.
		indicatorVisible = position.vy < 0f;
	}

	public void drawShadow(GL10 gl) {
		ballShadow.draw(gl);
	}

	public void drawIndicator(GL10 gl) {
		if (indicatorVisible) {
			indicator.draw(gl);
		}
	}

	public void drawBall(GL10 gl) {
		ball.drawRotated(gl, rotation);

		ballHighlight.draw(gl);
	}
}
