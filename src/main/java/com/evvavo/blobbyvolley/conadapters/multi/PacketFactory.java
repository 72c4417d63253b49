/*
 * Turns received bytes into a packet, or null if the type is not handled.
 */
package com.evvavo.blobbyvolley.conadapters.multi;

public interface PacketFactory {
	public Packet create(byte[] input);
}
