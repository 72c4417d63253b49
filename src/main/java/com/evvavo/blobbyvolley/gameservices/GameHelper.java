/*
 * Runs the Google Play Games sign-in for GameServices and reports state changes to a single
 * listener. beginConnect moves from DISCONNECTED to CONNECTING and starts the host's client. The
 * client's callbacks then either move to CONNECTED, keeping any invitation found in the connection
 * bundle, or handle a failure. With autoSignIn off, a failure just drops to DISCONNECTED; with it
 * on, a resolution activity or an error dialog is shown. The outcome of a resolution returns
 * through onActivityResult, which reconnects on success and otherwise disconnects, sometimes with
 * a failure dialog.
 */
package com.evvavo.blobbyvolley.gameservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.example.games.basegameutils.GameHelperUtils;

public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /** GameServices.onActivityResult passes on only results of this request code. */
    static final int REQUEST_CODE_RESOLVE_ERR = 3297848;

    /**
     * Supplies the client and the activity; the client is built with this object as both of its
     * callback listeners.
     */
    private final GameServices host;
    /**
     * Cleared at each connect attempt and on each failure, so getInvitationId reflects only the
     * latest connection.
     */
    private Invitation invitation;
    private ConnectionState state = ConnectionState.DISCONNECTED;
    /** Listener to notify for events such as connection failure */
    private ConnectionStateListener listener = ConnectionStateListener.NO_OP;
    /** If true, connection failures are resolved or reported with a dialog */
    private boolean autoSignIn;
    /**
     * Set only when a resolution is launched; onActivityResult needs it to report the detailed
     * error code, and beginConnect clears it.
     */
    private ConnectionResult pendingError;

    /* package */GameHelper(GameServices host) {
        this.host = host;
    }

    public void setListener(ConnectionStateListener l) {
        // Null becomes NO_OP, so setState can call the listener without a check.
        if (l == null) {
            this.listener = ConnectionStateListener.NO_OP;
        }
        else
        {
            this.listener = l;
        }
    }

    public void setAutoSignIn(boolean value) {
        this.autoSignIn = value;
        // Connecting starts only from DISCONNECTED; in any other state only the flag changes, and
        // it takes effect on the next failure.
        beginConnect();
    }

    public void disconnect() {
        if (state != ConnectionState.DISCONNECTED) {
            final GoogleApiClient client = host.getApiClient();
            // Signs out of Games before dropping the client connection; nothing happens when the
            // state is already DISCONNECTED.
            Games.signOut(client);
            client.disconnect();
            setState(ConnectionState.DISCONNECTED);
        }
    }

    public ConnectionState getState() {
        return state;
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (bundle != null) {
            Invitation invitation = bundle.getParcelable("invitation");
            // Kept only when its id is non-null, so a stored invitation always yields a non-null
            // getInvitationId.
            if (invitation != null && invitation.getInvitationId() != null) {
                this.invitation = invitation;
            }
        }
        setState(ConnectionState.CONNECTED);
    }
    @Override
    public void onConnectionSuspended(int cause) {
        handleDisconnect();
    }
    private void handleDisconnect() {
        // The client is disconnected only if the host reports it connected, but DISCONNECTED is
        // always notified.
        if (host.isConnected()) {
            host.disconnectClient();
        }
        setState(ConnectionState.DISCONNECTED);
    }
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        invitation = null;
        // Without autoSignIn a failure shows no UI.
        if (!autoSignIn) {
            setState(ConnectionState.DISCONNECTED);
        } else if (result.hasResolution()) {
            try {
                // Stored before launching, so the later activity result can name the error.
                pendingError = result;
                final Activity activity = host.getActivity();
                if (activity != null) {
                    result.startResolutionForResult(activity, REQUEST_CODE_RESOLVE_ERR);
                } else {
                    // A missing activity goes through the same catch as a failed launch and ends
                    // in DISCONNECTED.
                    throw new IntentSender.SendIntentException();
                }
            } catch (IntentSender.SendIntentException e) {
                // Failed to start resolution intent
                setState(ConnectionState.DISCONNECTED);
            }
        } else {
            // Can't handle connection. Show error dialog
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), host.getActivity(), REQUEST_CODE_RESOLVE_ERR);
            // getErrorDialog can return null, and then only the state changes.
            if (errorDialog != null) {
                errorDialog.show();
            }
            setState(ConnectionState.DISCONNECTED);
        }
    }

    /**
     * The listener is called synchronously on the caller's thread after the field changes.
     */
    private void setState(ConnectionState s) {
        this.state = s;
        listener.onStateChanged(s);
    }

    public void onActivityResult(int resultCode, Intent data) {
        // RESULT_OK and RESULT_RECONNECT_REQUIRED retry. A cancel, or any code without a pending
        // error, disconnects quietly. Any other code with a pending error goes to onSignInError.
        if (resultCode != Activity.RESULT_OK && resultCode != GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            if (resultCode != Activity.RESULT_CANCELED && pendingError != null) {
                setState(ConnectionState.DISCONNECTED);
                // onSignInError calls handleDisconnect, so the listener receives DISCONNECTED a
                // second time here.
                onSignInError(resultCode, pendingError.getErrorCode());
            } else {
                host.disconnectClient();
                setState(ConnectionState.DISCONNECTED);
            }
        } else {
            // Resolution succeeded. Reset state and continue connecting
            state = ConnectionState.DISCONNECTED;
            // The silent reset lets beginConnect pass its DISCONNECTED check, and beginConnect
            // then notifies CONNECTING itself.
            beginConnect();
        }
    }

    /* package local */ void onSignInError(int cause, int detailedCause)
    {
        this.handleDisconnect();

        if (cause == GamesActivityResultCodes.RESULT_APP_MISCONFIGURED)
        {
            GameHelperUtils.printMisconfiguredDebugInfo(this.host.getActivity().getApplicationContext());
        }

        showFailureDialog(this.host.getActivity(), cause, detailedCause);
    }

    /**
     * Only sign-in, license and misconfiguration failures get a dialog; a null activity is logged
     * and skipped.
     */
    public static void showFailureDialog(Activity activity, int cause, int detailedCause) {
        if (activity == null) {
            Log.e("GameHelper", "*** No Activity. Can't show failure dialog!");
            return;
        }

        Dialog dialog = null;
        switch (cause) {
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                dialog = buildErrorDialog(activity, GameHelperUtils.getString(
                        activity, GameHelperUtils.R_SIGN_IN_FAILED));
                break;
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                dialog = buildErrorDialog(activity, GameHelperUtils.getString(
                        activity, GameHelperUtils.R_LICENSE_FAILED));
                break;
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                dialog = buildErrorDialog(activity, GameHelperUtils.getString(
                        activity, GameHelperUtils.R_APP_MISCONFIGURED));
                break;
            default:
                // No dialog for other error codes.
                break;
        }

        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * The OK button has no listener, so pressing it only dismisses the dialog.
     */
    static Dialog buildErrorDialog(Activity activity, String message) {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .create();
    }

    private void beginConnect() {
        if (state == ConnectionState.DISCONNECTED) {
            // The stale error and invitation are cleared before a new attempt, and CONNECTING is
            // notified before connect is called.
            pendingError = null;
            invitation = null;
            setState(ConnectionState.CONNECTING);
            host.getApiClient().connect();
        }
    }

    /**
     * Sets state without notifying the listener. It stays unchanged if services are unavailable or
     * the client is neither connected nor connecting.
     */
    public void refreshState() {
        // When services are unavailable, or the client is neither connected nor connecting, the
        // state is left as it was.
        if (host.isPlayServicesAvailable()) {
            if (host.getApiClient().isConnected()) {
                state = ConnectionState.CONNECTED;
            } else if (host.getApiClient().isConnecting()) {
                state = ConnectionState.CONNECTING;
            }
        }
    }

    public String getInvitationId() {
        return invitation != null ? invitation.getInvitationId() : null;
    }
}
