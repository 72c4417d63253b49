/*
 * Callback for GameHelper state changes; NO_OP ignores them and is used when setListener gets
 * null.
 */
package com.evvavo.blobbyvolley.gameservices;

public interface ConnectionStateListener {
	void onStateChanged(ConnectionState state);

	ConnectionStateListener NO_OP = new ConnectionStateListener() {
		@Override
		public void onStateChanged(ConnectionState state) {

		}
	};
}
