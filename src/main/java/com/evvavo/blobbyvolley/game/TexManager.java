/*
 * Singleton that registers every game texture by name, uploads the requested ones to OpenGL a few
 * at a time, and draws a progress bar while that happens. loadTextures must run first: it fills
 * the name-to-Texture map and builds the progress-bar vertex buffers and splash quad that the
 * other methods use. startLoading then sets the list of names. Each loadStep call loads from that
 * list for about 15 ms and moves the bar. draw renders the bar from the buffers loadStep updates,
 * and loadedNames remembers uploads across passes until reset clears it.
 */
package com.evvavo.blobbyvolley.game;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.render.Scene;
import com.evvavo.blobbyvolley.ui.Texture;
import com.evvavo.blobbyvolley.ui.TexturedQuad;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * Manage loading and initializing of textures
 * Calculate low/high res textures if needed
 * Use size of the screen to calculate texture resolution level
 *
 */
public enum TexManager {
	INSTANCE;
	
	
	/**
	 * startNanos is the start time of the call that began the current pass; frameStartNanos is the
	 * start of the current loadStep call and bounds its time slice.
	 */
	long startNanos;
	long frameStartNanos;
	
	
	/**
	 * Names for the current pass, set by startLoading; loaded is the index of the next one to load
	 * and also the count that sets the bar's fill width.
	 */
	String names[];
	int loaded;
	
	
	
	private FloatBuffer backdropBuffer;
	private FloatBuffer trackBuffer;
	private FloatBuffer fillBuffer;
	
	private float[] backdropCoords;
	private float[] trackCoords;
	private float[] fillCoords;
	
	/**
	 * Names already uploaded; loadStep skips them, so a name listed twice or in a later pass is
	 * loaded once until reset or loadTextures clears the set.
	 */
	private Set<String> loadedNames;

	String tag = "TexManager";
	/**
	 * Null until loadTextures runs, so getTexture and loadStep require that call first.
	 */
	private HashMap<String, Texture> textures = null;
	int capacity = 19;
	/**
	 * Length of the current pass's name list; zero makes loadStep finish on its first check.
	 */
	int total = 0;
	
	// isLoading tells about loading state
	private boolean loading=true;
	
	
	// Loading state
	private int lastIndex=-1;	
	/**
	 * -1 means not computed yet. If surfaceWidth truncates to -1, the answer is recomputed on every
	 * call.
	 */
	private int cachedWidth = -1;
	
    /**
     * Last answer computed by isHighRes, returned unchanged while the cached width still matches.
     */
    boolean highRes = false;
    
    public boolean isHighRes() {
    	
    	// The cached answer is reused while the integer part of surfaceWidth equals the value stored
    	// at the last computation; a change in screenDpi alone does not refresh it.
    	if (cachedWidth != -1 && cachedWidth == (int) Settings2.INSTANCE.surfaceWidth) {
    		return highRes;
    	}
    	else {
    	
	    	int res = Settings2.INSTANCE.screenDpi;
	    	
	    	// A screenDpi of 480 gives false here and 720 gives true; only values of 650 or more
	    	// select the high-resolution drawables.
	    	if (res < 650) {
	    		highRes = false;
	    	}
	    	else {    	        
		        highRes = true;
		    }
	    	
	    	cachedWidth = (int) Settings2.INSTANCE.surfaceWidth;
	    	return highRes;
	    	
    	}
    }
    
