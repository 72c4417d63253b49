/*
 * Connection stages that GameHelper moves through and reports to listeners.
 */
package com.evvavo.blobbyvolley.gameservices;

public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
