/*
 * Holds the state the game fonts share: per-code widths, the textures, four glyph arrays and a
 * char map that turns code points into glyph indices. The constructor reads the device language
 * and calls initPolish for "pl" and initDefault otherwise; subclasses override these hooks to set
 * extraWidths and extraCount, then fill widths and build the glyph arrays in their own constructor
 * body. Codes 0 to 255 use the base arrays and codes from 256 use the extra arrays.
 */
package com.evvavo.blobbyvolley.font;

import android.content.Context;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.ui.Texture;

public class BaseFont {
	protected Texture primaryTexture;
	protected Texture secondaryTexture;	
	public short glyphOffset;
	public Glyph[] glyphs;
	public Glyph[] extraGlyphs;
	public Glyph[] altGlyphs;
	public Glyph[] extraAltGlyphs;
	float charScale=1;
	
	public short[] widths;
	public short[] extraWidths;
	GameView owner;
	Context context;
	public int textureHeight;
	CharMap charMap;
	int extraCount;
	String language;
	
	public BaseFont(GameView parent, short offset, int height) {
		owner=parent;
		context=owner.activity;
		glyphOffset=offset;
		textureHeight=height;
		charMap=new CharMap(context.getString(R.string.localize));
		extraCount=0;

		try{
			language=context.getResources().getConfiguration().locale.getLanguage();
		}
		catch(final Throwable t){
			language=null;
		}
		
		// The hook runs inside this constructor, before any subclass constructor body has run.
		if(language!=null && language.equals("pl"))
			initPolish();
		else
			initDefault();
		
	}
	
	/**
	 * Scales in place with a narrowing cast, so 13 at scale 0.84 becomes 10; glyphs that are
	 * already built keep their old widths.
	 */
	public void scaleWidths(float scale) {
		if(scale==1)
			return;
		
		for(int i=0; i<256; i++) {
			widths[i]*=scale;
		}
		
		if(hasExtra()) {
			for(int i=0; i<extraWidths.length; i++) {
				extraWidths[i]*=scale;
			}
		}

		textureHeight*=scale;
	}

	protected void initPolish() {
		initDefault();
	}
	
	protected void initDefault() {
		extraCount=0;
	}
	
	public int getPrimaryTextureId() {
		return primaryTexture.getGlId();
	}
	
	public int getSecondaryTextureId() {
		return secondaryTexture.getGlId();
	}
	
	/**
	 * Rows is the count divided by 16, rounded up: 256 entries give 16 rows and 16 entries give 1.
	 */
	protected Glyph[] buildGlyphs(short[] widths, float alpha) {
		int rows=(widths.length/16)+1;
		if(widths.length%16==0)
			rows--;
		Glyph[] setA=new Glyph[widths.length];
		for(int i=0; i<widths.length; i++) {
			setA[i]=new Glyph(i/16, i%16, (short) (widths[i]+glyphOffset*2), textureHeight, alpha, rows, charScale);
		}
		return setA;
	}
	
	public int mapChar(int code) {
		return charMap.lookup(code);
	}
	
	/**
	 * With 16 extras, code 271 reads extraGlyphs[15]; a code outside both ranges gets the fallback
	 * glyph.
	 */
	public Glyph getGlyph(int code, boolean alt) {
		if(code>=0 && code<=255) {
			return alt ? altGlyphs[code]:glyphs[code];
		}
		else if(code>255 && code<=extraCount+255){
			return alt ? extraAltGlyphs[code-256]:extraGlyphs[code-256];
		}
		else {
			return alt ? altGlyphs[charMap.getFallbackChar()]:glyphs[charMap.getFallbackChar()];
		}
	}
	
	public int getDefaultChar() {
		return charMap.getFallbackChar();
	}
	
	public boolean hasExtra() {
		if(extraCount!=0)
			return true;
		
		return false;
	}
}
