/*
 * Tracks which keyboard keys are currently held and turns them into blob movement. Several keys
 * share each action: jump is on E, J, K, W and D-pad up, left on A, S and D-pad left, and right on
 * D, F and D-pad right. onKeyDown and onKeyUp keep the flags current, and applyMovement reads them
 * to set a Player's jump flag and move target. The sliding flags carry state between applyMovement
 * calls, so that releasing a direction pins the target once.
 */
package com.evvavo.blobbyvolley.game;

import android.view.KeyEvent;

public class KeyStates
{
    boolean keyUp, keyW, keyK;
	boolean keyLeft, keyS, keyA;
	boolean keyRight, keyD, keyF;
	boolean keyJ, keyE;
	
	/**
	 * The GameView argument is not kept.
	 */
	public KeyStates(GameView gw)
	{
		
	}
    /**
     * Returns true and sets the flag when the key is one of the tracked ones; for any other key it
     * returns false and changes no flag.
     */
    public boolean onKeyDown(int keyCode)
	{ 
		switch(keyCode)
        {
        case KeyEvent.KEYCODE_DPAD_UP:
            keyUp = true;
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            keyLeft = true;
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            keyRight = true;
            break;
        case KeyEvent.KEYCODE_W:
            keyW=true;
            break;
        case KeyEvent.KEYCODE_K:
            keyK=true;
            break;
        case KeyEvent.KEYCODE_S:
            keyS=true;
            break;
        case KeyEvent.KEYCODE_D:
            keyD=true;
            break;
        case KeyEvent.KEYCODE_F:
            keyF=true;
            break;
        case KeyEvent.KEYCODE_J:
            keyJ=true;
            break;
        case KeyEvent.KEYCODE_E:
            keyE=true;
            break;
        case KeyEvent.KEYCODE_A:
            keyA=true;
            break;
        default:
            return false;
        }
        return true;
	  
	}
	
	
	/**
	 * Mirrors onKeyDown: it clears the flag for a tracked key and returns true, or returns false
	 * for other keys.
	 */
	public boolean onKeyUp(int keyCode) {

        switch(keyCode)
        {
        	case KeyEvent.KEYCODE_DPAD_UP:
                keyUp = false;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                keyLeft = false;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                keyRight = false;
                break;
            case KeyEvent.KEYCODE_W:
                keyW=false;
                break;
            case KeyEvent.KEYCODE_K:
                keyK=false;
                break;
            case KeyEvent.KEYCODE_S:
                keyS=false;
                break;
            case KeyEvent.KEYCODE_D:
                keyD=false;
                break;
            case KeyEvent.KEYCODE_F:
                keyF=false;
                break;
            case KeyEvent.KEYCODE_J:
                keyJ=false;
                break;
            case KeyEvent.KEYCODE_E:
                keyE=false;
                break;
            case KeyEvent.KEYCODE_A:
                keyA=false;
                break;
                default:
                return false;
            
            	
        }
        return true;
        
    }

	public boolean isJumpHeld()
	{
		return keyE||keyJ||keyUp||keyW||keyK;	
	}
	
	public boolean isLeftHeld() 
	{
		return keyA||keyS||keyLeft;	
	}
	
	public boolean isRightHeld()
	{
		return keyD||keyF||keyRight;	
	}

    boolean slidingLeft, slidingRight;

	/**
	 * Jump only sets jumpPressed and never clears it. A held direction targets 100 units from the
	 * current x. If both are held, right is applied last.
	 */
	public void applyMovement(Player blob)
    {
        if(isJumpHeld()) blob.jumpPressed=true;
        if(isLeftHeld())
        {
            // The target is recomputed from the current x on every call, so with vx at 300 it
            // becomes 200, and after the blob moves it is offset again from the new x.
            blob.moveTo(blob.position.vx-100);
            slidingLeft=true;
        }
        if(isRightHeld())
        {
            blob.moveTo(blob.position.vx+100);
            slidingRight=true;
        }

        // Once no direction is held after a slide, the target is set to the current x. Both flags
        // are cleared, so the second check below cannot fire again in the same call.
        if(slidingLeft && !isLeftHeld() && !isRightHeld())
        {
            slidingLeft=false;
            slidingRight=false;
            blob.moveTo(blob.position.vx);
        }

        if(slidingRight && !isRightHeld() && !isLeftHeld())
        {
            slidingLeft=false;
            slidingRight=false;
            blob.moveTo(blob.position.vx);
        }
    }
}
