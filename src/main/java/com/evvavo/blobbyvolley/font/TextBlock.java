/*
 * Holds one line of text as glyph indices, keeps its running width up to date, and draws it at an
 * origin with left, centred or right alignment. Appends turn code points or bytes into indices
 * through the font and add the new glyph's width; changes to scale or spacing, and truncation,
 * rebuild the width from the start. Drawing is split into a base pass for indices below 256 and an
 * extra pass for the rest, and both passes walk every glyph, so each glyph lands at the same
 * position in either pass. Most mutators lock the block and notify waiters.
 */
package com.evvavo.blobbyvolley.font;

import javax.microedition.khronos.opengles.GL10;

public class TextBlock {
	TextManager owner;
	
	// -1 = left, 0 = centered, anything else = right-aligned
	public short alignment;
	public float spacing;
	public int length;
	public float textWidth;
	public float originX, originY;
	public int minLength=0;
	public int capacity;
	public boolean alternate;
	public float lineHeight;
	
	Glyph currentGlyph;
		
	int glyphIds[];
	int padding=0;

	private float stepWidth;
	private float scale;
	
	private float penX;
	BaseFont font;
	
	byte[] digits;
	int digitCount;
	
	int drawIndex;
	int stringIndex;
	int updateIndex;
	
	public TextBlock(TextManager ownerArg, int size, short alignArg, boolean alt) {
		owner=ownerArg;
		font=owner.font;
		alignment=alignArg;
		length=0;
		textWidth=0;
		capacity=size;
		alternate=alt;

		// Copied once, so a later scaleWidths on the font does not change it, while getLineHeight
		// reads the font's current value.
		lineHeight=font.textureHeight;
		
		digits=new byte[capacity];
		glyphIds=new int[capacity];
	
		spacing=1;
		stepWidth=1;
		length=0;

		scale=1.0f;
	}
	
	
	public TextBlock(TextManager ownerArg, int size, short alignArg, float scale, boolean alt) {
		this(ownerArg, size, alignArg, alt);
		this.scale=scale;
		// stepWidth must follow every change to spacing or scale, because recomputeWidth adds it
		// once per glyph.
		stepWidth=this.spacing*this.scale;
	}

	public int getLineHeight() {
		return font.textureHeight;
	}
	
	/**
	 * writeDigits stores the lowest digit first, so the loop walks backwards: 1204 is stored as
	 * 4,0,2,1 and appended as 1,2,0,4.
	 */
	public void appendInt(int number) {
		synchronized(this) {
			writeDigits(number);
			for(drawIndex=digitCount-1; drawIndex>=0; drawIndex--){
				appendCodePoint(digits[drawIndex]);
			}
		}
	}
	
	public void fitToWidth(float maxWidth) {
		synchronized(this) {
			if(textWidth > maxWidth) {
				// Only ever shrinks. The extra 2 leaves a margin: textWidth 200 with maxWidth 150 gives
				// scale 150/202 times the current scale.
				setScale(scale*maxWidth/(textWidth+2));
			}
		}
	}
	
	public void setScale(float scale) {
		synchronized(this) {
			this.scale=scale;
			this.stepWidth=this.spacing*this.scale;
						
			textWidth=0;
			recomputeWidth(0);
		}
	}
	
	/**
	 * Stops once the char index reaches the capacity; appendCodePoint also drops anything past
	 * capacity.
	 */
	public void appendString(String text) {
		for(stringIndex=0; stringIndex < text.length(); ){
			if(stringIndex >=glyphIds.length)
				break;
			
			appendCodePoint(text.codePointAt(stringIndex));
			stringIndex++;
		}
	}
	
	public void appendBytes(byte[] bytes) {
		synchronized(this) {
			for(drawIndex=0; drawIndex<bytes.length; drawIndex++) {
				appendByte(bytes[drawIndex]);
			}
		}
	}
	public void appendCodePoint(int code) {
		synchronized(this) {
			if(owner!=null && length<capacity) {
				glyphIds[length]=font.mapChar(code);
	
				length++;

				// Adds only the new glyph's width to the running total.
				recomputeWidth(length-1);
			}
			

			this.notifyAll();
		}
	}
			
	public void appendByte(byte b) {
		synchronized(this) {
			if(owner!=null && length<capacity) {
				// Java bytes run from -128 to 127, so only negative bytes get the font's default
				// char.
				if(b<0 || b>255) {
					glyphIds[length]=font.getDefaultChar();
				}
				else {
					glyphIds[length]=b;
				}
		
				
				length++;

				recomputeWidth(length-1);
			}

			this.notifyAll();
		}
	}
	
