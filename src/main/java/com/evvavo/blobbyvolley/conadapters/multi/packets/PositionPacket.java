/*
 * POSITION packet carrying a sequence number and a coin-flip flag. One constructor builds the
 * packet for sending. The byte constructor hands received bytes to Packet, and readBody restores
 * both fields.
 */
package com.evvavo.blobbyvolley.conadapters.multi.packets;

import com.evvavo.blobbyvolley.conadapters.multi.Packet;

public class PositionPacket extends Packet {
	
	private boolean coinFlip;
	private int sequence;

	public PositionPacket(int sequence,boolean coinFlip) {
		super(Packet.POSITION);
		this.coinFlip = coinFlip;
		this.sequence = sequence;
	}

	public PositionPacket(byte[] bytes) {
		super(bytes);
	}
	
	/**
	 * Sequence then coinFlip; readBody must read in the same order.
	 */
	@Override
	protected void writeBody() {
		writeInt(sequence);
		writeBool(coinFlip);		
	}

	@Override
	protected void readBody() {
		this.sequence = readInt();
		this.coinFlip = readBool();
	}

	public boolean getCoinFlip() {
		return coinFlip;
	}
	
	public int getSequence() {
		return sequence;
	}
	
}
