package com.evvavo.blobbyvolley.conadapters.multi.packets;

import com.evvavo.blobbyvolley.conadapters.multi.Packet;

public class PositionPacket extends Packet {
	
	private boolean ready;
	private int slot;

	public PositionPacket(int slot,boolean ready) {
		super(10);
		this.ready = ready;
		this.slot = slot;
	}

	public PositionPacket(byte[] bytes) {
		super(bytes);
	}
	
	/**
	 * Slot then ready; readBody must read in the same order.
	 */
	@Override
	protected void writeBody() {
		writeInt(slot);
		writeBool(ready);		
	}

	@Override
	protected void readBody() {
		this.slot = readInt();
		this.ready = readBool();
	}

	/**
	 * Returns the ready flag.
	 */
	public boolean build() {
		return ready;
	}
	
	public int getSlot() {
		return slot;
	}
	
}
