/*
 * Acknowledgement packet whose four-byte body holds the token of the packet it confirms. isPing
 * checks the type field at offset 4 before a full decode.
 */
package com.evvavo.blobbyvolley.conadapters.multi;

public class PingPacket extends Packet {
	
	private int ping;

	public PingPacket(byte[] input) {
		super(input);
	}
	
	public PingPacket(int ping) {
		super(Packet.PING);
		this.ping = ping;
	}

	@Override
	protected void writeBody() {
		writeInt(ping);
	}
	
	@Override
	protected void readBody() {
		ping = readInt();
	}
	
	public static boolean isPing(byte[] input) {
		int type = readIntAt(input, 4);
		return (type == Packet.PING);
	}
	
	public int getPing() {
		return ping;
	}
}