	public void drawBase(GL10 gl) {
		if(scale!=1.0f) {
			drawBaseScaled(gl);
			return;
		}
		
		synchronized(this){
			// Centred text starts half its width to the left of originX, so width 100 at originX
			// 400 starts at 350.
			if(alignment==-1)
				penX=originX;
			else if(alignment==0)
				penX=originX-textWidth/2;
			else 
				penX=originX-textWidth;
			
			for(drawIndex=0; drawIndex<length; drawIndex++){
				currentGlyph=font.getGlyph(glyphIds[drawIndex], alternate);
				// Extra glyphs are skipped here, but the pen still moves past them and leaves gaps
				// that drawExtra fills.
				if(glyphIds[drawIndex]<256){
					currentGlyph.draw(gl, penX, originY);
				}
				penX += spacing*this.scale + currentGlyph.width*this.scale;

			}
		}
	}
	
	public void drawExtra(GL10 gl) {
		if(scale!=1.0f) {
			drawExtraScaled(gl);
			return;
		}

		
		synchronized(this){
			if(alignment==-1)
				penX=originX;
			else if(alignment==0)
				penX=originX-textWidth/2;
			else 
				penX=originX-textWidth;
			
			for(drawIndex=0; drawIndex<length; drawIndex++) {
				currentGlyph=font.getGlyph(glyphIds[drawIndex], alternate);
				if(glyphIds[drawIndex]>=256){
					currentGlyph.draw(gl, penX, originY);
				}
				penX += spacing*this.scale + currentGlyph.width*this.scale;

			}
			
			this.notifyAll();
		}
	}
	
	public void drawExtraScaled(GL10 gl) {
		synchronized(this) {
			if(alignment==-1)
				penX=originX;
			else if(alignment==0)
				penX=originX-textWidth/2;
			else 
				penX=originX-textWidth;
			
			for(drawIndex=0; drawIndex<length; drawIndex++) {
				currentGlyph=font.getGlyph(glyphIds[drawIndex], alternate);
				if(glyphIds[drawIndex]>=256) {
					currentGlyph.drawScaled(gl, penX, originY, this.scale);
				}
				penX += spacing*this.scale + currentGlyph.width*this.scale;

			}
			
			this.notifyAll();
		}
	}
	
	
	public void drawBaseScaled(GL10 gl) {
		synchronized(this) {
			if(alignment==-1)
				penX=originX;
			else if(alignment==0)
				penX=originX-textWidth/2;
			else 
				penX=originX-textWidth;
			
			for(drawIndex=0; drawIndex<length; drawIndex++) {
				currentGlyph=font.getGlyph(glyphIds[drawIndex], alternate);
				if(glyphIds[drawIndex]<256) {
					currentGlyph.drawScaled(gl, penX, originY, this.scale);
				}
				penX += spacing*this.scale + currentGlyph.width*this.scale;

			}
			
			this.notifyAll();
		}
	}

	
	public void truncate(int size) {
		synchronized(this) {
			// Never cuts below minLength: with minLength 3 and length 8, truncate(1) leaves 3
			// glyphs. Nothing changes once length is at or below minLength.
			if(size>=0 && length>minLength) {
				length=size<minLength ? minLength : size;
				textWidth=0;
	
				recomputeWidth(0);
			}
		}
	}
	
	public void writeDigits(int val) {
		digitCount=0;
		
		// The do-while writes one digit even for 0.
		do {
			digits[digitCount]=(byte) ('0'+(val%10));
			val/=10;
			digitCount++;
		} 
		while(val>0);
	}

	public void clear() {
		// Unlike truncate, this ignores minLength.
		length=0;
		textWidth=0;
	}
	
	public void setAlignment(short newAlignment) {
		alignment=newAlignment;
	}
	
	public void setMinLength(int newLength) {
		minLength=newLength;
	}
	
	public void setOrigin(float x, float y) {
		originX=x;
		originY=y;
	}
	
	public void setSpacing(float space) {
		synchronized(this) {
			spacing=space;
			stepWidth=this.spacing*this.scale;
	 		
			textWidth=0;
			recomputeWidth(0);
		}
	}
	
	/**
	 * Adds to textWidth rather than setting it, so a full rebuild needs textWidth set to 0 first,
	 * as setScale, setSpacing and truncate do.
	 */
	public void recomputeWidth(int index){
		synchronized(this) {
			for(updateIndex=index; updateIndex<length; updateIndex++) {
				textWidth+=font.getGlyph(glyphIds[updateIndex], alternate).width*this.scale + stepWidth;
			}
		}
	}
	
	public String getText() {
		// Extra glyphs (256 and up) are read back as the characters the font's char map took them
		// from.
		StringBuilder text=new StringBuilder();
		for(int i=0; i<length; i++) {
			text.appendCodePoint(glyphIds[i]>255 ? font.charMap.table[glyphIds[i]-256][0] : glyphIds[i]);
		}
		return text.toString();
	}
	
	/**
	 * A block is drawn only while it sits in the manager list that matches its alternate flag.
	 */
	public void register() {
		if(alternate) {
			owner.addAlt(this);
		}
		else
			owner.addNormal(this);
	}
	
	public void unregister() {
		if(alternate) {
			owner.removeAlt(this);
		}
		else
			owner.removeNormal(this);
	}

}
