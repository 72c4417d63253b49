/*
 * Builds the quad and texture coordinates for one cell of a 16-column font texture, and draws it
 * with GL10 client arrays, turning screen y into GL y.
 */
package com.evvavo.blobbyvolley.font;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Glyph {	
	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;	
	float uvRowHeight;
	public float yPos;
	public float width;
	float height;

	private float[] vertices;
	private float[] uvCoords;

	public Glyph(int row, int column, short baseW, int height, float alpha, int texRows, float charScale) {
		uvRowHeight=1.0f/texRows;
		
		// Each column spans 0.0625 of u, a 32-unit cell on a 512-wide texture, and the glyph sits
		// centred in its cell: baseW 20 in column 3 runs from 0.1875+6/512 to that plus 20/512.
		// The top edge is pulled in by 0.003.
		uvCoords=new float []{
			0.0625f*column+((32.0f-baseW)/2)/512, uvRowHeight*(row+1),
			0.0625f*column+((32.0f-baseW)/2)/512, uvRowHeight*(row)+0.003f,
			0.0625f*column+((32.0f-baseW)/2)/512+((float)baseW)/512, uvRowHeight*(row+1),
			0.0625f*column+((32.0f-baseW)/2)/512+((float)baseW)/512, uvRowHeight*(row)+0.003f		
		};
		
		this.height=height;
		this.yPos=0.8f;
		// The drawn width is 1.5 times the padded texture width, times charScale.
		this.width=1.5f*baseW*charScale;
		
		// quad drawn as a triangle strip
		vertices = new float[] {
                0f, 0f, alpha,   
                0f, height, alpha,  
                this.width, 0f, alpha,   
                this.width, height, alpha
		};
		
        // GL pointer calls need direct buffers in native byte order.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
        
        byteBuffer = ByteBuffer.allocateDirect(uvCoords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        texCoordBuffer = byteBuffer.asFloatBuffer();
        texCoordBuffer.put(uvCoords);
        texCoordBuffer.position(0);
	}
	
	public void draw(GL10 gl, float x, float y) {
		// convert the screen y into GL coordinates
		yPos=-(-600+y+48);
		gl.glPushMatrix();
        gl.glTranslatef(x, yPos, 0.0f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3 );
        gl.glTranslatef(-x, -yPos, 0.0f);
        gl.glPopMatrix();
	}
	
	public void drawScaled(GL10 gl, float x, float y, float scale) {
		yPos=-(-600+y+48);
		gl.glPushMatrix();
		// Moves to the centre of the quad, scales, then moves back, so the glyph grows or shrinks
		// around its middle.
		gl.glTranslatef(x+width/2, yPos+height/2, 0.0f);
		gl.glScalef(scale, scale, 1);
		gl.glTranslatef(-width/2, -height/2, 0.0f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3 );
        gl.glTranslatef(-x, -yPos, 0.0f);
        gl.glPopMatrix();
	}
}
