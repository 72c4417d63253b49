/*
 * Plays the two game sound effects, a whistle and a ball hit, from a SoundPool loaded at
 * construction and selected by index 0 or 1. Each sound is rate-limited on its own timestamp, and
 * the volume follows both the device music stream level and the volume setting. After release,
 * playSound must not be called.
 */
package com.evvavo.blobbyvolley.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;

import com.evvavo.blobbyvolley.R;

public class SoundManager {
    
    private Context context;
    
    /**
     * Pool ids of the loaded sounds. playSound takes an index into this array, not a pool id, so
     * any index other than 0 or 1 throws.
     */
    private int[] soundIds;
    public boolean soundEnabled = true;
    public boolean isPlaying = false;
    public boolean isMuted = false;
    
    /** Last time whistle sound was played */
    private long lastWhistleTime = 0;
    private long lastHitTime = 0;
    
    /** Game view */
    GameView view;
    
    /** Pool of loaded sounds */
    private SoundPool soundPool;
    float volume;
    float maxVolume;
    float effectiveVolume;
    AudioManager audioManager;

    
    public SoundManager(GameView view, Context context) {
        this.view = view;
        this.context = context;
        
        // Up to four sounds can play at once on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundIds = new int[2];
        soundIds[0] = soundPool.load(this.context, R.raw.whistle, 1);
        soundIds[1] = soundPool.load(this.context, R.raw.hit, 1);
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Play sound, [0] whistle, [1] hit */
    public void playSound(int soundId) {

        // prevent whistle from playing too often
        if (soundId == 0) {
            // The whistle plays at most once per 1000 ms and the hit at most once per 100 ms,
            // timed with uptimeMillis. A blocked call does not move the timestamp.
            if (SystemClock.uptimeMillis() - lastWhistleTime < 1000) {
                return;
            }
            lastWhistleTime = SystemClock.uptimeMillis();
        }
        else if (soundId == 1) {
            if (SystemClock.uptimeMillis() - lastHitTime < 100) {
                return;
            }
            lastHitTime = SystemClock.uptimeMillis();
        }

        // Get the volume
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: stream level 10 of 15 with a setting of 1.0 gives 0.667 × 1.3 = 0.867. At 15 of
        // 15 the result is 1.3, which is clamped to 1.
        effectiveVolume = (volume / maxVolume) * (Settings2.INSTANCE.volume * 1.3f);
        
        if (effectiveVolume > 1f) {
            effectiveVolume = 1f;
        }
       
        // Both channels use the same volume, with priority 1, no loop and normal rate.
        soundPool.play(soundIds[soundId], effectiveVolume, effectiveVolume, 1, 0, 1.0f);
    }

    public void release() {
        soundPool.release();
        soundPool = null;
        view = null;
    }

}
