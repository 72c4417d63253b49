/*
 * Draws the water behind the court as a gradient-shaded quad, plus a thin floor strip that slides
 * vertically with the water level. The heights come from Settings2.jumpSet: the water's top edge
 * sits margin units past 600 - jumpSet, and baseline holds 600 - jumpSet. setLevel recomputes the
 * gradient colors and the floor offset from a level, and draw uses them. Both lock on this object,
 * so a render never sees a half-updated color buffer.
 */
package com.evvavo.blobbyvolley.game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SeaBackground 
{
	float shade;
	float offsetY =0;
	private FloatBuffer waterBuffer;
	private FloatBuffer floorBuffer;
	/**
	 * Starts at 602 so the constructor's setLevel(600, ...) call is not skipped by the equal-level
	 * check.
	 */
	float level =602;
	float margin =20;
	float baseline =0;
    
    /**
     * RGBA per vertex in strip order: entries 0-3 and 8-11 belong to the vertices at y 0, and
     * entries 4-7 and 12-15 to those at the top edge.
     */
    float[] colors={0.2f, 0.2f,0.2f, 0.3f,
    		0.1f,0.1f,0.1f, 0.3f,
    		0.2f, 0.2f,0.2f, 0.3f,
    		0.1f,0.1f,0.1f, 0.3f};
    private FloatBuffer colorBuffer;
    private float waterVertices[] =
        {
    			0.0f, 0.0f, 0.09f,
    			0.0f, 600-Settings2.INSTANCE.jumpSet+margin, 0.09f,
                800, 0.0f, 0.09f,
                800, 600-Settings2.INSTANCE.jumpSet+margin, 0.09f,
        };
    
    private float floorVertices[] =
    {
			0.0f, 0.0f, 0.088f,
			0.0f, 3, 0.088f,
            800, 0.0f, 0.0858f,
            800, 3, 0.088f,

    };
    
    public SeaBackground()
    {
 	   baseline = 600 - Settings2.INSTANCE.jumpSet;
	   netTop = Settings2.INSTANCE.jumpSet;
	   // Indices 4 and 10 are the y of the two top-edge vertices. Example: jumpSet 530 gives
	   // baseline 70 and a top edge at 90.
	   waterVertices[4] = 600 - netTop + margin;
	   waterVertices[10] = 600 - netTop + margin;;
        ByteBuffer colorByteBuf = ByteBuffer.allocateDirect(colors.length * 4);
	        colorByteBuf.order(ByteOrder.nativeOrder());
	        colorBuffer = colorByteBuf.asFloatBuffer();
	        colorBuffer.put(colors);
	        colorBuffer.position(0);
	        
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(waterVertices.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        waterBuffer = byteBuf.asFloatBuffer();
        waterBuffer.put(waterVertices);
        waterBuffer.position(0);
        
        ByteBuffer floorByteBuf = ByteBuffer.allocateDirect(floorVertices.length * 4);
        floorByteBuf.order(ByteOrder.nativeOrder());
        floorBuffer = floorByteBuf.asFloatBuffer();
        floorBuffer.put(floorVertices);
        floorBuffer.position(0);
        updateLevel();
        this.setLevel(600, Settings2.INSTANCE.jumpSet);
    }
    
    public void setRegion(float rx, float width)
    {
    	// Indices 0 and 3 are the left vertices' x and 6 and 9 the right ones', in both strips.
    	// The top edge is also re-read from jumpSet.
    	waterBuffer.put(0,rx);
    	waterBuffer.put(3,rx);
    	waterBuffer.put(6,rx+width);
    	waterBuffer.put(9,rx+width);
    	
    	floorBuffer.put(0,rx);
    	floorBuffer.put(3,rx);
    	floorBuffer.put(6,rx+width);
    	floorBuffer.put(9,rx+width);
    	waterBuffer.put(4, 600-Settings2.INSTANCE.jumpSet+margin);
    	waterBuffer.put(10, 600-Settings2.INSTANCE.jumpSet+margin);
    }
 
    public void updateLevel()
    {
    	waterBuffer.put(4, 600-Settings2.INSTANCE.jumpSet+margin);
    	waterBuffer.put(10, 600-Settings2.INSTANCE.jumpSet+margin);
    	netTop = Settings2.INSTANCE.jumpSet;
    	baseline = 600 - netTop;
    }
    

    float netTop;
    
    public void setLevel(float level, float netTop)
    {
     
        // level is y axis of water
  		   if(level==this.level)
  		   {
  			   return;
  		   }
  		   synchronized (this) 
  		   {
  		   // While the level stays below netTop (the argument, not the field), nothing is
  		   // recomputed, not even this.level.
  		   if((level < netTop)&&(this.level < netTop))
  		   {

  		   }
  		   else
  		   {
  		   // Example with baseline 70 and margin 20: level 565 gives shade 0.5 and offsetY 45, and
  		   // level 600 gives 0 and 0. A level under netTop uses shade 1.23 and offsetY 90.
  		   if(level<netTop)
  		   {
  			   shade = 1.23f;
  			   offsetY = (baseline + margin);
  		   }
  		   else 
  		   {
  		   shade = (600-level)/baseline;
  		   offsetY = ((600-level)/baseline)*(baseline + margin);
  		   }
    		   this.level = level;
    		   // Each color channel rises by shade*0.15 while alpha stays 0.3; the vertices at y 0
    		   // get the lighter base.
    		   colors[0] = colors[8] = 0.4f + shade*0.15f;
    		   colors[1] = colors[9] = 0.3f + shade*0.15f;
    		   colors[2] = colors[10] = 0.2f + shade*0.15f;
    		   
    		   colors[4] = colors[12] = 0.1f + shade*0.15f;
    		   colors[5] = colors[13] = 0.05f + shade*0.15f;
    		   colors[6] = colors[14] = 0.00f + shade*0.15f;
    		   colorBuffer.put(colors);
    		   colorBuffer.position(0);
    		   }
  		   }
        
    }
    
    public void draw(GL10 gl)
    {
    	synchronized (this) 
    	{
    		
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, waterBuffer);
        // The color array is enabled only for the water and disabled again, so the floor uses
        // glColor4f.
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, waterVertices.length / 3);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        
        gl.glPushMatrix();
        gl.glTranslatef(0, offsetY, 0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floorBuffer);
    
        
        gl.glColor4f(0.5f, 0f, 0f, 0.3f);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, floorVertices.length / 3);
        gl.glTranslatef(0, -offsetY, 0);
        gl.glPopMatrix();
    	}
    }
}
