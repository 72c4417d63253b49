/*
 * A menu button built from a left cap, a middle strip and a right cap in both an active and an
 * inactive texture set. On top sits either an icon or a text image with _a and _ia variants. draw
 * picks the set from active, which setActive changes under the same lock that draw holds. contains
 * passes touches to a rectangular polygon covering width by buttonHeight, and resize retiles both
 * middle strips for the current screen width.
 */
package com.evvavo.blobbyvolley.render.menu;

import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.render.Scene;
import com.evvavo.blobbyvolley.ui.PolygonTouchArea;
import com.evvavo.blobbyvolley.ui.Texture;
import com.evvavo.blobbyvolley.ui.TexturedQuad;

import javax.microedition.khronos.opengles.GL10;

public class MenuButton {  
    float screenWidth; 
    float screenHeight; 
    public Scene screen;
    String label = "Carbon panel";
    public float x, y, width, depth;
    /**
     * buttonHeight sets the height of every cap and strip and of the hit rectangle, and it is used
     * to centre the icon or text vertically.
     */
    public float buttonHeight = 75F, textHeight = 42F;
    float edgeWidth = 22F;     
    
    public boolean active = true; 
    
    /**
     * Extra vertical offset added when placing the icon or the text image on the button.
     */
    float textOffset = 3.0F;
    private boolean showIndicator = true;    
    
    public PolygonTouchArea hitArea;
     
    //text-only buttons 
    private TexturedQuad inactiveText;
    private TexturedQuad activeText;
    
    //icon buttons  
    private TexturedQuad indicator;
    float iconWidth, iconHeight;
    boolean iconMode = true;
    
    private TexturedQuad activeMiddle;
    private TexturedQuad activeLeft;
    private TexturedQuad activeRight;
    
    private TexturedQuad inactiveMiddle;    
    private TexturedQuad inactiveLeft;
    private TexturedQuad inactiveRight;  
    
    String text; 
    float textWidth;
    
    /**
     * Icon button: text, activeText and inactiveText stay null, so draw() relies on iconMode
     * staying true here.
     */
    public MenuButton(Scene screen, float x, float y, float width, float depth, Texture icon, float w, float h) { 
        this.screen = screen; 
        this.width = width;
        this.x = x;
        this.y = y; 
        this.iconWidth = w;
        this.iconHeight = h;
        this.depth = depth;
               
        // The icon is centred. Example: width 200 and w 50 place it at x+75. With h 40 its top is
        // 37.5-20+3 = 20.5 beyond y.
        this.indicator = new TexturedQuad(w, h, x + (width/2 - w/2), buttonHeight/2 - iconHeight/2 + y + textOffset, depth-0.04F, icon);  
                
        // Inactive caps are twice as wide as active ones, 44 against 22. The inactive middle
        // therefore starts at x+44 and is width-88 wide, while the active middle starts at x+22
        // and is width-44 wide, so both sets span x to x+width.
        this.inactiveMiddle = new TexturedQuad(width-edgeWidth*4, buttonHeight, x + 2*edgeWidth, y, depth, TexManager.INSTANCE.getTexture("inactivem"));     
        this.inactiveLeft = new  TexturedQuad(edgeWidth*2, buttonHeight, x, y, depth-0.02F, TexManager.INSTANCE.getTexture("inactive_left"));  
        this.inactiveRight = new  TexturedQuad(edgeWidth*2, buttonHeight, x+width-edgeWidth*2, y, depth-0.02F, TexManager.INSTANCE.getTexture("inactive_right"));
                
        this.activeMiddle = new TexturedQuad(width-edgeWidth*2, buttonHeight, x + edgeWidth, y, depth, TexManager.INSTANCE.getTexture("activem"));     
        this.activeLeft = new  TexturedQuad(edgeWidth, buttonHeight, x, y, depth-0.02F, TexManager.INSTANCE.getTexture("active_left"));  
        this.activeRight = new  TexturedQuad(edgeWidth, buttonHeight, x+width-edgeWidth, y, depth-0.02F, TexManager.INSTANCE.getTexture("active_right"));  
               
        // Four corners of the button rectangle in order, with the vertex count given as 4.
        this.hitArea = new PolygonTouchArea(new float[][] { {x,y},{x+width,y},{x+width,buttonHeight+y},{x,buttonHeight+y} }, 4);

    }
    
