// Stand-in for Google's games helper BaseGameUtils: starts a failed connection's resolution, or
// shows an error in a dialog.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class BaseGameUtils {
    /** The result a sign-in screen gives when signing in failed. */
    private static final int RESULT_SIGN_IN_FAILED = 10002;

    private BaseGameUtils() {
    }

    /** Returns true when a resolution screen was started for requestCode. */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                client.connect();
                return false;
            }
        }
        showDialog(activity, fallbackErrorMessage);
        return false;
    }

    public static void showActivityResultError(Activity activity, int requestCode, int actResp,
            int signInFailedMessageId, int otherErrorMessageId) {
        showDialog(activity, activity.getString(actResp == RESULT_SIGN_IN_FAILED ? signInFailedMessageId : otherErrorMessageId));
    }

    private static void showDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
    }
}
