/*
 * Base for network messages. Each one has a 12-byte header holding length, type and token as
 * 4-byte little-endian ints, followed by a body written by a subclass. An outgoing packet's bytes
 * are built on the first encode and reused, with only the token rewritten on each send. The
 * byte-array constructor parses incoming packets and calls the subclass readBody. The class also
 * counts send attempts against a retry limit and records send and receive times for round-trip
 * estimates.
 */
package com.evvavo.blobbyvolley.conadapters.multi;

import android.os.SystemClock;

import com.google.common.primitives.Longs;

import java.io.ByteArrayOutputStream;

public abstract class Packet {

	// Message types
	public static final int JOIN = 1;
	public static final int POSITION = 10;
	public static final int CONTROL = 11;
	public static final int PING = 120;

	private final int type;
	private ByteArrayOutputStream buffer;
	private int retryLimit = 30;
	private int attempts = 0;

	private byte[] data = null;

	public int priority = 0;

	private int token = -1;

	private int readOffset = 0;

	// Latency stuff
	public long sentAt;
	public long receivedAt;

	public Packet(int type) {
		this.type = type;
	}

	public Packet(byte[] input) {
		data = input;
		readOffset = 0;

		/* Packet length = */readInt();
		type = readInt();
		token = readInt();

		// This runs inside the superclass constructor, before subclass field initializers. A field
		// set in readBody must therefore have no initializer, or the initializer would overwrite
		// the parsed value.
		readBody();
	}

	public void setRetryLimit(int limit) {
		retryLimit = limit;
	}

	public int getType() {
		return type;
	}

	public final byte[] encode(int token) {
		this.token = token;
		if (data == null) {
			build();
		}
		attempts++;

		// The token sits at offset 8 and is rewritten on every send, so a reused buffer always
		// carries the current token.
		putInt(token, 8);

		// Each encode resets sentAt, so a retry restarts the timeout.
		sentAt = SystemClock.uptimeMillis();

		return data;
	}

	public int getToken() {
		return token;
	}

	public boolean canRetry() {
		return attempts < retryLimit;
	}

	private final void build() {
		buffer = new ByteArrayOutputStream();
		writeInt(0); // length placeholder
		writeInt(type);
		writeInt(token);
		writeBody();
		data = buffer.toByteArray();
		putInt(data.length, 0); // Placeholder overwrite
		buffer = null;
	}

	protected abstract void writeBody();

	protected void writeInt(int value) {
		for (int i = 0; i < 4; ++i) {
			buffer.write((byte) (0xFF & value));
			// Bytes go low byte first, so 258 becomes 02 01 00 00.
			value /= 256;
		}
	}

	protected void writeLong(long value) {
		// Longs.toByteArray is big-endian, unlike writeInt.
		byte[] bytes = Longs.toByteArray(value);
		for (int i = 0; i < bytes.length; i++) {
			buffer.write(bytes[i]);
		}
	}

	private void putInt(int value, int position) {
		for (int i = position; i < position + 4; ++i) {
			data[i] = (byte) (0xFF & value);
			value /= 256;
		}
	}

	protected void writeBool(boolean value) {
		if (!value) {
			buffer.write(0);
		} else {
			buffer.write(1);
		}
	}

	protected abstract void readBody();

	protected int readInt() {
		int result = readIntAt(data, readOffset);
		readOffset += 4;
		return result;
	}

	public static int readIntAt(byte[] array, int readOffset) {
		int result = 0;
		// Reads from the highest byte down and maps signed bytes to 0..255.
		for (int i = readOffset + 3; i >= readOffset; --i) {
			result *= 256;
			result += array[i] < 0 ? array[i] + 256 : array[i];
		}

		return result;
	}

	protected long readLong() {
		long result = Longs.fromBytes(data[readOffset], data[readOffset + 1], data[readOffset + 2],
				data[readOffset + 3], data[readOffset + 4], data[readOffset + 5],
				data[readOffset + 6], data[readOffset + 7]);
		readOffset += 8;
		return result;
	}

	protected boolean readBool() {
		boolean result = data[readOffset] != 0;
		readOffset++;
		return result;
	}

	public void setReceivedTime(long time) {
		receivedAt = time;
	}

	public long getRoundTrip() {
		// Half of the time from the latest send to the acknowledgement.
		return (receivedAt - sentAt) / 2;
	}

	public boolean isTimedOut(long timeOut) {
		return (SystemClock.uptimeMillis() - sentAt) > timeOut;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
		sb.append(" type: ").append(type);
		sb.append(" token: ").append(token);
		return sb.toString();
	}

}
