/*
 * Draws and handles the in-game options overlay on the 800x600 layout: a translucent black
 * backdrop, main-menu, resume and restart buttons, and a volume slider with its label. layout
 * places the controls on one half of the screen depending on Settings2.leftSide and refreshes the
 * slider from Settings2.volume. onTouch acts on button presses and writes the slider value back to
 * Settings2.volume on every event.
 */
package com.evvavo.blobbyvolley.game;

import com.evvavo.blobbyvolley.bluetooth2.BluetoothController;
import com.evvavo.blobbyvolley.render.GameScene;
import com.evvavo.blobbyvolley.ui.Button;
import com.evvavo.blobbyvolley.ui.SliderControl;
import com.evvavo.blobbyvolley.ui.TexturedQuad;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class OptionsMenu 

{
	/**
	 * Vertical offset added to each control's y in layout.
	 */
	float topMargin = 50.0f;
	private GameScene g;
	Button mainButton=new Button("mainmenu", 300,75,450,360, 0.04f);
    Button restartButton=new Button("restartbt", 300,75,450,240, 0.04f);
    Button resumeButton=new Button("resumegame", 300,75,450,120, 0.04f);
    SliderControl volumeSlider = new SliderControl("slider", 250,45,475,270, 0.04f);
    TexturedQuad volumeSprite =new TexturedQuad(130, 44, 480, 210, 0.04f, TexManager.INSTANCE.getTexture("volumetxt"));

	private float 
    backVertices[] = { 0, 0, 0.07f,
		 0, 600, 0.07f,
         800, 0, 0.07f,
         800, 600, 0.07f,};

	private float 
	sliderVertices[] = { 250, 270, 0.4f,
		 250, 330, 0.4f,
         550, 270, 0.4f,
		 550, 330, 0.4f,
	};
               
	private FloatBuffer backVB;
	private FloatBuffer sliderVB;

   public OptionsMenu(GameScene g_)
	{
	   volumeSlider.setValue(Settings2.INSTANCE.volume);
	   g=g_;
	   ByteBuffer byteBuf = ByteBuffer.allocateDirect(backVertices.length * 4);
	   byteBuf.order(ByteOrder.nativeOrder());
	   backVB = byteBuf.asFloatBuffer();
	   backVB.put(backVertices);
	   backVB.position(0);
	   ByteBuffer clr = ByteBuffer.allocateDirect(sliderVertices.length * 4);
	   clr.order(ByteOrder.nativeOrder());
	   sliderVB = clr.asFloatBuffer();
	   sliderVB.put(sliderVertices);
	   sliderVB.position(0);
	}
   
   /**
    * Example: with leftSide set and topMargin 50, the buttons stack at x 450 with y 170, 290 and
    * 450 for resume, restart and main menu, while the slider sits at (75, 450) and its label at
    * (80, 390). Otherwise the buttons move to x 50 and the slider group to x 475 and 480.
    */
   public void layout()
   {
	   volumeSlider.setValue(Settings2.INSTANCE.volume);
	   if(Settings2.INSTANCE.leftSide)
	   {
		   mainButton.setPosition(450, topMargin+400);
		   resumeButton.setPosition(450, topMargin+120);
		   restartButton.setPosition(450, topMargin+240);
		   volumeSlider.setPosition(75, topMargin+400);
		   volumeSprite.setPosition(80, 340+topMargin);
	   }
	   else
	   {
		   mainButton.setPosition(50, topMargin+400);
		   resumeButton.setPosition(50, topMargin+120);
		   volumeSlider.setPosition(475, topMargin+400);
		   volumeSprite.setPosition(480, 340+topMargin);
		   restartButton.setPosition(50, topMargin+240);
	   }
   }
   
   
   
    public void draw(GL10 gl)
    {
    	synchronized (this) {
    		gl.glColor4f(0f, 0f, 0f, 0.3f);
    		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, backVB);
    		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, backVertices.length / 3);
    		gl.glEnable(GL10.GL_TEXTURE_2D);
    		mainButton.draw(gl);
    		resumeButton.draw(gl);
    		restartButton.draw(gl);
    		volumeSlider.draw(gl);
    		volumeSprite.draw(gl);
    		gl.glDisable(GL10.GL_TEXTURE_2D);
    	}
    }

    public void onTouch(float x, float y, boolean isPressed) 
    {
        // Main menu pops the screen, stops Bluetooth if currentMatch is the scene's btAdapter, and
        // saves achievements.
        if(mainButton.handleTouch(x, y, isPressed))
        {
        	g.app.popScreen();
        	if(g.currentMatch==g.btAdapter)
        		BluetoothController.INSTANCE.stop();
        	AchievementStore.INSTANCE.save(g.app.getContext());
        }
        if(resumeButton.handleTouch(x, y, isPressed))
        {
        	// Resume only clears finished and restores touch input to the configured steering
        	// mode; the match itself is not changed.
        	g.finished=false;
        	g.app.touchHandler.reset();
        	g.app.touchHandler.setMode(Settings2.INSTANCE.steering);
        }
        if(restartButton.handleTouch(x, y, isPressed))
        {

        	// Restart resets the round first, then does the same steps as resume.
        	g.app.gameScreen.currentMatch.resetRound(true);
        	g.finished=false;
        	g.app.touchHandler.reset();
        	g.app.touchHandler.setMode(Settings2.INSTANCE.steering);
        }
        // Runs on every touch event, so Settings2.volume always takes updateValue's result,
        // whichever control was touched.
        Settings2.INSTANCE.volume = volumeSlider.updateValue(x, y,isPressed);
    }
	
}
