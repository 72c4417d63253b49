package com.evvavo.blobbyvolley.gameservices;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.c;
import com.google.android.gms.common.b;

/**
 * Owns the activity and the client. GameHelper reads both back through this object.
 */
public class GameServices {
	/** Host of this helper */
	private Activity activity;
	/** Client used to interact with Google APIs. */
	private c apiClient;
	private final View view;
	/** A helper class to manage the connection */
	private final GameHelper helper;

	public GameServices(Activity activity, View view) {
		this.activity = activity;
        this.view = view;
		// The helper must exist before buildApiClient, which passes it into the builder.
		helper = new GameHelper(this);
		apiClient = buildApiClient();
		// Refresh the initial state
		helper.refreshState();
	}

	private c buildApiClient() {
		final c.a builder = new c.a(activity.getApplicationContext(), helper, helper);
		// Add requested APIs to the client
		builder.a(com.google.android.gms.games.b.c_3);
		builder.a(com.google.android.gms.games.b.b_3);
		builder.a(com.google.android.gms.plus.c.c);
		builder.a(com.google.android.gms.plus.c.d);
        builder.a(view);
		return builder.b();
	}

	public c getApiClient() {
		return apiClient;
	}

	/** Access the current activity */
	Activity getActivity() {
		return activity;
	}

	public boolean isPlayServicesAvailable() {
		return b.a().a(activity) == ConnectionResult.SUCCESS;
	}

	public void showPlayServicesError() {
		final int errorCode = b.a().a(activity);
		if (errorCode != ConnectionResult.SUCCESS) {
			b.a().a(activity, errorCode, 230984).show();
		}
	}

	public void connect() {
		// If d() is already true nothing happens. Otherwise auto sign-in is enabled, which also
		// starts connecting.
		if (isPlayServicesAvailable()) {
			if (!apiClient.d()) {
				helper.setAutoSignIn(true);
			}
		} else {
			showPlayServicesError();
		}
	}

	public void signOut() {
		if (isPlayServicesAvailable()) {
			if (apiClient.d()) {
				helper.disconnect();
			}
		}
	}

	public void setListener(ConnectionStateListener l) {
		helper.setListener(l);
	}

	/**
	 * Notifies the game helper of an activity result
	 * 
	 * @param requestCode
	 *            the request code associated with the activity
	 * @param resultCode
	 *            the result code of the activity
	 * @param data
	 *            the result data associated with the activity
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must equal GameHelper.REQUEST_CODE_RESOLVE_ERR. Any other code is ignored.
		if (requestCode == 3297848) {
			helper.onActivityResult(resultCode, data);
		}
	}

	public ConnectionState getState() {
		return helper.getState();
	}

	/** Clear all resources and connections. Ends the host's lifecycle */
	public void destroy() {
		if (apiClient != null) {
			if (isPlayServicesAvailable()) {
				if (apiClient.d()) {
					apiClient.c();
				}
			}
		}
		// Afterwards getActivity returns null and isConnected is false.
		activity = null;
		apiClient = null;
	}

	public boolean isConnected() {
		// Both a client and a CONNECTED helper state are required.
		return getApiClient() != null && getState() == ConnectionState.CONNECTED;
	}

	public String getInvitationId() {
		return helper.getInvitationId();
	}

	public void signIn() {
		if (isPlayServicesAvailable()) {
			// With autoSignIn false, failures end DISCONNECTED without dialogs.
			helper.setAutoSignIn(false);
		}
	}

	public void disconnectClient() {
		// Leaves the helper state untouched, so callers must set it themselves.
		if (apiClient != null) {
			c client = apiClient;
			client.c();
		}
	}
}
