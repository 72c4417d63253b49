/*
 * Holds app-wide settings in a single enum instance, filled from a private SharedPreferences file
 * by load and written back by save. load must run first, because it sets the preferences object
 * and the Handler that save uses. Other classes read and write the public fields directly, e.g.
 * the renderer sets screenDpi.
 */
package com.evvavo.blobbyvolley.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.evvavo.blobbyvolley.R;

public enum Settings2
{
	INSTANCE;
	
	public final boolean sfxEnabled = true;
	public final boolean debugMode = false;
	public boolean jumpOverSlide;
	private SharedPreferences prefs;
	public boolean vibrate = true;
	Handler handler;

	public float jumpSet = 550.0f;
	public int lastIndex = 0;
	public String lastIp;
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	public float volume;
	public boolean showIntro = false;
	public String nickname = "Name";
	public boolean leftSide = false;
	public int steering = 0;
	public boolean steerFromSide;

	public boolean promoShown;
	public int smoothing;
	public boolean showHints;
	public boolean update16 = true;
	public float accelTilt = 7.0f;
	public float accelMove = 0.4f;
	public int screenDpi;
	/**
	 * Values for appState, which is persisted under the key appState.
	 */
	public final int stateIdle = 0;
	public final int stateMenu = 1;
	public final int statePlaying = 2;
	public int appState = stateIdle;
	public float surfaceWidth = 0.0f;
	public int computerLevel = 0;
	
	public void load(Context ctx, Handler handler)
	{
		prefs = ctx.getSharedPreferences("BlobbyVolleyballPreferences", Context.MODE_PRIVATE);
		// Each get supplies a default used when the key is absent. Several differ from the field
		// initializers, e.g. jumpSet becomes 530 instead of 550, and leftSide true instead of
		// false.
		INSTANCE.nickname = prefs.getString("Nickname", ctx.getString(R.string.player));
		INSTANCE.lastIp = prefs.getString("LastIP", "192.168.1.1");
		INSTANCE.leftSide = prefs.getBoolean("LeftSide", true);
		// Read after leftSide so that, with no stored value, the steering side follows the loaded
		// leftSide.
		INSTANCE.steerFromSide = prefs.getBoolean("SteerSide", leftSide);
		INSTANCE.jumpSet = prefs.getFloat("Jumpset", 530.0f);
		INSTANCE.volume = prefs.getFloat("Volume", 1.0f);
		INSTANCE.steering = prefs.getInt("Steering", 0);
		INSTANCE.smoothing = prefs.getInt("Smoothing", 7);
		INSTANCE.accelTilt = prefs.getFloat("AccelTilt", 6.0f);
        INSTANCE.accelMove = prefs.getFloat("AccelMove", 0.7f);
		
        INSTANCE.showHints = prefs.getBoolean("showHints", true);
        INSTANCE.update16 = prefs.getBoolean("update16", true);
        INSTANCE.appState = prefs.getInt("appState", stateIdle);
        jumpOverSlide = prefs.getBoolean("jumpOverSlide", true);
        // Reset to -1 on every load; DensityRenderer replaces it with the display density when the
        // GL surface is created or resized.
        INSTANCE.screenDpi = -1;
        INSTANCE.promoShown = prefs.getBoolean("Promocja", true);
        
		this.handler = handler;
		// When update16 is still set, hints are forced on and the flag is cleared. The cleared
		// flag persists only if save runs afterward.
		if(INSTANCE.update16)
		{
			INSTANCE.showHints = true;
			INSTANCE.update16 = false;
		}
	}
	

	
	/**
	 * lastIndex, scaleX, scaleY, showIntro, surfaceWidth and computerLevel are never written here, so they
	 * reset on each start.
	 */
	public void save()
	{
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("Nickname", INSTANCE.nickname);
		ed.putString("LastIP", INSTANCE.lastIp);
		ed.putFloat("Jumpset", INSTANCE.jumpSet);
		ed.putFloat("Volume", INSTANCE.volume);
		ed.putBoolean("LeftSide", INSTANCE.leftSide);
		ed.putInt("Steering", INSTANCE.steering);
		ed.putInt("Smoothing", INSTANCE.smoothing);
		ed.putInt("appState", INSTANCE.appState);
		ed.putBoolean("showHints", INSTANCE.showHints);
        ed.putBoolean("update16", INSTANCE.update16);
        ed.putBoolean("jumpOverSlide", INSTANCE.jumpOverSlide);
        ed.putFloat("AccelTilt", INSTANCE.accelTilt);
        ed.putBoolean("SteerSide", INSTANCE.steerFromSide);
        ed.putFloat("AccelMove", INSTANCE.accelMove);
        ed.putBoolean("Promocja", INSTANCE.promoShown);
        // commit writes synchronously before the handler is sent message code 10.
        ed.commit();
        handler.obtainMessage(10, 0, -1, 0).sendToTarget();
	}
	
}
