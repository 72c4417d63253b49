/*
 * Stand-in for Play services' com.google.android.gms.games.multiplayer.OnInvitationReceivedListener
 * (obfuscated as multiplayer.e).
 */
package com.google.android.gms.games.multiplayer;

public interface e {
	/** onInvitationReceived */
	void a(Invitation invitation);

	/** onInvitationRemoved */
	void d(String invitationId);
}
