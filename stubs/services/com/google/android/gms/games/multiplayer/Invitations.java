/*
 * Stand-in for Play services' com.google.android.gms.games.multiplayer.Invitations (the type of
 * games.b.k). The listener and the pending invitations are kept on the client.
 */
package com.google.android.gms.games.multiplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.c;

public final class Invitations {
	/** Action of the invitation inbox, which the app starts for a result. */
	public static final String ACTION_SHOW_INVITATIONS = "com.google.android.gms.games.SHOW_INVITATIONS";
	/** Extra of the inbox's result: the chosen Invitation. */
	public static final String EXTRA_INVITATION = "invitation";

	/** registerInvitationListener */
	public void a(c client, e listener) {
		client.invitationListener = listener;
	}

	/** getInvitationInboxIntent */
	public Intent a(c client) {
		return new Intent(ACTION_SHOW_INVITATIONS);
	}

	/**
	 * Stand-in only: an invitation arrives for the player signed in through the client. It is kept
	 * until a join accepts it, and handed to the registered listener, if any, on the main looper.
	 */
	public void receive(c client, final Invitation invitation) {
		client.invitations.put(invitation.e(), invitation);
		final e listener = client.invitationListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.a(invitation);
				}
			});
		}
	}
}
