/*
 * Keeps two lists of text blocks, normal and alternate, and draws each list in two passes: base
 * glyphs with the primary texture bound, then extra glyphs with the secondary texture when the
 * font has extras. The add and remove methods and both draw loops lock the manager, so the lists
 * change only between draws.
 */
package com.evvavo.blobbyvolley.font;

import com.evvavo.blobbyvolley.game.GameView;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class TextManager {
	private LinkedList<TextBlock> normalBlocks;
	private LinkedList<TextBlock> altBlocks;
	public GameView context;
	public BaseFont font;
	public float fontHeight;
		
	public TextManager(GameView contextArg, BaseFont fontArg) {
		context=contextArg;
		normalBlocks=new LinkedList<TextBlock>();
		altBlocks=new LinkedList<TextBlock>();
		font=fontArg;
		fontHeight=font.textureHeight;
	}

	public void drawNormal(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, font.getPrimaryTextureId());
		
		synchronized(this) {
			for(TextBlock block: normalBlocks){
				block.drawBase(gl);
			}
			
			// Both passes run over the same blocks, under one lock. Each block advances its pen
			// over every glyph, so the two passes line up.
			if(font.hasExtra()) {
				gl.glBindTexture(GL10.GL_TEXTURE_2D, font.getSecondaryTextureId());
				
				for(TextBlock block: normalBlocks){
					block.drawExtra(gl);
				}
			}
		}
	}
	
	public void drawAlt(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, font.getPrimaryTextureId());
		
		synchronized(this) {
			for(TextBlock block: altBlocks){
				block.drawBase(gl);
			}

			if(font.hasExtra()) {
				gl.glBindTexture(GL10.GL_TEXTURE_2D, font.getSecondaryTextureId());
				
				for(TextBlock block: altBlocks){
					block.drawExtra(gl);
				}
			}
		}
	}
	
	public void addNormal(TextBlock block) {
		synchronized(this) {
			// The contains check keeps a block from being listed, and so drawn, twice.
			if(!normalBlocks.contains(block))
				normalBlocks.add(block);
		}
	}
	
	public void addAlt(TextBlock block) {
		synchronized(this) {
			if(!altBlocks.contains(block))
				altBlocks.add(block);
		}
	}
	
	public void removeNormal(TextBlock block) {
		synchronized(this) {
			if(normalBlocks.contains(block))
				normalBlocks.remove(block);
		}
	}
	
	public void removeAlt(TextBlock block) {
		synchronized(this) {
			if(altBlocks.contains(block))
				altBlocks.remove(block);
		}
	}
	
	/**
	 * Empties only the normal list and drops the view and the font; the alternate list keeps its
	 * blocks until clearAll is called.
	 */
	public void release() {
		synchronized(this) {
			normalBlocks.clear();
		}

		context=null;
		font=null;
	}

	/**
	 * Empties both lists but keeps the font, so blocks can be added again.
	 */
	public void clearAll() {
		synchronized(this) {
			normalBlocks.clear();
			altBlocks.clear();
		}
	}
}
