/*
 * Sets up the main font: a fixed width table for codes 0 to 255 on the "font1" texture, plus 16
 * extra widths on Polish devices whose glyphs come from "font1_ext". charScale 0.84 is set before
 * the glyph arrays are built, so the glyph widths include it, and scaleWidths then shrinks the
 * width table and textureHeight to match.
 */
package com.evvavo.blobbyvolley.font;

import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.game.TexManager;

public class StandardFont extends BaseFont {
	
	public StandardFont(GameView parent, short offset, int height) {
		super(parent, offset, height);
		widths= new short []{ 
				11,22,11,11,11,	// 0-4
				11,11,11,11,80,	// 5-9
				0,11,11,0,11,	// 10-14	//10 is fake (for \n)
				11,11,11,11,11,	// 15-19
				11,11,11,11,11,	// 20-24
				11,11,11,0,0,	// 25-29	//28-31 are fake 

				0,0,6,8,8,		// 30-34
				13,13,20,15,4,	// 35-39
				8,8,9,13,6,		// 40-44
				8,6,6,13,13,	// 45-49
				13,13,13,13,13,	// 50-54
				13,13,13,6,6,	// 55-59

				13,13,13,13,23, //60-64
				15,15,17,17,15, //65-69
				14,18,17,6,12,	//70-74
				15,13,19,17,18, //75-79
				15,18,17,15,14, //80-84
				17,15,23,15,14,	//85-89

				14,6,6,6,12,	//90-94
				13,8,13,12,12,	//95-99
				12,13,7,12,12,		//100-104
				5,4,11,4,18,	//105-109
				12,13,12,12,8,	//110-114
				12,6,12,11,15,	//115-119

				11,11,11,8,6,	//120-124
				8,13,6,13,0,	//125-129	//129 is fake
				5,0,8,23,13,	//130-134	//131 is fake
				13,0,23,15,8,	//135-139	//136 is fake
				15,14,14,14,0,	//140-144	//144 is fake
				5,5,8,8,8,		//145-149

				13,23,0,23,12,	//150-154	//152 is fake
				8,12,9,11,11,	//155-159
				6,8,8,13,13,	//160-164
				15,6,13,8,17,	//165-169
				15,13,13,8,17,	//170-174
				14,9,13,8,5,	//175-179

				8,12,12,8,8,	//180-184
				13,12,13,13,8,	//185-189
				7,11,17,15,15,	//190-194
				15,15,13,17,17,	//195-199
				17,15,15,15,15,	//200-204
				6,6,17,17,17,	//205-209

				17,18,18,18,18,	//210-214
				13,17,17,17,17,	//215-219
				17,15,14,14,8,	//220-224
				13,13,13,13,4,	//225-229
				12,12,12,13,13,	//230-234
				13,13,6,6,14,	//235-239

				13,12,12,13,13,	//240-244
				13,13,13,8,12,	//245-249
				13,12,13,12,6,	//250-254
				8		//255
		};

		// Must come before buildGlyphs, because Glyph multiplies its drawn width by this value.
		charScale=0.84f;
		
		primaryTexture=TexManager.INSTANCE.getTexture("font1");
		secondaryTexture=TexManager.INSTANCE.getTexture("font1_ext");
		
		glyphs=buildGlyphs(widths, 0.95f);
		altGlyphs=buildGlyphs(widths, 0.05f);
		
		if(extraCount!=0) {
			extraGlyphs=buildGlyphs(extraWidths, 0.95f);
			extraAltGlyphs=buildGlyphs(extraWidths, 0.05f);
		}
		
		// Runs after the glyphs exist, so it changes only the width table and textureHeight, not
		// the glyphs; each width is truncated, so 13 becomes 10.
		scaleWidths(charScale);
	}
	
	@Override
	protected void initPolish() {
		// Called from the BaseFont constructor, so extraCount is already 16 when the branch above
		// is reached.
		extraWidths=new short[] {
				10,9,10,5,9,
				9,9,9,12,14,
				12,13,14,12,11,
				11
		};
		
		extraCount=extraWidths.length;
	}
}
