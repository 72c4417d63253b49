package com.evvavo.blobbyvolley.game;

import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.evvavo.blobbyvolley.controls.TouchArea;
import com.evvavo.blobbyvolley.ui.ScreenElement;

import java.util.LinkedList;

/**
 * Convert screen touch events to controller events during the game
 * 
 * Controller modes: 
 * 		0, 1. Touch controlled
 * 		2. Tilt moves the player, touch makes it jump
 * 		3. Tilt moves the player and makes it jump
 * 
 * Every touch event is resent to the 'touchArea's - buttons and sliders in the game
 * see: {@link TouchController#addListener(TouchArea)}
 * 
 * For accelerometer events see: {@link TouchListener#onTouch(float, float, float)}
 */
public class TouchController extends ScreenElement implements TouchListener  {
	

    /**
     * One entry per slot, kept in step with touchX and touchY; slot selects the entry the getters
     * read.
     */
    private boolean[] pressed = new boolean[] {false,false}; // is user currently pressing the screen
	private float touchX[] = new float[]{200,0};
	private float touchY[] = new float[]{0,0};
	
	
	private int slot=0; // which player will be controlled by touch event (0 - left, 1 - right)
	/**
	 * nextSlot stops here, so slot is only ever 0 or 1 and stays inside the arrays.
	 */
	private int maxSlot = 1; // highest slot index

	// Controller mode
	private int mode = 0;

	
	
	/**
	 * Static, so the value set by the latest setMode applies to every instance.
	 */
	private static float maxTilt;
	private boolean registered = false;

	private float tiltLimit = 0;

	private int activePointer =0;

	String tag = "Touch";
	/**
	 * Read at construction, so the activity must exist before a TouchController is created.
	 */
	private SensorManager sensorManager = screen.activity.sensorManager;

	private LinkedList<TouchArea> listeners;

	
	/**
	 * @param g - parent GameView for the TouchController
	 */
	public TouchController(GameView g) { 
		super(g);
		listeners = new LinkedList<TouchArea>();
	}
	
	public void setPressed(boolean value) { 
		pressed[slot] = value;

	}

	/**
	 * Custom touch areas (buttons and sliders) register themselves as the 'listeners' for every touch event on the 'TouchController'  
	 * @param listener touch area to add
	 */
	public void addListener(TouchArea listener) {
		if(!listeners.contains(listener))
			listeners.add(listener);

	}
	
	/**
	 * Remove a given 'listener' - remove reference to a touch area
	 * @param listener touch area to remove
	 */
	public void removeListener(TouchArea listener) {
		if(listeners.contains(listener))
			listeners.remove(listener);
	}


	/**
	 * Scratch state for onTouchEvent, overwritten on every event.
	 */
	int pointerId;
	int rawAction;
	int actionType;
	int pointerIndex;
	float pointerX;
	float pointerY;
	
