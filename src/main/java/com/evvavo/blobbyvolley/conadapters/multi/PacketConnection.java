/*
 * Sends and receives packets through a PacketSink, tracking which packets still await an
 * acknowledgement. send gives each non-ping packet a fresh token, keeps it pending and passes its
 * encoded bytes to the sink. receive decodes bytes, hands non-ping packets to the listener and
 * answers each with a PingPacket carrying its token. handlePing matches that token to a pending
 * packet, updates the latency average and reports the acknowledgement. checkTimeouts resends or
 * expires pending packets, and a listener must be set before any of these callbacks can fire.
 */
package com.evvavo.blobbyvolley.conadapters.multi;

import android.os.SystemClock;

import java.util.LinkedList;
import java.util.Random;

public abstract class PacketConnection {
	
	private final PacketSink sink;
	private final PacketFactory factory;
	private int sequenceNumber = 0;
	private LinkedList<Packet> pending;
	private long averageLatency = -1;
	private Random random = new Random();
	private ConnectionListener listener = null;

	// length, type and token fields
	private static final int HEADER_LENGTH = 12;

	public PacketConnection(PacketSink sink, PacketFactory factory) {
		this.sink = sink;
		this.factory = factory;
		pending = new LinkedList<Packet>();
	}

	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	public void send(Packet packet) {
		dispatch(packet, packet.getType() != Packet.PING);
	}

	private void dispatch(Packet packet, boolean awaitsAck) {
		byte[] data;
		int token;
		synchronized (this) {
			// Retries arrive here with awaitsAck false and an existing token, so they keep that
			// token and are not queued twice. New pings have token -1 and take the next sequence
			// number.
			if (packet.getToken() >= 0 && !awaitsAck) {
				token = packet.getToken();
			} else {
				sequenceNumber++;
				token = sequenceNumber;
			}
			if (awaitsAck) {
				pending.add(packet);
			}
		}
		
		// Encoding happens outside the lock.
		data = packet.encode(token);

		sink.onPacket(data);
	}

	public void receive(byte[] data) {
		if (data == null || data.length < HEADER_LENGTH) {
			return;
		}
		synchronized (this) {
			boolean isPing = PingPacket.isPing(data);
			Packet packet;
			try {
				packet = isPing ? new PingPacket(data) : factory.create(data);
			} catch (IndexOutOfBoundsException e) {
				return;
			}
			if (isPing) {
				handlePing((PingPacket) packet);
			} else {
				if (packet != null) {
					listener.onPacketReceived(packet);

					// The acknowledgement echoes the received packet's token.
					PingPacket ping = new PingPacket(packet.getToken());
					dispatch(ping, false);
				}
			}
		}
	}

	private void handlePing(PingPacket ping) {
		synchronized (this) {
			long arr = SystemClock.uptimeMillis();
			for (Packet packet : pending) {
				if (packet.getToken() == ping.getPing()) {
					// The loop breaks right after the removal, so the iterator never advances over
					// the changed list.
					pending.remove(packet);
					packet.setReceivedTime(arr);
					if (averageLatency == -1) {
						averageLatency = packet.getRoundTrip();
					} else {
						// The newest sample gets weight 0.8. For example, an average of 100 and a
						// round trip of 50 give 20 + 40 = 60.
						averageLatency = (long) (0.2 * averageLatency + 0.8 * packet.getRoundTrip());
					}
					listener.onPacketAcknowledged(packet);
					break;
				}
			}
		}
	}

	public long getLatency() {
		return averageLatency == -1 ? 0 : averageLatency;
	}

	public void checkTimeouts() {
		synchronized (this) {
			int current = 0;
			while (current < pending.size()) {
				Packet packet = pending.get(current);
				if (packet.isTimedOut(300)) {
					if (packet.canRetry()) {
						// The index advances first because a retried packet stays in pending.
						current++;
						dispatch(packet, false);
					} else {
						pending.remove(current);
						listener.onPacketExpired(packet);
					}
				} else {
					current++;
				}
			}
		}
	}

	protected static int readType(byte[] data) {
		return Packet.readIntAt(data, 4);
	}

	public void clear() {
		synchronized (this) {
			pending.clear();
		}
	}
}
