/*
 * Checked exception naming the PlayerState at fault; its message includes that player's string
 * form.
 */
package com.evvavo.blobbyvolley.conadapters.multi.data;

public class BallHitException extends Exception {
	public final PlayerState player;

	public BallHitException(PlayerState player) {
            super("Player fauled: " + player);
		this.player = player;
	}
	
}
