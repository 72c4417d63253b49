/*
 * Callbacks from PacketConnection for received, acknowledged and expired packets.
 */
package com.evvavo.blobbyvolley.conadapters.multi;

public interface ConnectionListener {
	void onPacketReceived(Packet packet);

	void onPacketAcknowledged(Packet packet);

	void onPacketExpired(Packet packet);
}
