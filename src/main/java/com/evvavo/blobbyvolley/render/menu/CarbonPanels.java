/*
 * Builds a horizontal band 800 wide and 90 high at a given y. It stacks a tiled carbon background,
 * then left and right caps 32 wide and a 736-wide middle strip at a depth 0.02 lower, which
 * together span all 800 units. A separator strip sits at y+66 when reverse is set, or at y-20
 * otherwise. resize rescales the background tiling for the screen size, and draw paints the layers
 * in order.
 */
package com.evvavo.blobbyvolley.render.menu;

import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.render.Scene;
import com.evvavo.blobbyvolley.ui.TexturedQuad;

import javax.microedition.khronos.opengles.GL10;

public class CarbonPanels {  
    float screenWidth; 
    float screenHeight; 
    public Scene screen;
    String label = "Carbon panel";
    
    float depth = 0.91f;     
    private TexturedQuad carbonPanel;
    private TexturedQuad leftPanel;
    private TexturedQuad rightPanel;
    private TexturedQuad middlePanel;
    private TexturedQuad separator;
    float panelHeight = 90;
    
    public CarbonPanels(Scene screen, float y, boolean reverse) {
        this.screen = screen;
        
        this.carbonPanel = new TexturedQuad(800, panelHeight, 0, y, depth, 12.5F, 1.3F, TexManager.INSTANCE.getTexture("carbon"));
        this.leftPanel = new  TexturedQuad(32, panelHeight, 0, y, depth-0.02F, TexManager.INSTANCE.getTexture("carbons_left"));  
        this.rightPanel = new TexturedQuad(32, panelHeight, 800-32, y, depth-0.02F, TexManager.INSTANCE.getTexture("carbons_right")); 
        this.middlePanel = new TexturedQuad(736, panelHeight, 32, y, depth-0.02F, TexManager.INSTANCE.getTexture("carbons"));  
        
        if (reverse)
            this.separator = new TexturedQuad(800, 37.5f, 0, y+66, depth-0.025f, TexManager.INSTANCE.getTexture("sep"));
        else    
            this.separator = new TexturedQuad(800, 37.5f, 0, y-20, depth-0.025f, TexManager.INSTANCE.getTexture("sep"));
    }
    
    public void resize() {
        screenWidth  = screen.app.getWidth();
        screenHeight = screen.app.getHeight();
        // Example: an 800 by 600 screen gives 50 texture repeats across and 90*600/600/16 = 5.625
        // down.
        carbonPanel.setTexCoords(screenWidth/16,panelHeight*screenHeight/600/16);
    }
    
    public void draw(GL10 gl) {
        
        carbonPanel.draw(gl);
        leftPanel.draw(gl);        
        rightPanel.draw(gl);        
        middlePanel.draw(gl);        
        separator.draw(gl);
    }
}
