/*
 * JOIN packet with an empty body: writeBody and readBody write and read nothing.
 */
package com.evvavo.blobbyvolley.conadapters.multi.packets;

import com.evvavo.blobbyvolley.conadapters.multi.Packet;

public class JoinPacket extends Packet {

	public JoinPacket(byte[] bytes) {
		super(bytes);
	}
	
	public JoinPacket() {
		super(Packet.JOIN);
	}

	@Override
	protected void writeBody() {		
	}

	@Override
	protected void readBody() {
	}	
	
}
