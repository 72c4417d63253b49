/*
 * Takes each encoded packet's bytes to be sent.
 */
package com.evvavo.blobbyvolley.conadapters.multi;

public interface PacketSink {
	void onPacket(byte[] packet);
}
