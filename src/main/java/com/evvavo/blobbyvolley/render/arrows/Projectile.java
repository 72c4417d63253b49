/*
 * A launched arrow. Each update while airborne points its heading along its velocity, adds
 * gravity, moves by the velocity and moves its coloured-quad trail, which draw renders rotated by
 * that heading. Once y passes 440 it counts as landed and stops changing.
 */
package com.evvavo.blobbyvolley.render.arrows;

import com.evvavo.blobbyvolley.ui.ColoredQuad;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Projectile { 
       
    float posX;                 // position                                        
    float posY;     
    float velX;                 // velocity
    float velY;
    float angle;                // angle of rotation
    float thickness;            // thickness of arrow
    float length;               // length of arrow
    float depth;                // y position remapped for z-order
    float size;    
    ColoredQuad trail; 

    float[] bodyVertices;       // vertices of arrow body
    private FloatBuffer bodyBuffer;

    float[] tailVertices;       // vertices of arrow tip
    private FloatBuffer tailBuffer;

    private final float gravity = 0.3F;

    private boolean landed = false; // hit the ground
    float radius; 
    
    public Projectile(float x, float y, float velX, float velY, float angle) {
        this.radius=8*0.01F;
        this.size=10F;
    	this.posX = x;
        this.posY = y;
        // Horizontal launch speed is doubled, so a velX of -10 from the manager moves the arrow 20
        // units left per update.
        this.velX = 2*velX;
        this.velY = velY;
        this.angle = angle;
        this.thickness = 3f;
        this.length=16f;
        
        //arrows are rendered with a colored quad
        trail = new ColoredQuad(thickness, length, radius, x, y, (short)1, (short)1);   
        trail.setColor(1f, 1f, 1f, 1f);
        
        // shape the arrow
        float w = (radius - 0.02F);  

        bodyVertices = new float[] { 0.0F, 0.0F, w, 0.0F, 
                                   size, w,
                                   size, size, w };

        // Vertex byte buffer preparation
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bodyVertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        bodyBuffer = byteBuffer.asFloatBuffer();
        bodyBuffer.put(bodyVertices);
        bodyBuffer.position(0);
        
        // tip of arrow
        tailVertices = new float[] { thickness, 0.0F, w,
                                     thickness, size, w,
                                     -(size+thickness), size, w }; 

        byteBuffer = ByteBuffer.allocateDirect(tailVertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        tailBuffer = byteBuffer.asFloatBuffer();
        tailBuffer.put(tailVertices);
        tailBuffer.position(0);
    }
    
    public void draw(GL10 gl) {
        trail.drawRotated(gl, angle);
    }
    
    public void update() {
        if (!landed) {
            double a = 0f;
            // Turns the velocity direction into degrees plus 90. Example: velX 10 and velY 0 gives
            // a of 0 and an angle of 90. When both components are zero, no branch matches and the
            // angle is also 90.
            if (velX > 0 && velY >= 0)
                a = -Math.atan(velY / velX);
            else if (velX > 0 && velY < 0) {
                a = -(Math.atan(velY / velX) - 2*Math.PI);
            } else if (velX < 0)
                a = -(Math.atan(velY / velX) + Math.PI);
            else if (velX == 0 && velY > 0)
                a = -(Math.PI / 2);
            else if (velX == 0 && velY < 0)
                a = -(Math.PI * 3 / 2);
            
            a = Math.toDegrees(a);
            angle = (float)a + 90;

            // Gravity adds 0.3 to velY each update, and y grows downward here, so the arrow curves
            // toward the ground at 440.
            velY += gravity;     // apply gravity
            posX += velX;
            posY += velY;
           
            trail.setPosition(posX, posY);
            // hit the ground
            if (posY > 440)
                landed = true;

            // Example: posY 440 gives depth 160.
            depth = 600-posY;
            
        }
    }
}
