/*
 * Decodes incoming bytes into position, control or join packets, choosing by the type int at byte
 * offset 4.
 */
package com.evvavo.blobbyvolley.conadapters.multi;

import com.evvavo.blobbyvolley.conadapters.multi.packets.ControlPacket;
import com.evvavo.blobbyvolley.conadapters.multi.packets.JoinPacket;
import com.evvavo.blobbyvolley.conadapters.multi.packets.PositionPacket;

public class ClientConnection extends PacketConnection {	
		
		public ClientConnection(PacketSink sink) {
			super(sink, new PacketFactory() {
				@Override
				public Packet create(byte[] data) {
					int type = PacketConnection.readType(data);
					if (type == Packet.POSITION)
						return new PositionPacket(data);
					else if (type == Packet.CONTROL) {
						return new ControlPacket(data);
					} else if (type == Packet.JOIN) {
						return new JoinPacket(data);
					}
					// Other types give null, and receive drops those without sending an
					// acknowledgement.
					return null;
				}
			});
		}
}
