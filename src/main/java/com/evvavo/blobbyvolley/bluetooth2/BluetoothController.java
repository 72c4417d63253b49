package com.evvavo.blobbyvolley.bluetooth2;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.evvavo.blobbyvolley.bluetooth.DeviceList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Enum singleton holding the Bluetooth link of a two-player match: hosting (discoverable, then
 * listening), joining (discovery, then connecting), and the message slots sent over the link.
 *
 * A message is a 6-byte header followed by its payload. Header bytes 0-3 hold the total length,
 * header included, and bytes 4-5 the slot (0..14); numbers are unsigned big-endian. Offsets given
 * to readNumber and readArray count from the start of the header, so the first payload byte is at
 * offset 6.
 */
public enum BluetoothController {
	INSTANCE;

	public static final int SLOTS = 15;
	public static final int HEADER = 6;

	/** Link states held by getState. */
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	/** The link ended: a read failed or the peer closed it. */
	public static final int STATE_LOST = 9719;

	private static final String NAME = "BlobbyVolley";
	private static final UUID APP_UUID = UUID.fromString("3fff872d-a3cf-4ee8-9384-df5bedef6877");

	/** True on the phone that hosted (accepted) the link. */
	public boolean isServer;
	/** Receive counter per slot; set to 1 on each new link and raised by one per whole message. */
	public int[] ackCounters = new int[SLOTS];
	public int unused;
	/** The lobby's device list; the lobby sets it, and notifyDevice adds found devices to it. */
	public DeviceList deviceList;
	/** True from startDiscovery until notifyDevice(null) or a cancel. */
	public boolean discovering;

	private final MessageParser parser = new MessageParser(ackCounters);

	private BluetoothAdapter adapter;
	private Handler handler;
	private volatile int state = STATE_NONE;
	/** True from host() until the discoverable result arrives; the lobby reads it to see a declined request. */
	public boolean hostPending;

	private volatile BluetoothServerSocket serverSocket;
	private volatile BluetoothSocket socket;
	private volatile OutputStream outStream;
	private volatile Thread acceptThread;
	private volatile Thread connectThread;
	private volatile Thread readThread;

	private final byte[][] outBuffers = new byte[SLOTS][];
	private final int[] outLengths = new int[SLOTS];
	private final int[] outPositions = new int[SLOTS];

	public void setup(BluetoothAdapter adapter, Handler handler) {
		this.adapter = adapter;
		this.handler = handler;
	}

	public BluetoothAdapter getAdapter() {
		return adapter;
	}

	public int getAdapterState() {
		return adapter.getState();
	}

	public void enable() {
		adapter.enable();
	}

	public void disable() {
		if (adapter != null) adapter.disable();
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	// ------------HOST------------

	/**
	 * Asks MainActivity (handler message 20) for the discoverable request; its result comes back
	 * through notifyState.
	 */
	public void host() {
		hostPending = true;
		handler.obtainMessage(20).sendToTarget();
	}

	/**
	 * Result of request code 1, the discoverable request. Only a pending host request acts on it.
	 */
	public void notifyState(int resultCode) {
		if (hostPending) {
			if (resultCode != Activity.RESULT_CANCELED) listen();
			hostPending = false;
		}
	}

	private void listen() {
		stop();
		try {
			serverSocket = adapter.listenUsingRfcommWithServiceRecord(NAME, APP_UUID);
		} catch (IOException e) {
			return;
		}
		state = STATE_LISTEN;
		acceptThread = new AcceptThread(serverSocket);
		acceptThread.start();
	}

	// ------------JOIN------------

	public void startDiscovery() {
		discovering = true;
		adapter.startDiscovery();
	}

	public void cancelDiscovery() {
		discovering = false;
		if (adapter != null) adapter.cancelDiscovery();
	}

	public void stopDiscovery() {
		cancelDiscovery();
	}

	/** A found device goes to the lobby's list; null means discovery has finished. */
	public void notifyDevice(BluetoothDevice device) {
		if (device == null) {
			discovering = false;
		} else if (deviceList != null) {
			deviceList.addDevice(device);
		}
	}

	public void connect(BluetoothDevice device) {
		cancelDiscovery();
		stop();
		state = STATE_CONNECTING;
		connectThread = new ConnectThread(device);
		connectThread.start();
	}

	// ------------LINK------------

	private void connected(BluetoothSocket socket, boolean server) throws IOException {
		InputStream in = socket.getInputStream();
		outStream = socket.getOutputStream();
		isServer = server;
		parser.reset();
		state = STATE_CONNECTED;
		readThread = new ReadThread(in);
		readThread.start();
	}

	/**
	 * Closes the sockets and ends the threads; the state goes back to STATE_NONE. The accept and
	 * reader threads are also interrupted, since a closed socket does not wake them everywhere.
	 */
	public void stop() {
		Thread accepting = acceptThread;
		Thread reading = readThread;
		acceptThread = null;
		connectThread = null;
		readThread = null;

		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
			}
			serverSocket = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
		outStream = null;
		if (accepting != null) accepting.interrupt();
		if (reading != null) reading.interrupt();
		state = STATE_NONE;
	}

