package com.evvavo.blobbyvolley.conadapters.multi.packets;

import com.evvavo.blobbyvolley.conadapters.multi.Packet;

public class ControlPacket extends Packet {

	private boolean jumping;
	private boolean sliding;
	private int sequence;
	private int frame;
	private long x;

	/**
	 * Arguments take sliding before jumping, the reverse of the wire order.
	 */
	public ControlPacket(int sequence, int frame, long x,
			boolean sliding, boolean jumping) {
		super(Packet.CONTROL);
		this.sequence = sequence;
		this.frame = frame;
		this.x = x;
		this.jumping = jumping;
		this.sliding = sliding;
	}

	public ControlPacket(byte[] bytes) {
		super(bytes);
	}

	/**
	 * Order must match readBody exactly: two ints, a long, then jumping before sliding.
	 */
	@Override
	protected void writeBody() {
		writeInt(sequence);
		writeInt(frame);
		writeLong(x);
		writeBool(jumping);
		writeBool(sliding);
	}

	@Override
	protected void readBody() {
		sequence = readInt();
		frame = readInt();
		x = readLong();
		jumping = readBool();
		sliding = readBool();
	}

	public int getSequence() {
		return sequence;
	}

	public long getX() {
		return x;
	}

	public boolean isJumping() {
		return jumping;
	}

	public boolean isSliding() {
		return sliding;
	}

	public int getFrame() {
		return frame;
	}

}