	public void loadTextures()
	{
		// New collections discard earlier Texture objects and forget which were uploaded, so the
		// next pass loads every name again.
		textures = new HashMap<String, Texture>();
		loadedNames = new HashSet<String>();		
		
		addTexture("splash", R.drawable.splash, false);
		addTexture("arrow0", R.drawable.arrow0, false);
		// Entries given two drawables hand both to Texture, which receives isHighRes when loadStep
		// loads it; single-drawable entries pass only the one resource.
		addTexture("b0", R.drawable.b0, R.drawable.b0_hi, false);
		addTexture("b1", R.drawable.b1, R.drawable.b1_hi, false);
		addTexture("b2", R.drawable.b2, R.drawable.b2_hi, false);
		addTexture("b3", R.drawable.b3, R.drawable.b3_hi, false);
		addTexture("r0", R.drawable.r0, R.drawable.r0_hi,false);
		addTexture("r1", R.drawable.r1, R.drawable.r1_hi,false);
		addTexture("r2", R.drawable.r2, R.drawable.r2_hi,false);
		addTexture("r3", R.drawable.r3, R.drawable.r3_hi,false);
		
		addTexture("ball_shadow", R.drawable.ball_shadow, false);
		
		addTexture("ball01", R.drawable.ball01, R.drawable.ball01_hi,false);
		addTexture("ball01_s", R.drawable.ball01_s, R.drawable.ball01_s_hi,false);

		addTexture("indicator", R.drawable.indicator, false);
		addTexture("pole", R.drawable.pole, false);
		addTexture("shadow", R.drawable.shadow, false);
		addTexture("mainmenu_up", R.drawable.mainmenu_up, false);
		addTexture("mainmenu_down", R.drawable.mainmenu_down, false);
		
		addTexture("restartbt_down", R.drawable.restartbt_down, false);
		addTexture("restartbt_up", R.drawable.restartbt_up, false);
		
		addTexture("resumegame_up", R.drawable.resumegame_up, false);
		addTexture("resumegame_down", R.drawable.resumegame_down, false);
		
		
		addTexture("slider_up", R.drawable.slider_up, false);
		addTexture("slider_down", R.drawable.slider_down, false);
		
		addTexture("volumetxt", R.drawable.volumetxt, false);
		addTexture("ad_fsf", R.drawable.ad_fsf, false);
		
		addTexture("font1", R.drawable.font1, false);
		addTexture("font1_ext", R.drawable.font1_ext, false);
		addTexture("font2", R.drawable.font2, false);
		
		addTexture("menubg_left", R.drawable.menubg_left, R.drawable.menubg_left_hi,false);
		addTexture("menubg_right", R.drawable.menubg_right, R.drawable.menubg_right_hi,false);
		
		addTexture("hint_hor", R.drawable.hint_hor, false);
		addTexture("hint_ver", R.drawable.hint_ver, false);
		addTexture("ghostbt_up", R.drawable.ghostbt_up, false);
		addTexture("ghostbt_down", R.drawable.ghostbt_down, false);	
		
		addTexture("radiobt_up", R.drawable.radiobt_up, false);
		addTexture("radiobt_down", R.drawable.radiobt_down, false);
		addTexture("radiobt_idle", R.drawable.radiobt_idle, false);
		
		addTexture("checkbox_up", R.drawable.checkbox_up, false);
		addTexture("checkbox_down", R.drawable.checkbox_down, false);
		addTexture("checkbox_idle", R.drawable.checkbox_idle, false);
		
		addTexture("keyb_down", R.drawable.keyb_down, false);
		addTexture("keyb_up", R.drawable.keyb_up, false);
		addTexture("keybf_down", R.drawable.keybf_down, false);
		addTexture("keybf_up", R.drawable.keybf_up, false);
		addTexture("loading", R.drawable.loading, false);
		addTexture("vscroll_up", R.drawable.vscroll_up, false);
		addTexture("lost", R.drawable.lost, false);
		
		addTexture("vscroll_down", R.drawable.vscroll_down, false);
		addTexture("vscroll_bt", R.drawable.vscroll_bt, false);
		addTexture("strand_left", R.drawable.strand_left, R.drawable.strand_left_hi,false);
		addTexture("strand_right", R.drawable.strand_right, R.drawable.strand_right_hi,false);
		
		addTexture("wieniec", R.drawable.wieniec, false);
		addTexture("youwon", R.drawable.youwon, false);
		
		addTexture("jumpbt_up", R.drawable.jumpbt_up, false);
		addTexture("jumpbt_down", R.drawable.jumpbt_down, false);

		addTexture("arrowbtl_up", R.drawable.arrowbtl_up, false);
		addTexture("arrowbtl_down", R.drawable.arrowbtl_down, false);
		addTexture("arrowbtr_up", R.drawable.arrowbtr_up, false);
		addTexture("arrowbtr_down", R.drawable.arrowbtr_down, false);
		
		// The last argument is the repeat flag given to Texture; only carbon, inactivem, activem
		// and slidebg set it true.
		addTexture("carbon", R.drawable.carbon, true);
		addTexture("carbons", R.drawable.carbons, false);
		addTexture("carbons_left", R.drawable.carbons_left, false);
		addTexture("carbons_right", R.drawable.carbons_right, false);
		
		addTexture("sep", R.drawable.sep, false);
		
		addTexture("inactive_left", R.drawable.inactive_left, false);
		addTexture("inactive_right", R.drawable.inactive_right, false);
		addTexture("inactivem", R.drawable.inactivem, true);
		
		addTexture("active_left", R.drawable.active_left, false);
		addTexture("active_right", R.drawable.active_right, false);
		addTexture("activem", R.drawable.activem, true);
		
		addTexture("devicebg", R.drawable.devicebg, false);
		addTexture("devicebg_down", R.drawable.devicebg_down, false);
		addTexture("slidebg", R.drawable.slidebg, true);
		
		addTexture("join_a", R.drawable.join_a, false);
		addTexture("join_ia", R.drawable.join_ia, false);

		addTexture("host_a", R.drawable.host_a, false);
		addTexture("host_ia", R.drawable.host_ia, false);
		
		addTexture("devi", R.drawable.devi, false);
		
		addTexture("friendbt", R.drawable.friendbt, false);
		addTexture("refreshbt", R.drawable.refreshbt, false);
		
		addTexture("steer_a", R.drawable.steer_a, false);
		addTexture("steer_ia", R.drawable.steer_ia, false);
		
		addTexture("game_a", R.drawable.game_a, false);
		addTexture("game_ia", R.drawable.game_ia, false);
		
		addTexture("ipbg", R.drawable.ipbg, false);
		addTexture("ipbg_a", R.drawable.ipbg_a, false);
		
		addTexture("help_icon", R.drawable.help_icon, R.drawable.help_icon_hi,false);
		
		addTexture("blob_gray", R.drawable.blob_gray, false);
		addTexture("krabik", R.drawable.krabik, false);
		
		addTexture("sign_in_up", R.drawable.play_sign_in_up, false);
		addTexture("sign_in_down", R.drawable.play_sign_in_down, false);
		addTexture("sign_out_up", R.drawable.play_sign_out_up, false);
		addTexture("sign_out_down", R.drawable.play_sign_out_down, false);
		
		addTexture("share_fb_up", R.drawable.share_fb_up, false);
		addTexture("share_fb_down", R.drawable.share_fb_down, false);

		// Progress bar
		
		backdropCoords = new float[] {
				0, 0, 0.5f,
				0, 600, 0.5f,
				800, 0, 0.5f,
				800, 600, 0.5f
		};

		// Four bytes per float and native byte order, as OpenGL needs for client vertex arrays;
		// position(0) rewinds after put so glVertexPointer reads from the first vertex.
		ByteBuffer rtb = ByteBuffer.allocateDirect(backdropCoords.length*4);
		rtb.order(ByteOrder.nativeOrder());
		backdropBuffer = rtb.asFloatBuffer();
		backdropBuffer.put(backdropCoords);
		backdropBuffer.position(0);
	
		
		 // Track spans x 250 to 550 and y 90 to 130, with z 0.4 against the backdrop's 0.5.
		 trackCoords  = new float[] {
				250, 90, 0.4f,
				250, 130, 0.4f,
				550, 90, 0.4f,
				550, 130, 0.4f,
		};
						
			
		 ByteBuffer rb = ByteBuffer.allocateDirect(trackCoords.length*4);
		rb.order(ByteOrder.nativeOrder());
		trackBuffer = rb.asFloatBuffer();
		trackBuffer.put(trackCoords);
		trackBuffer.position(0);

		// Fill sits 5 units inside the track on the left and right and 10 units inside on top and
		// bottom, so a full bar is 290 wide; loadStep moves only its right edge.
		fillCoords  = new float[] {
				255, 100, 0.3f,
				255, 120, 0.3f,
				545, 100, 0.3f,
				545, 120, 0.3f,};
						
			
		// Built after the map is filled because it takes the splash Texture from getTexture.
		this.loadingIcon = new TexturedQuad(512,320,144,140,0.2f, getTexture("splash"));
		 ByteBuffer fb = ByteBuffer.allocateDirect(fillCoords.length*4);
		fb.order(ByteOrder.nativeOrder());
		fillBuffer = fb.asFloatBuffer();
		fillBuffer.put(fillCoords);
		fillBuffer.position(0);
		
	}
	
