/*
 * Maps code points to glyph indices: 0 to 255 pass through, character i of the spec string maps to
 * 256 plus i, and anything else maps to 63.
 */
package com.evvavo.blobbyvolley.font;

public class CharMap {
	int fallbackChar;
	
	int count;
	int table[][];

	int searchIndex;
	
	public CharMap(String spec) {
		fallbackChar=63; // '?'
		
		if(spec==null || spec.length()==0 || spec.equals("empty")) {
			count=0;
		}
		else  {			
			count=spec.length();
			
			table=new int[count][2];
			
			for(int i=0; i<count; i++) {
				table[i][0]=spec.codePointAt(i);
				table[i][1]=256+i;
			}		
		}
	}
	
	public int lookup(int c) {
		if(count==0) {
			if(c<=255 && c>=0) return c;
			else return fallbackChar;
		}

		if(c>=0 && c<=255)
			return c;
		
		// A linear scan over the spec characters that returns the first match.
		synchronized(this) {
			for(searchIndex=0; searchIndex<count; searchIndex++) {
				if(table[searchIndex][0]==c)
					return table[searchIndex][1];
			}
		}
	
		return fallbackChar;
	}
	
	public int getFallbackChar() {
		return fallbackChar;
	}
}
