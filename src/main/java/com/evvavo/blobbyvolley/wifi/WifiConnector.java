package com.evvavo.blobbyvolley.wifi;

import android.net.wifi.WifiManager;
import android.os.Handler;

import com.evvavo.blobbyvolley.bluetooth2.BluetoothController;

/**
 * Enum singleton for the Wi-Fi (LAN) link. MainActivity hands it the bytes of handler message 30;
 * they are split into messages by the same parser and framing as BluetoothController, and
 * counters[slot] goes up by one per whole message. No screen opens a Wi-Fi link.
 */
public enum WifiConnector {
	INSTANCE;

	public int[] counters = new int[BluetoothController.SLOTS];

	private final BluetoothController.MessageParser parser = new BluetoothController.MessageParser(counters);

	private WifiManager wifiManager;
	private Handler handler;

	public void setup(WifiManager wifiManager, Handler handler) {
		this.wifiManager = wifiManager;
		this.handler = handler;
	}

	public void parseInput(byte[] data, int length) {
		parser.parse(data, length);
	}
}
