/*
 * Two-component vector of longs in the same 100000 fixed-point scale as Constants. Every operation
 * changes the vector in place, so one instance can serve as scratch across calls.
 */
package com.evvavo.blobbyvolley.conadapters.multi.data;

import com.google.common.math.LongMath;

import java.math.RoundingMode;

public class FixedVector {

	public long x;
	public long y;
	
	public FixedVector(long x, long y) {
		this.x = x;
		this.y = y;
	}
	
	
	public void setDelta2(FixedVector a, FixedVector b)
	{
		// Stores b minus a, the vector pointing from a to b.
		x = b.x - a.x;
		y = b.y - a.y;
	}
	
	public void add(FixedVector vector)
	{
		x = x + vector.x;
		y = y + vector.y;
	}
	
	public void addScaled(FixedVector vector, long scale)
	{
		x = x + Constants.multiplyFixed(vector.x, scale);
		y = y + Constants.multiplyFixed(vector.y, scale);
	}
	
	public void reflectAgainst(FixedVector vector) {
		// Computes v minus 2(v·n)n, which mirrors v only when the argument has unit length (100000
		// raw).
		long dot =  2L * dot(vector);
	    x =  x - Constants.multiplyFixed(vector.x, dot);
	    y =  y - Constants.multiplyFixed(vector.y, dot);
	}
	
	public void setDelta(FixedVector a, FixedVector b)
	{
		x = b.x - a.x;
		y = b.y - a.y;
	}
	
	// Flips only the horizontal component.
	public void negateX()
	{
		x = -x;
	}
	
	public void scale(long scale)
	{
		x = Constants.multiplyFixed(x, scale);
		y = Constants.multiplyFixed(y, scale);
	}
	
	public long length()
	{
		// Squares the raw values, so (300000, 400000) gives 500000, which is 5.0; the sum
		// overflows once x*x + y*y passes Long.MAX_VALUE.
		return sqrt(x*x + y*y);
	}
	
	public void normalize()
	{
		long l = length();
		// A zero vector is left as it is; otherwise the length becomes about 100000, which is 1.0.
		if(l > 0L)
		{
			x = (x * Constants.toFixed(1.0f)) / l;
			y = (y * Constants.toFixed(1.0f)) / l;
		}
	}

	public void set(long left, long right) {
		this.x = left;
		this.y = right;
	}

	public void clear() {
		this.x = 0L;
		this.y = 0L;
		
	}
	
	public long dot(FixedVector vector) {
		return (Constants.multiplyFixed(x, vector.x) + Constants.multiplyFixed(y, vector.y));
	}
	
	public static long sqrt(long a) {
		return LongMath.sqrt(a, RoundingMode.HALF_EVEN);
	}

}
