/*
 * Sets up the second font: a fixed table of widths for codes 0 to 255, glyphs cut from the "font2"
 * texture, and an empty char map so that no code above 255 gets a glyph of its own. Two glyph sets
 * are built from the same widths, one with 0.95 and one with 0.05 as the alpha argument, and the
 * base class getGlyph picks between them by its alt flag. Unlike StandardFont, this constructor
 * never calls scaleWidths, so charScale stays 1.
 */
package com.evvavo.blobbyvolley.font;

import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.game.TexManager;

public class AltFont extends BaseFont {
	
	public AltFont(GameView parent, short offset, int height) {
		super(parent, offset, height);
		// Must be filled before buildGlyphs below, which makes one glyph per entry; a 0 entry
		// still gets the offset padding on both sides.
		widths=new short[] { 
				11,23,12,12,12,	// 0-4
				12,12,12,12,96,	// 5-9
				0,12,12,0,12,	// 10-14	//10 is fake (for \n)
				12,12,12,12,12,	// 15-19
				12,12,12,12,12,	// 20-24
				12,12,12,0,0,	// 25-29	//28-31 are fake 

				0,0,6,7,9,		// 30-34
				14,12,19,18,5,	// 35-39
				7,7,10,16,5,	// 40-44
				9,5,9,12,12,	// 45-49
				12,12,12,12,12,	// 50-54
				12,12,12,5,5,	// 55-59

				16,16,16,10,22, //60-64
				15,13,14,16,12, //65-69
				11,16,16,6,8,	//70-74
				13,11,21,17,17, //75-79
				13,17,14,12,12, //80-84
				16,14,21,14,13,	//85-89

				13,7,9,7,16,	//90-94
				10,6,12,14,11,	//95-99
				14,12,7,14,13,	//100-104
				6,6,11,6,20,	//105-109
				13,13,14,14,8,	//110-114
				10,8,13,11,17,	//115-119

				11,11,10,7,6,	//120-124
				7,16,7,12,0,	//125-129	//129 is fake
				5,0,9,17,9,		//130-134	//131 is fake
				9,0,28,12,7,	//135-139	//136 is fake
				12,12,13,13,0,	//140-144	//144 is fake
				5,5,9,9,9,		//145-149

				12,23,0,18,10,	//150-154	//152 is fake
				7,10,10,10,10,	//155-159
				6,9,7,11,13,	//160-164
				15,6,10,10,20,	//165-169
				12,12,16,9,20,	//170-174
				13,9,16,4,6,	//175-179

				6,13,11,5,5,	//180-184
				12,10,12,11,7,	//185-189
				7,10,14,15,15,	//190-194
				15,15,11,14,14,	//195-199
				14,12,12,12,12,	//200-204
				6,6,16,16,17,	//205-209

				17,17,17,17,17,	//210-214
				16,14,16,16,16,	//215-219
				16,13,12,13,8,	//220-224
				12,12,12,12,6,	//225-229
				11,11,11,12,12,	//230-234
				12,12,6,6,16,	//235-239

				14,13,13,13,13,	//240-244
				13,13,16,8,13,	//245-249
				13,13,13,11,8,	//250-254
				5				//255
		};

		// Replaces the map that the base constructor built from the localize string, so lookups
		// pass 0 to 255 through and send every other code to the fallback.
		charMap=new CharMap("empty");
		primaryTexture=TexManager.INSTANCE.getTexture("font2");	
		glyphs=buildGlyphs(widths, 0.95f);
		altGlyphs=buildGlyphs(widths, 0.05f);

		if(extraCount!=0) {
			extraGlyphs=buildGlyphs(extraWidths, 0.95f);
			extraAltGlyphs=buildGlyphs(extraWidths, 0.05f);
		}
	}
}
