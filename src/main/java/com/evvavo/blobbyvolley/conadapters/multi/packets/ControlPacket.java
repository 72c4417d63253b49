package com.evvavo.blobbyvolley.conadapters.multi.packets;

import com.evvavo.blobbyvolley.conadapters.multi.Packet;

public class ControlPacket extends Packet {

	private boolean serving;
	private boolean paused;
	private int leftScore;
	private int rightScore;
	private long timestamp;

	/**
	 * Arguments take paused before serving, the reverse of the wire order.
	 */
	public ControlPacket(int leftScore, int rightScore, long timestamp,
			boolean paused, boolean serving) {
		super(11);
		this.leftScore = leftScore;
		this.rightScore = rightScore;
		this.timestamp = timestamp;
		this.serving = serving;
		this.paused = paused;
	}

	public ControlPacket(byte[] bytes) {
		super(bytes);
	}

	/**
	 * Order must match readBody exactly: two ints, a long, then serving before paused.
	 */
	@Override
	protected void writeBody() {
		writeInt(leftScore);
		writeInt(rightScore);
		writeLong(timestamp);
		writeBool(serving);
		writeBool(paused);
	}

	@Override
	protected void readBody() {
		leftScore = readInt();
		rightScore = readInt();
		timestamp = readLong();
		serving = readBool();
		paused = readBool();
	}

	/**
	 * Returns the left score.
	 */
	public int build() {
		return leftScore;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isServing() {
		return serving;
	}

	public boolean isPaused() {
		return paused;
	}

	public int getRightScore() {
		return rightScore;
	}

}
