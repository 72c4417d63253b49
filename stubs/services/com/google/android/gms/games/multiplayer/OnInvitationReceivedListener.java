/*
 * Stand-in for Play services' com.google.android.gms.games.multiplayer.OnInvitationReceivedListener.
 */
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
	void onInvitationReceived(Invitation invitation);

	/**
	 * These stubs never call this; Play services calls it when a received invitation is removed
	 * from the device.
	 */
	void onInvitationRemoved(String invitationId);
}
