/*
 * Mutable 2D float vector whose operations change this instance in place instead of returning new
 * vectors; subtract and difference both set it to p2 minus p1.
 */
package com.evvavo.blobbyvolley.game;

public class Vector2 {

	public Vector2(float x, float y) {
		vx = x;vy = y;
	}

	public void subtract(Vector2 p1,Vector2 p2) {
		vx = p2.vx - p1.vx;
		vy = p2.vy - p1.vy;
	}
	
	//Add the scaled vector to this
	public void addScaled(Vector2 p1,float scale) {
		vx += p1.vx * scale;
		vy += p1.vy * scale;
	}
	
	float projX;
	float projY;
	float dotScaled;
	/**
	 * Mirrors this vector about the line with the given normal as v - 2(v·n)n, which assumes a
	 * unit-length normal: (1,-1) with normal (0,1) becomes (1,1).
	 */
	public void reflect(Vector2 normal) {
		dotScaled = dot(normal);
		dotScaled *= 2;
		projX = normal.vx * dotScaled;
		projY = normal.vy * dotScaled;
		vx -= projX;
		vy -= projY;
	}
	
	public void negateX() {
		vx = -vx;
	}
	
	public void scale(float p1) {
		vx *= p1;vy*= p1;
	}

	public float length()
	{
		return (float)Math.sqrt(vx*vx+vy*vy);		
	}

	public void normalize()
	{
		dotScaled = length();
		// Vectors of length 1e-8 or less are left unchanged rather than divided by almost zero.
		if (dotScaled>1e-8) {
			vx/= dotScaled;vy/= dotScaled;
		}
	}

	public void set(float x, float y)
	{
		vx = x;vy=y;
	}

	public void difference(Vector2 p1,Vector2 p2) {
		vx = p2.vx - p1.vx;
		vy = p2.vy - p1.vy;
	}

	public void zero()
	{
		vx = 0;vy=0;
	}

	public float dot(Vector2 p1) {
		return vx * p1.vx + vy * p1.vy;
	}



    public float vx,vy;
}
