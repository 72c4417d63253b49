/*
 * Holds one blob's score, name and on-screen sprites, and places them for drawing. The constructor
 * picks one of two four-frame sprite sets by Side and builds an arrow quad and a shadow quad.
 * update() moves every quad from position and positionX, and the draw methods render them, so
 * update() must run before drawing in a frame. The body and shadow follow position, while the
 * arrow follows positionX along a fixed row.
 */
package com.evvavo.blobbyvolley.conadapters.multi;

import com.evvavo.blobbyvolley.conadapters.multi.data.Side;
import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.game.Vector2;
import com.evvavo.blobbyvolley.ui.TexturedQuad;

import javax.microedition.khronos.opengles.GL10;

public class PlayerInfo {


	public int score = 0;
	public int playerIndex;
	public String name;
	public float positionX;
	/**
	 * Centre of the blob body in screen units; update() turns it into the quads' top-left corner.
	 */
	public Vector2 position;

	private TexturedQuad[] frames;
	private TexturedQuad arrow;
	private TexturedQuad shadow;

	private TexturedQuad currentFrame;

	public PlayerInfo(Side index) {
		position = new Vector2(0.0f, 0.0f);
		frames = new TexturedQuad[4];
		if (index == Side.PLAYER) {
			frames[0] = new TexturedQuad(75.0f, 89.0f, 0.0f, 0.0f, 0.3f,
					TexManager.INSTANCE.getTexture("r0"));
			frames[1] = new TexturedQuad(75.0f, 89.0f, 0.0f, 0.0f, 0.3f,
					TexManager.INSTANCE.getTexture("r1"));
			frames[2] = new TexturedQuad(75.0f, 89.0f, 0.0f, 0.0f, 0.3f,
					TexManager.INSTANCE.getTexture("r2"));
			frames[3] = new TexturedQuad(75.0f, 89.0f, 0.0f, 0.0f, 0.3f,
					TexManager.INSTANCE.getTexture("r3"));
		} else {
			frames[0] = new TexturedQuad(75.0f, 89.0f, 0.0f, 0.0f, 0.3f,
					TexManager.INSTANCE.getTexture("b0"));
			frames[1] = new TexturedQuad(75.0f, 89.0f, 0.0f, 0.0f, 0.3f,
					TexManager.INSTANCE.getTexture("b1"));
			frames[2] = new TexturedQuad(75.0f, 89.0f, 0.0f, 0.0f, 0.3f,
					TexManager.INSTANCE.getTexture("b2"));
			frames[3] = new TexturedQuad(75.0f, 89.0f, 0.0f, 0.0f, 0.3f,
					TexManager.INSTANCE.getTexture("b3"));
		}
		arrow = new TexturedQuad(32.0f, 32.0f, 0.0f, 0.0f, 0.35f,
				TexManager.INSTANCE.getTexture("arrow0"));
		shadow = new TexturedQuad(80.0f, 50.0f, 0.0f, 0.0f, 0.45f,
				TexManager.INSTANCE.getTexture("shadow"));
		currentFrame = frames[0];
	}

	public void release() {
	}

	public void update() {
		// Subtracting half of the 75 by 89 quad size centres the sprite on position, so vx 100
		// gives x 62.5.
		float x = (position.vx - 37.5f);
		float y = (position.vy - 44.5f);
		// The shadow moves a tenth as far as the body: y 411 puts it at 461, and y 311 puts it at
		// 451.
		shadow.setPosition(x, 461.0f - ((411.0f - y) / 10.0f));
		for (int i = 0; i < frames.length; i++) {
			frames[i].setPosition(x, y);
		}
		// Half the arrow's 32 width centres it on positionX, and it stays on a fixed row.
		arrow.setPosition(positionX - 16.0f, 467.0f);
	}

	public void setFrame(int frame) {
		// Wraps the index over the four frames, so 5 shows frames[1].
		currentFrame = frames[frame % frames.length];
	}

	public void drawShadow(GL10 gl) {
		shadow.draw(gl);
	}

	public void drawBody(GL10 gl) {
		currentFrame.draw(gl);
	}
	
	public void drawArrow(GL10 gl) {
		// Equal values hide the arrow, so it appears only while positionX is away from the body's
		// own x.
		if (positionX != position.vx) {
			arrow.draw(gl);
		}
	}
}