	public TexturedQuad loadingIcon;
	
	/**
	 * Both overloads use put, so a repeated name replaces the earlier Texture.
	 */
	private void addTexture(String name,int drawable,boolean repeat)
	{
		textures.put(name, new Texture(drawable, repeat));		
	}
	
	private void addTexture(String name,int standardDrawable,int highDrawable,boolean repeat)
	{
		textures.put(name, new Texture(standardDrawable, highDrawable, repeat));			
	}
	

	public Texture getTexture(String name)
	{
		return textures.get(name);
	}
	
	/**
	 * Only forgets which textures were uploaded; names and loaded stay as they are, so
	 * startLoading is still needed to begin a new pass.
	 */
	public void reset()
	{
		loadedNames.clear();
		lastIndex=-1;
		
	}
	

	
	/**
	 * Takes the same lock as loadStep's loop and draw, so a pass is not swapped out mid-step; a
	 * null array throws at names.length, and the loading flag is left to beginLoading.
	 */
	public void startLoading(String [] names)
	{
		synchronized(this) {
			loaded=0;
			lastIndex=-1;
			this.names = names;
			total = names.length;
		}
	}

	public boolean loadStep(GL10 g, Scene scene)
	{
		
		// Without a scene and app there is no Android context to load from, so nothing advances
		// and false is returned.
		if (scene==null||scene.app==null) return false;

		
		frameStartNanos = System.nanoTime();
		// Only the first call of a pass, when nothing has been counted yet, records startNanos.
		if (loaded == 0) {
			startNanos = frameStartNanos;

		}
		
		
		// Loads for at most about 15 ms (15E6 ns) of this call so one frame does not carry the
		// whole set; time is checked before each texture, so one slow load can overrun it.
		while ((System.nanoTime()-frameStartNanos)<15E6) 
		{
					
			synchronized(this) {
				

				// Also checked before any name is read, so an empty pass, or one finished earlier,
				// returns true without indexing names.
				if (loaded>=total) {
					loading=false;
					return true;
				}
				else {
					if (!loadedNames.contains(names[loaded])) {
						// Each listed name must be a key added in loadTextures; otherwise get
						// returns null and this call throws.
						textures.get(names[loaded]).loadTexture(g, scene.app.getContext(), isHighRes());

						loadedNames.add(names[loaded]);
					}
				}
				
				// Counted even for names skipped as already loaded, so the bar tracks position in
				// the list.
				loaded++;
	
				if (loaded>=total) {
					loading=false;
					return true;
				}
			}
	
		}
 
		
		
		// Indices 6 and 9 are the x values of the third and fourth vertices, the bar's right edge:
		// with 5 of 20 loaded it becomes 5*290/20+255 = 327.5. Reached only when the time slice
		// ends mid-pass, so total is nonzero here.
		fillBuffer.put(6, loaded*290.0f/total+255);
        fillBuffer.put(9, loaded*290.0f/total+255);
        
		return false;
	}
	

	
    /**
     * Draws backdrop, track and fill as untextured triangle strips in that order under one lock,
     * then the splash quad with texturing enabled just for it.
     */
    public void draw(GL10 g)
    {

    	synchronized(this) {

    	g.glColor4f(0,0,0,0.5f);
    	
    	g.glVertexPointer(3, GL10.GL_FLOAT,0,backdropBuffer);
    	g.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, backdropCoords.length / 3);

    	
        g.glColor4f(0.96f,0.96f,0.96f,0.8f);

        g.glVertexPointer(3, GL10.GL_FLOAT, 0, trackBuffer);      
        g.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, trackCoords.length / 3);
        
        g.glColor4f(0.92f,0.13f,0.13f,0.8f);

        g.glVertexPointer(3, GL10.GL_FLOAT, 0, fillBuffer);      // point to vertex buffer
        g.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, fillCoords.length / 3);
        

        
        // Wakes one thread waiting on this enum's monitor, if any; calling notify is legal here
        // only because the lock is held.
        notify();
  
        g.glEnable(GL10.GL_TEXTURE_2D);
      	// The splash icon appears only after at least one name of the pass has been counted.
      	if(loaded>0) {
       	 this.loadingIcon.draw(g);
      	}
       	g.glDisable(GL10.GL_TEXTURE_2D);

    	}
        
    }
    
    /**
     * Marks loading as in progress; loadStep clears the flag when a pass completes.
     */
    public void beginLoading() {
    	loading = true;
    }
    
	
    
}
