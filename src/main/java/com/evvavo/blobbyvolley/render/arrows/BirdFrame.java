/*
 * One animation frame of the bird: a 63 by 48 quad whose texture coordinates pick one third of a
 * horizontal three-frame strip by frame index. Both arrays sit in direct, native-order float
 * buffers for GL. draw translates the quad to a game position, flipping the vertical axis.
 */
package com.evvavo.blobbyvolley.render.arrows;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class BirdFrame {
    private float[] texCoords;
    private float[] vertices;
    private FloatBuffer vertexBuffer; 
    private FloatBuffer texCoordBuffer;
    float drawY;
	
	public BirdFrame(int frame) {
        // Example: frame 1 spans u from 0.3333 to 0.6666, and v runs from 1 at the quad's bottom
        // corner to 0 at its top.
        texCoords = new float[] {
            0.3333F * frame,   1F,
            0.3333F * frame,   0F,
            0.3333F * (frame + 1), 1F,
            0.3333F * (frame + 1), 0F
        };
       
        vertices = new float[] {
            0f,            0f,        0.95F,
            0f,            48f,    0.95F,
            63f,    0f,                0.95F,
            63f,    48f,    0.95F,
        };
        
        // Vertex byte buffer preparation
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
        
        // Texture buffer preparation
        byteBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        texCoordBuffer = byteBuffer.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
	}

	public void draw(GL10 gl, float posX, float posY) {
	    // Game y grows downward, and this flips it into an upward axis 600 high with a 32 offset.
	    // Example: posY 300 gives drawY 268.
	    drawY = -(-600 + posY + 32);
        gl.glPushMatrix();
        gl.glTranslatef(posX, drawY, 0.0F); 
            
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length/3);
    
        gl.glTranslatef(-posX, -drawY, 0.0F);
        gl.glPopMatrix();            
    }
	
}