    public MenuButton(Scene screen, float x, float y, float width, float depth, String text, float width2) { 
        this.screen = screen; 
        this.width = width;
        this.x = x;
        this.y = y; 
        this.depth = depth;    
        this.text = text;
        this.textWidth = width2;

        iconMode = false;
                          
        this.inactiveMiddle = new TexturedQuad(width-edgeWidth*4, buttonHeight, x + 2*edgeWidth, y, depth, TexManager.INSTANCE.getTexture("inactivem"));     
        this.inactiveLeft = new  TexturedQuad(edgeWidth*2, buttonHeight, x, y, depth-0.02F, TexManager.INSTANCE.getTexture("inactive_left"));  
        this.inactiveRight = new  TexturedQuad(edgeWidth*2, buttonHeight, x+width-edgeWidth*2, y, depth-0.02F, TexManager.INSTANCE.getTexture("inactive_right")); 

        this.activeMiddle = new TexturedQuad(width-edgeWidth*2, buttonHeight, x + edgeWidth, y, depth, TexManager.INSTANCE.getTexture("activem"));     
        this.activeLeft = new  TexturedQuad(edgeWidth, buttonHeight, x, y, depth-0.02F, TexManager.INSTANCE.getTexture("active_left"));  
        this.activeRight = new  TexturedQuad(edgeWidth, buttonHeight, x+width-edgeWidth, y, depth-0.02F, TexManager.INSTANCE.getTexture("active_right"));  
               
        this.hitArea = new PolygonTouchArea(new float[][] { {x,y},{x+width,y},{x+width,buttonHeight+y},{x,buttonHeight+y} }, 4);
        
        // Both text images are 42 high, matching textHeight, and are centred the same way as the
        // icon. Their textures are looked up by the text with _a or _ia appended.
        this.activeText = new TexturedQuad(width2, 42, x + (width/2 - width2/2), buttonHeight/2 - textHeight/2 + y + textOffset, depth-0.04F, TexManager.INSTANCE.getTexture(text+"_a"));  
        this.inactiveText = new TexturedQuad(width2, 42, x + (width/2 - (width2)/2), buttonHeight/2 - textHeight/2 + y + textOffset, depth-0.04F, TexManager.INSTANCE.getTexture(text+"_ia"));  
        
    }
    
    public void resize() {
        screenWidth  = screen.app.getWidth();
        screenHeight = screen.app.getHeight();
        // Example: on an 800-wide screen a 200-wide button tiles its active middle (200-44)/16 =
        // 9.75 times and its inactive middle (200-88)/16 = 7 times.
        activeMiddle.setTexCoords(screenWidth*(width-edgeWidth*2)/800/16,1);
        inactiveMiddle.setTexCoords(screenWidth*(width-edgeWidth*4)/800/16,1);
    }
    
    public void draw(GL10 gl) {
        synchronized(this) {
            // In icon mode the same indicator is drawn in both states; only disableIndicator hides
            // it.
            if (active) {
                activeMiddle.draw(gl);
                activeLeft.draw(gl);
                activeRight.draw(gl);

                if (iconMode) {
	                if (showIndicator) {  
	                	indicator.draw(gl); 	
	                }	 
                } else {
                	activeText.draw(gl);
                }
            } else {
                inactiveMiddle.draw(gl);
                inactiveLeft.draw(gl);
                inactiveRight.draw(gl);
                
                if (iconMode) {
	                if (showIndicator) {
	                	indicator.draw(gl);	
	                }	                  
	            } else {
	            	inactiveText.draw(gl);
	            }
            }
        }
    }
    
    public void setActive(boolean value) {
        synchronized(this) {
            this.active = value;
        }
    }
    
    public boolean contains(float x, float y, boolean pressed) {
        // The result is whatever the polygon area's onTouch returns for this point and press
        // state.
        return hitArea.onTouch(x, y, pressed);
    }
    
    public void enableIndicator() {
        showIndicator = true;
    }
    
    public void disableIndicator() {
        showIndicator = false;
    }       
    
}
