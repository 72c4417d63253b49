/*
 * Builds six text buttons from parallel per-index arrays and gives each a ButtonShadow, two
 * textured quads drawn beside its label. show, hide and draw act on every index except 3, while
 * findButtonAt tests all six. Each of these methods locks the menu and uses the selected field as
 * its loop counter, so selected is left at 6 after a full loop or at the hit index. draw binds
 * hint_hor once for all bases, then hint_ver once for all shadows.
 */
package com.evvavo.blobbyvolley.render.menu2;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.render.Scene;
import com.evvavo.blobbyvolley.ui.LabelButton;
import com.evvavo.blobbyvolley.ui.Texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class MainMenu {
	private final int BUTTON_COUNT = 6;	
	private final int BUTTON_HEIGHT = 45;
	private final int ITEM_COUNT = 2;
	
	private float[] buttonX;
	private float[] buttonY;
	private float[] buttonHeight;
	private boolean[] rightAligned;
	public boolean enabled = true;
	private String[] labels;
	protected float depth = 0.5f;
	public GameView app;
	
	private LabelButton[] buttons;
	private ButtonShadow[] shadows;
	
	Texture hintVertical;
	Texture hintHorizontal;

	/**
	 * Index i of buttonX, buttonY, buttonHeight, rightAligned and labels describes one button, so
	 * all five arrays need BUTTON_COUNT entries.
	 */
	public MainMenu(Scene scene) {
		buttonX = new float[] {114, 167, 510, 724, 478, 609};		
		buttonY = new float[] {298, 433, 415, 532, 228, 112};
		buttonHeight = new float[] {35, 36, 33, 20, 35, 30};
		rightAligned = new boolean[] {false, false, false, true, true, true};
		labels = new String[] {scene.getString(R.string.m_trophies), scene.getString(R.string.m_options), 
				scene.getString(R.string.m_single), scene.getString(R.string.m_exit), 
				scene.getString(R.string.m_bluetooth), scene.getString(R.string.m_wifi)};
		app = scene.app;
		
		buttons = new LabelButton[BUTTON_COUNT];
		shadows = new ButtonShadow[BUTTON_COUNT];
		hintVertical = TexManager.INSTANCE.getTexture("hint_ver");
		hintHorizontal = TexManager.INSTANCE.getTexture("hint_hor");
		
		// Each label sits 2 units inward from its anchor and 45 less in y; index 0 goes to (116,
		// 253), and right-aligned index 3 goes to (722, 487).
		for(selected = 0; selected < BUTTON_COUNT; selected++) {
			if(!rightAligned[selected]) {
				buttons[selected] = new LabelButton(app.leftDrawer, labels[selected], buttonX[selected] + 2.0f, buttonY[selected] - BUTTON_HEIGHT, (short) -1, false);
			}else{				
				buttons[selected] = new LabelButton(app.leftDrawer, labels[selected], buttonX[selected] - 2.0f, buttonY[selected] - BUTTON_HEIGHT, (short) 1, false);
			}

			buttons[selected].setSpacing(0.2f);
			
			if(!rightAligned[selected]) {
				buttons[selected].setPosition(buttonX[selected] + 2.0f, buttonY[selected] - BUTTON_HEIGHT);
			}else{
				buttons[selected].setPosition(buttonX[selected] - 2.0f, buttonY[selected] - BUTTON_HEIGHT);
			}		
			// The shadow's base width is the text width, measured after setSpacing, plus 4.
			shadows[selected] = new ButtonShadow(buttonX[selected], buttonY[selected], 4+buttons[selected].getTextWidth(), buttonHeight[selected], rightAligned[selected]);
		}
	}
	
	public void show() {		
		synchronized(this) {
			enabled = true;
		
			// index 3 is the exit button, which is left out
			for(selected = 0; selected < BUTTON_COUNT; selected++) {
				if(selected != 3) {
					buttons[selected].show();				
				}
			}
		}
	}
	
	public void hide() {
		synchronized(this) {
			enabled = false;
			for(selected = 0; selected < BUTTON_COUNT; selected++) {
				if(selected != 3) {
					buttons[selected].hide();
				}	
			}
		}
	}
	
	public void draw(GL10 gl) {
		synchronized(this) {
			if (enabled) {
				gl.glBindTexture(GL10.GL_TEXTURE_2D, hintHorizontal.getGlId());
				for(selected = 0; selected < BUTTON_COUNT; selected++) {
					if(selected != 3) {
						shadows[selected].drawBase(gl);					
					}						
				}

				gl.glBindTexture(GL10.GL_TEXTURE_2D, hintVertical.getGlId());		
				for(selected = 0; selected < BUTTON_COUNT; selected++) {
					if(selected != 3) {
						shadows[selected].drawShadow(gl);			
					}
				}				
			}
		}
	}
	
	int selected;
	/**
	 * Calls onTouch on each button in index order and returns the first index that reports true,
	 * or -1; buttons after a hit do not get this event.
	 */
	public int findButtonAt(float x, float y, boolean down) {
		synchronized(this) {
			for(selected = 0; selected < BUTTON_COUNT; selected++) {
				if (buttons[selected].onTouch(x, y, down)) {
					return selected;
				}
			}
			return -1;
		}
	}
	
    /**
     * The base is a strip 4 units tall and as wide as the label. The shadow is a quad inHeight
     * tall and 0.6875 times that wide. Both quads start at the origin and are moved into place by
     * glTranslatef when drawn.
     */
    class ButtonShadow {
 	   private FloatBuffer baseVertexBuffer;
 	   private FloatBuffer shadowVertexBuffer;
 	   
 	   private FloatBuffer baseTexCoordBuffer;
 	   private FloatBuffer shadowTexCoordBuffer;
 	   
 	   private float[] baseTexCoords = 		 
		   {0, 1,
		    0, 0,
		    1, 1,
		    1, 0};
 	   private float[] baseVertices;
 	   private float[] shadowVertices;
 	   
 	  private float[] shadowTexCoords;
 	   private float x, shadowX;
 	   float y;
 	   float shadowY; 
 	   
 	  public ButtonShadow(float inX, float inY, float inWidth, float inHeight, boolean rightAligned) {       
 		  // A left-aligned base starts at inX and its shadow ends there; a right-aligned base ends
 		  // at inX and its shadow starts there. Index 0, height 35: the shadow spans x from
 		  // 89.9375 to 114.
 		  if(!rightAligned) {
 			  x = inX;
 		  }else{
 			  x = inX - inWidth;
 		  }
 		  if(!rightAligned) {
 			  shadowX = inX - 0.6875f*inHeight;
 		  }else{
 			  shadowX = inX;
 		  }			  
 		  // Flips y against a 600-unit screen height. Index 0: y = 600 − 298 − 4 = 298 and shadowY
 		  // = 298 − 35 + 4 = 267, so both the base (298–302) and the shadow (267–302) end at y +
 		  // 4.
 		  y = 600-inY-4;
 		  shadowY = y-inHeight+4;
 		  
		  baseVertices = new float[] {
				0, 0, depth,
				0, 4, depth,
				inWidth, 0, depth,
				inWidth, 4, depth};
		  
		  shadowVertices = new float[] {
				0, 0, depth-0.02f,
				0.6875f*inHeight, 0, depth-0.02f,
				0, inHeight, depth-0.02f,  
				0.6875f*inHeight, inHeight, depth-0.02f};

           // d grows with height at one unit per 64. For height 32, d = 0.5, and a left-aligned
           // shadow samples u from 0.171875 to 0.34375 and v from 0 to 0.5.
           float d = 1f/64f*inHeight;
           
 		  if(!rightAligned) {
 			  shadowTexCoords = new float[] {
					 0.34375f-0.34375f*d, d,
					 0.34375f, d,
					 0.34375f-0.34375f*d, 0f,
					 0.34375f, 0};
 		  }else{
 			  shadowTexCoords = new float[] {
 					  0.65625f, d,
 					  0.65625f+0.34375f*d, d,
 					  0.65625f, 0f,
 					  0.65625f+0.34375f*d, 0};
 		  }
		  // GL10 pointer calls need direct buffers in native byte order; each float takes 4 bytes,
		  // and position 0 makes GL read from the first value.
		  ByteBuffer byteBuf = ByteBuffer.allocateDirect(baseVertices.length * 4);
	  	  byteBuf.order(ByteOrder.nativeOrder());				    	
	  	  baseVertexBuffer = byteBuf.asFloatBuffer();				    	
	  	  baseVertexBuffer.put(baseVertices);				    	
	  	  baseVertexBuffer.position(0);				    	
	  	  
		  byteBuf = ByteBuffer.allocateDirect(shadowVertices.length * 4);
		  byteBuf.order(ByteOrder.nativeOrder());				    	
		  shadowVertexBuffer = byteBuf.asFloatBuffer();				    	
		  shadowVertexBuffer.put(shadowVertices);				    	
		  shadowVertexBuffer.position(0);				    	
		  				    		  

		  byteBuf = ByteBuffer.allocateDirect(baseTexCoords.length * 4);
		  byteBuf.order(ByteOrder.nativeOrder());				    	
		  baseTexCoordBuffer = byteBuf.asFloatBuffer();				    	
		  baseTexCoordBuffer.put(baseTexCoords);				    	
		  baseTexCoordBuffer.position(0);				    	
		  				    		  
		  byteBuf = ByteBuffer.allocateDirect(shadowTexCoords.length * 4);
		  byteBuf.order(ByteOrder.nativeOrder());				    	
		  shadowTexCoordBuffer = byteBuf.asFloatBuffer();				    	
		  shadowTexCoordBuffer.put(shadowTexCoords);				    	
		  shadowTexCoordBuffer.position(0);				    	
	  }
 	   
 	   /**
 	    * Draws a 4-vertex strip with the texture the caller bound; push and pop keep the
 	    * translation out of later draws.
 	    */
 	   public void drawShadow(GL10 gl) {
 		  gl.glPushMatrix();
 		  gl.glTranslatef(shadowX, shadowY, 0);
 		  gl.glVertexPointer(3, GL10.GL_FLOAT, 0, shadowVertexBuffer);
 		  gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, shadowTexCoordBuffer);
 		  gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, shadowVertices.length/3);
 		  gl.glPopMatrix();
 	   }
 	   
	   public void drawBase(GL10 gl) {
		  gl.glPushMatrix();
		  gl.glTranslatef(x, y, 0);
		  gl.glVertexPointer(3, GL10.GL_FLOAT, 0, baseVertexBuffer);
		  gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, baseTexCoordBuffer);
		  gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, baseVertices.length/3);
		  gl.glPopMatrix();
	   }	 	   
     }
}