	/**
	 * Every control on the screen is a subclass of *TouchArea* and they are all 'listeners' of *TouchController*
	 * On touch event convert raw touch data to x,y coords and every listener (custom control/button/slider) is informed what just happened:
	 * - another click
	 * - finger release
	 * - finger 2,3 pointer up/down
	 * - finger move from x,y -> x2,y2
	 * These actions are received by all the registered 'touchAreas' and they are responsible for finding the best action for themselves
	 * @param event - MotionEvent with raw touch data
	 */
	public synchronized void onTouchEvent(MotionEvent event) {		
		rawAction = event.getAction();
		actionType = rawAction & MotionEvent.ACTION_MASK;
		if (actionType == MotionEvent.ACTION_POINTER_DOWN) {
			// The action carries the new pointer's index; its id is what the touch areas keep, and
			// the loop finds that pointer's coordinates.
			pointerId = event.getPointerId(rawAction >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			for (pointerIndex =0;pointerIndex<event.getPointerCount();pointerIndex++) {
				if (pointerId == event.getPointerId(pointerIndex)) {
					pointerX = scaleWidth(event.getX(pointerIndex));
					pointerY = scaleHeight(event.getY(pointerIndex));
				}
			}
			// Every listener sees every press; each one decides whether the point concerns it.
			for (TouchArea t : listeners) {
				t.press(pointerId, pointerX, pointerY);
			}
		} else if (actionType == MotionEvent.ACTION_POINTER_UP) {
			pointerId = event.getPointerId(rawAction >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			for (TouchArea t : listeners) {
				t.release(pointerId);
			}
		} else if (actionType == MotionEvent.ACTION_DOWN) {
			pointerId = event.getPointerId(0);
			pointerX = scaleWidth(event.getX());
			pointerY = scaleHeight(event.getY());
			for (TouchArea t : listeners) {
				t.press(pointerId, pointerX, pointerY);
			}
		} else if (actionType == MotionEvent.ACTION_UP) {
			pointerId = event.getPointerId(0);
			for (TouchArea t : listeners) {
				t.release(pointerId);
			}
		} else if (actionType == MotionEvent.ACTION_MOVE) {
			for (pointerIndex =0;pointerIndex<event.getPointerCount();pointerIndex++){					
				pointerId = event.getPointerId(pointerIndex);
				pointerX = scaleWidth(event.getX(pointerIndex));
				pointerY = scaleHeight(event.getY(pointerIndex));
				for (TouchArea t : listeners) {
					t.moveTo(pointerId, pointerX, pointerY);
				}
			}
		}
		
		// Taken from pointer index 0, whichever finger triggered the event.
		lastX = scaleWidth(event.getX());
		lastY = scaleHeight(event.getY());
		
		
		
		// Mode 3 has no case here: touch then reaches only the listeners, and tilt sets the slot
		// in onTouch.
		switch(mode) {
		case 0: case 1:
		// Matches the raw action, so secondary-pointer down and up events never match these cases;
		// only DOWN, UP and MOVE change the slot.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		pressed[slot] = true;
		touchX[slot] = lastX;touchY[slot] = lastY;
		break;
		case MotionEvent.ACTION_UP:
		pressed[slot] = false;
		break;
		case MotionEvent.ACTION_MOVE:
		touchX[slot] = lastX;touchY[slot] = lastY;
		pressed[slot] = true;
		
		break;
		}
		break;
		

        // Mode 2: touch sets only touchY, 0 while held and 600 after release; touchX comes from
        // tilt.
        case 2:
    	    switch(event.getAction()){
    		case MotionEvent.ACTION_DOWN:
    			pressed[slot] = true;
    			touchY[slot]=0;
    		    break;
    		case MotionEvent.ACTION_UP:
    			pressed[slot] = false;
    			touchY[slot]=600;
        		    break;
    		case MotionEvent.ACTION_MOVE:    			
    			pressed[slot] = true;
    			touchY[slot]=0;
    			break;
    		}
    	    break;
		}
		
	}
			
		
	
	float lastX;
	float lastY;
	
	
	
	public void reset() {
		
		
		if (Settings2.INSTANCE.leftSide) {
			
		// If slot is 1, these lines reset entry 1 and the lines after slot = 0 reset entry 0. If
		// slot is already 0, the second set of writes wins.
		pressed[slot] = false;
		touchX[slot] = 800;
		touchY[slot] = 800;
		slot = 0;
		lastX = 0;lastY=0;
		pressed[slot] = false;
		touchX[slot] = 800;
		touchY[slot] = 600;
		}
		else
		{
		pressed[slot] = false;
		touchX[slot] = 0;
		touchY[slot] = 600;
		slot=0;
		lastX = 0;lastY=0;
		pressed[slot] = false;
		touchX[slot] = 0;
		touchY[slot] = 0;	
		}
			for (TouchArea t: listeners) {
				t.reset();
			}
		
	}
	
	public synchronized float getTouchX()
    {
    	return touchX[slot];
    }
	
	public synchronized float getTouchY()
    {
    	return touchY[slot];
    }
    /**
	 * @return the pressed
	 */
	public synchronized boolean isPressed() {
		return pressed[slot];
	}

	/**
	 * Saturates at maxSlot; only reset returns slot to 0.
	 */
	public void nextSlot() {
		if (slot < maxSlot) slot++;
	}

	
	@Override
	public void onReset() {
		// Only the tilt modes registered with the activity, so only they unregister.
		if (mode==2||mode==3) {	
			screen.activity.removeSensorListener(this);
		}
		mode = 0;
		
		registered = false;
	}

	public void setMode(int mode) {
		savedLow = Settings2.INSTANCE.leftSide;
		savedValue = Settings2.INSTANCE.jumpSet;
		// Leaving a tilt mode unregisters first, so at most one registration is held.
		if (this.mode==3||this.mode==2) {
			onReset();
		}
		this.mode = mode;
		
		// Unbraced: the tilt-mode check runs only when not registered. The thresholds are read
		// only here; later settings changes take effect at the next setMode into a tilt mode.
		if (!registered) 	
		if (this.mode==3||this.mode==2) {
			screen.activity.addSensorListener(this);
			this.maxTilt = Settings2.INSTANCE.accelMove;
			this.tiltLimit = Settings2.INSTANCE.accelTilt;
			
			registered = true;
		}	
			
	}

	private float savedValue;
	private boolean savedLow;

	@Override
	public void onTouch(float x, float y, float z) {
		// y beyond ±maxTilt aims 100 units left or right of the player's x, and inside that band
		// the target is the player's own x. With maxTilt 2 and y = -3, touchX = vx - 100.
		if (y<-maxTilt) {
			touchX[slot] = screen.gameScreen.player1.position.vx-100;
		}
		else if (y>maxTilt) {
		touchX[slot] = screen.gameScreen.player1.position.vx+100;
		}
		else touchX[slot] = screen.gameScreen.player1.position.vx; 
		if (mode==3) {
			
			
			// Mode 3 compares |x| with tiltLimit. Inside gives touchY 0, as a touch down does in
			// mode 2; outside gives 600, as a release does. pressed stays true either way.
			if (Math.abs(x)<tiltLimit) {
				pressed[slot] = true;
				touchY[slot] = 0;
			}
			else {
				pressed[slot] = true;
				touchY[slot] = 600;
		}
		}
	}
 


	

}
