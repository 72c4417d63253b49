package com.evvavo.blobbyvolley.gameservices;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

/**
 * Owns the activity and the client. GameHelper reads both back through this object.
 */
public class GameServices {
	/** Host of this helper */
	private Activity activity;
	/** Client used to interact with Google APIs. */
	private GoogleApiClient apiClient;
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

	private GoogleApiClient buildApiClient() {
		final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity.getApplicationContext(), helper, helper);
		// Add requested APIs to the client
		builder.addApi(Games.API);
		builder.addScope(Games.SCOPE_GAMES);
		builder.addApi(Plus.API);
		builder.addScope(Plus.SCOPE_PLUS_LOGIN);
        builder.setViewForPopups(view);
		return builder.build();
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	/** Access the current activity */
	Activity getActivity() {
		return activity;
	}

	public boolean isPlayServicesAvailable() {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
	}

	public void showPlayServicesError() {
		final int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
		if (errorCode != ConnectionResult.SUCCESS) {
			GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, 230984).show();
		}
	}

	public void connect() {
		// If the client is already connected nothing happens. Otherwise auto sign-in is enabled, which also
		// starts connecting.
		if (isPlayServicesAvailable()) {
			if (!apiClient.isConnected()) {
				helper.setAutoSignIn(true);
			}
		} else {
			showPlayServicesError();
		}
	}

	public void signOut() {
		if (isPlayServicesAvailable()) {
			if (apiClient.isConnected()) {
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
		// Any other code is ignored.
		if (requestCode == GameHelper.REQUEST_CODE_RESOLVE_ERR) {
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
				if (apiClient.isConnected()) {
					apiClient.disconnect();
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
			GoogleApiClient client = apiClient;
			client.disconnect();
		}
	}
}
