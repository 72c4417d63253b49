/*
 * Stand-in for Play services' com.google.android.gms.games.multiplayer.Invitations (the type of
 * Games.Invitations). The listener and the pending invitations are kept on the client.
 */
package com.google.android.gms.games.multiplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Invitations {
	/** Action of the invitation inbox, which the app starts for a result. */
	public static final String ACTION_SHOW_INVITATIONS = "com.google.android.gms.games.SHOW_INVITATIONS";
	/** Extra of the inbox's result: the chosen Invitation. */
	public static final String EXTRA_INVITATION = "invitation";

	public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
		client.invitationListener = listener;
	}

	public Intent getInvitationInboxIntent(GoogleApiClient client) {
		return new Intent(ACTION_SHOW_INVITATIONS);
	}

	/**
	 * Stand-in only: an invitation arrives for the player signed in through the client. It is kept
	 * until a join accepts it, and handed to the registered listener, if any, on the main looper.
	 */
	public void receive(GoogleApiClient client, final Invitation invitation) {
		client.invitations.put(invitation.getInvitationId(), invitation);
		final OnInvitationReceivedListener listener = client.invitationListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onInvitationReceived(invitation);
				}
			});
		}
	}
}
