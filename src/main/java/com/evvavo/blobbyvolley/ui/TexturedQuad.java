/*
 * Textured rectangle drawn as a four-vertex triangle strip from native-order direct float buffers.
 * Its position is given with Y counted down from the top of a 600-high space and is stored flipped
 * for GL. Position changes and draws lock the quad, so a move never lands halfway through a draw.
 */
package com.evvavo.blobbyvolley.ui;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TexturedQuad {

	private float[] vertices;

	/**
	 * Vertices run (0,0), (0,h), (w,0), (w,h). The bottom corners take v 1 and the top corners v
	 * 0.
	 */
	private float[] texCoords = { 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f,
			0.0f };

	private Texture texture;

	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;

	public float width, height, posX, posY, depth;
	private boolean tinted=false;
	float flippedY;
	float red;
	float green;
	float blue;

	public TexturedQuad(float width, float height, float posX, float posY,
			float depth, Texture texture) {
		this.texture = texture;

		this.width = width;
		this.height = height;
		this.posX = posX;
		this.posY = posY;
		this.depth = depth;

		this.vertices = new float[] { 0.0f, 0.0f, depth, 0.0f, height, depth,
				width, 0.0f, depth, width, height, depth };

		// 4 bytes per float, in native order, with position rewound to 0 so that GL reads from the
		// first element.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);

		byteBuf = ByteBuffer.allocateDirect(texCoords.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuf.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		((Buffer) texCoordBuffer).position(0);
		// Example: posY 525 and height 75 give flippedY 0, the bottom of the space.
		flippedY = 600 - posY - height;
	}

	public TexturedQuad(float width, float height, float posX, float posY,
			float depth, float xMax, float yMax, Texture texture) {
		this(width, height, posX, posY, depth, texture);
		this.setTexCoords(xMax, yMax);
	}

	public void setTexCoords(float xMax, float yMax) {

		// Indices 1 and 5 are the v of the two bottom vertices, and 4 and 6 are the u of the two
		// right vertices. The quad then shows texture u 0 to xMax and v 0 to yMax.
		texCoordBuffer.put(1, yMax);
		texCoordBuffer.put(4, xMax);
		texCoordBuffer.put(5, yMax);
		texCoordBuffer.put(6, xMax);

	}

	public void setPosition(float xPos, float yPos) {
		synchronized (this) {
			posX = xPos;
			posY = yPos;
			notify();

			flippedY = 600 - yPos - height;
		
		}
	}

	public void draw(GL10 gl) {
		synchronized (this) {
			gl.glPushMatrix();
			// Translation places the quad's bottom-left corner; the push/pop pair keeps the
			// caller's matrix.
			gl.glTranslatef(posX, flippedY, 0);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.getGlId());

			if (tinted) {
				// The colour is multiplied into the texture only while tinted, and the mode goes
				// back to replace afterwards.
				gl.glColor4f(red, green, blue, 1.0f);
				gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
						GL10.GL_MODULATE);
			}
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

			if (tinted) {
				gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
						GL10.GL_REPLACE);
			}

			gl.glPopMatrix();
			notify();
		}

	}

	public void drawRotated(GL10 gl, float angle) {
		synchronized (this) {
			gl.glPushMatrix();
			// Moving to the centre, rotating about Z by angle degrees, then moving back spins the
			// quad about its own centre.
			gl.glTranslatef(posX + width / 2, flippedY + height / 2, 0);
			gl.glRotatef(angle, 0, 0, 1);
			gl.glTranslatef(-width / 2, -height / 2, 0);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.getGlId());

			if (tinted) {
				gl.glColor4f(red, green, blue, 1.0f);
				gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
						GL10.GL_MODULATE);
			}
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

			if (tinted) {
				gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
						GL10.GL_REPLACE);
			}

			gl.glPopMatrix();
			notify();
		}

	}

	/**
	 * Only the right-hand x (indices 6 and 9) and u (4 and 6) change, so the left edge stays fixed
	 * and the texture is cropped, not squeezed. For example, 0.5 gives half the width and u 0.5.
	 * This overwrites any xMax from setTexCoords.
	 */
	public void setScale(float scale) {
		vertexBuffer.put(6, width*scale);
		vertexBuffer.put(9, width*scale);

		texCoordBuffer.put(4, scale);
		texCoordBuffer.put(6, scale);

	}

}
