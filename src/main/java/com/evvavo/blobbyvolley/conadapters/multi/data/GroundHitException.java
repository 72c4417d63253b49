package com.evvavo.blobbyvolley.conadapters.multi.data;

public class GroundHitException extends Exception {

	
	public final int side;

	public GroundHitException(long x) {

		// Side 0 when the ball lands left of netCenter, 1 at or right of it.
		this.side = (x < Constants.netCenter) ? 0 : 1;
		
	}
	
}