	private class AcceptThread extends Thread {
		private final BluetoothServerSocket server;

		AcceptThread(BluetoothServerSocket server) {
			this.server = server;
		}

		@Override
		public void run() {
			try {
				BluetoothSocket accepted = server.accept();
				server.close();
				if (acceptThread != this) {
					accepted.close();
					return;
				}
				socket = accepted;
				connected(accepted, true);
			} catch (IOException e) {
				if (acceptThread == this) state = STATE_NONE;
			}
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice device;

		ConnectThread(BluetoothDevice device) {
			this.device = device;
		}

		@Override
		public void run() {
			try {
				BluetoothSocket created = device.createRfcommSocketToServiceRecord(APP_UUID);
				socket = created;
				created.connect();
				if (connectThread != this) return;
				connected(created, false);
			} catch (IOException e) {
				if (connectThread == this) state = STATE_NONE;
			}
		}
	}

	/** Posts what it reads as handler message 1: obj a copy of the bytes, arg1 the count. */
	private class ReadThread extends Thread {
		private final InputStream in;

		ReadThread(InputStream in) {
			this.in = in;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			int count;
			try {
				while ((count = in.read(buffer)) >= 0) {
					handler.obtainMessage(1, count, -1, Arrays.copyOf(buffer, count)).sendToTarget();
				}
			} catch (IOException e) {
			}
			// A read that fails or reaches the end ends the link, unless stop() ended it first.
			if (readThread == this) state = STATE_LOST;
		}
	}

	// ------------MESSAGES------------

	/** Starts the outgoing message of a slot; totalLength includes the 6-byte header. */
	public void writePacket(int slot, int totalLength) {
		if (outBuffers[slot] == null || outBuffers[slot].length < totalLength) {
			outBuffers[slot] = new byte[totalLength];
		}
		outLengths[slot] = totalLength;
		outPositions[slot] = 0;
		writeNumber(totalLength, (short) 4, slot);
		writeNumber(slot, (short) 2, slot);
	}

	public void writeNumber(int value, short size, int slot) {
		putNumber(outBuffers[slot], outPositions[slot], value, size);
		outPositions[slot] += size;
	}

	public void writeArray(byte[] bytes, short length, int slot) {
		System.arraycopy(bytes, 0, outBuffers[slot], outPositions[slot], length);
		outPositions[slot] += length;
	}

	/** Sends the finished message of a slot over the link; the last call of every write. */
	public void sendPacket(int slot) {
		OutputStream out = outStream;
		if (out == null) return;
		try {
			out.write(outBuffers[slot], 0, outLengths[slot]);
		} catch (IOException e) {
		}
	}

	/** Runs on the main thread with the bytes the reader thread posted as message 1. */
	public void parseInput(byte[] data, int length) {
		parser.parse(data, length);
	}

	public int readNumber(short offset, short size, int slot) {
		return getNumber(parser.messages[slot], offset, size);
	}

	public byte[] readArray(short offset, short length, int slot) {
		return Arrays.copyOfRange(parser.messages[slot], offset, offset + length);
	}

	static void putNumber(byte[] buffer, int offset, int value, int size) {
		for (int i = size - 1; i >= 0; i--) {
			buffer[offset + i] = (byte) value;
			value >>>= 8;
		}
	}

	static int getNumber(byte[] buffer, int offset, int size) {
		int value = 0;
		for (int i = 0; i < size; i++) {
			value = (value << 8) | (buffer[offset + i] & 0xff);
		}
		return value;
	}

	/**
	 * Splits a byte stream into messages. A message may arrive over several reads, or several in
	 * one read. Each whole message becomes its slot's last received message, and the slot's
	 * counter goes up by one. Shared by BluetoothController and WifiConnector.
	 */
	public static class MessageParser {
		final byte[][] messages = new byte[SLOTS][];
		private final int[] counters;
		private byte[] pending = new byte[1024];
		private int pendingCount = 0;

		public MessageParser(int[] counters) {
			this.counters = counters;
			reset();
		}

		/** For a new link: counters back to 1, nothing received. */
		public void reset() {
			synchronized (this) {
				Arrays.fill(counters, 1);
				Arrays.fill(messages, null);
				pendingCount = 0;
			}
		}

		public void parse(byte[] data, int length) {
			synchronized (this) {
				if (pendingCount + length > pending.length) {
					pending = Arrays.copyOf(pending, Math.max(pending.length * 2, pendingCount + length));
				}
				System.arraycopy(data, 0, pending, pendingCount, length);
				pendingCount += length;

				int start = 0;
				while (pendingCount - start >= HEADER) {
					int total = getNumber(pending, start, 4);
					int slot = getNumber(pending, start + 4, 2);
					// A header that cannot be right drops what is buffered.
					if (total < HEADER || slot >= SLOTS) {
						start = pendingCount;
						break;
					}
					if (pendingCount - start < total) break;
					messages[slot] = Arrays.copyOfRange(pending, start, start + total);
					counters[slot]++;
					start += total;
				}
				System.arraycopy(pending, start, pending, 0, pendingCount - start);
				pendingCount -= start;
			}
		}
	}
}
