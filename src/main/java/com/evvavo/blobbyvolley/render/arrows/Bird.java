/*
 * A bird sprite that moves horizontally by its speed each update while drifting toward random
 * target heights, which are kept within 200 to 350. It advances through three animation frames,
 * one every three updates. contains tests a square hit box, and draw binds the texture and draws
 * the current frame.
 */
package com.evvavo.blobbyvolley.render.arrows;

import com.evvavo.blobbyvolley.ui.Texture;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Bird {
    BirdFrame[] frames;
    float posX, posY;
    int index; int moveDuration; 
    
    Random random;
    
    Texture texture;
    float speed;
    /**
     * Side of the square hit box tested by contains, measured from posX and posY.
     */
    float size = 39;
    float stepY; float targetY;
    
    // current animation frame
    int frame = 0;
    int ticksPerFrame = 3;
    // ticks since the last frame change
    int tick = 0;
    
    public Bird(Texture t, float x, float y, float s) {
        this.posX = x;
        this.posY = y;
        this.texture = t;
        this.speed = s;
        stepY = 0f;
        targetY = y;
        
        frames = new BirdFrame[3];
        // One BirdFrame per third of the texture strip, indexed 0 to 2.
        for (index = 0; index < frames.length; index++) {
            frames[index] = new BirdFrame(index);
        }
        random = new Random();
    }
    
    public void update() {    
        synchronized(this){
            tick++;
            if (tick >= ticksPerFrame) {
                tick = 0;
                frame++;
                //cycle animation
                if (frame > frames.length-1)
                    frame = 0;
            }
            
            //move in straight line 
            posX += speed;
            // apply up/down movement
            if (targetY == posY) {
                targetY = posY + (random.nextFloat()*50 -25);
                if (targetY > 350)
                    targetY = 350;
                else if (targetY < 200)
                    targetY = 200;
                moveDuration = 20 + random.nextInt(50);
                stepY = (targetY - posY) / moveDuration;
            }
            
            // Snapping within one step lands posY exactly on targetY, so it never overshoots and
            // the equality test above can fire on the next update.
            if (Math.abs(targetY - posY) <= Math.abs(stepY))
                posY = targetY;
            else
                posY += stepY;
        }
    }
    
    public boolean contains(float x, float y) {
        return (x > posX && x < posX + size && y > posY && y < posY + size);
    }
    
    public void draw(GL10 gl) {
        synchronized(this) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.getGlId());
            frames[frame].draw(gl, posX, posY);         
        }
    }
}
