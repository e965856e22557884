/*
 * Connects a Corona activity to Google Play Games sign-in, achievements and one leaderboard,
 * sharing one client and a set of flags across lifecycle hooks, Lua-facing calls and client
 * callbacks. init() builds the client and registers three activity-result handlers whose request
 * codes route results into onActivityResult(). Game calls act only when connected and otherwise
 * fall back to login(), which starts a connect. onConnectionFailed() may then launch a resolution
 * screen under the login request code, and onConnected() reports success to the stored Lua
 * callback. The popup flags keep each Games screen from being opened twice before its result comes
 * back.
 */
package zenveVia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.daldavel.dragonknight.normal.freefull.google.global.android.common.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;

/**
 * Connects a CoronaActivity to Google Play Games through one GoogleApiClient. Every method except
 * checkPlayServices() and init() needs init() to have run. Without Play services init() builds no
 * client: the lifecycle, Games and login(cb) calls then do nothing, while connect() and login()
 * still need it.
 */
public class GooglePlayManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "GooglePlayManager";
    /**
     * Leaderboard used both for score submission and for the leaderboard screen.
     */
    private static final String LEADERBOARD_ID = "CgkIrp7Fh5wJEAIQxAE"; /* rank */
    // 	function Constructor
    // ======================================================================= //
    private CoronaActivity fParentActivity;

    // ======================================================================= //
    public GooglePlayManager(CoronaActivity _parentActivity) {
        // Used to check services, build the client, start the Games screens and post work to the
        // UI thread.
        fParentActivity = _parentActivity;
    }

    // ======================================================================= //
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Null until init() finds Play services; unlock, increment, setLeaderboard and both show calls
     * check it before use.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution screen started from onConnectionFailed() may be pending; further
     * failures are ignored until the login result or onConnected() clears it.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Marks a login request in flight so repeated login calls are ignored; cleared on connect, on
     * a login result, on a reconnect-required result and when a resolution starts.
     */
    private boolean mSignInClicked              = false;
    /**
     * Set when the matching Games screen is started and cleared when its result arrives, so only
     * one copy is open at a time.
     */
    private boolean achievePopupState           = false;
    private boolean leaderPopupState            = false;
    /**
     * Lets the first connection failure start resolution without any login request; it is cleared
     * after that first attempt, so later failures need mSignInClicked.
     */
    private boolean mAutoStartSignInFlow        = true;
    private static final int RC_SIGN_IN         = 9001;
    /**
     * Request codes handed out by the Corona activity in init(); onActivityResult() compares
     * against them to tell which screen finished.
     */
    private int activityReqCodeLogin;
    private int activityReqCodeShowAchieve;
    private int activityReqCodeShowLeaderboard;
    /**
     * Lua callback from the last login(cb); it is never cleared, so later connects and failed
     * resolutions also report to it.
     */
    private LuaLoader.CallBackString googlePlayCallback;

    private static void log(String message) {
        Log.v(TAG, message);
    }

    /**
     * Returns true only when the availability check reports SUCCESS; for recoverable and
     * unsupported results it only logs, shows no dialog and returns false.
     */
    public boolean checkPlayServices() {
        log("Run checkPlayServices()");
        int resultCode = GooglePlayServicesUtil.
                isGooglePlayServicesAvailable(fParentActivity);
        log("GooglePlayServicesUtil.isGooglePlayServicesAvailable(): " + resultCode);
        if(resultCode != ConnectionResult.SUCCESS) {
            if(GooglePlayServicesUtil.
                    isUserRecoverableError(resultCode)) {
                log("ERROR ! GooglePlayServicesUtil.isUserRecoverableError(): "
                        + "PLAY_SERVICES_RESOLUTION_REQUEST" +
                        " (" + PLAY_SERVICES_RESOLUTION_REQUEST + ")");
            } else {
                log("This device is not supported.");
            }
            return false;
        }
        log("OK");
        return true;
    }
    public void init() {
        log("RUN init()");
        // Without Play services nothing is built or registered, leaving the client null and all
        // three request codes at their default 0.
        if(checkPlayServices()) {
            log("initializing GoogleApiClient");
            mGoogleApiClient = new GoogleApiClient.Builder(fParentActivity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .build();
            // 	Register activity result handler.
            // ================================================================ //
            activityReqCodeLogin = fParentActivity.
                    registerActivityResultHandler(
                            new CoronaActivity.OnActivityResultHandler() {
                                public void onHandleActivityResult(
                                        CoronaActivity activity,
                                        int requestCode,
                                        int resultCode,
                                        Intent data) {
                                    log("RUN CoronaActivity - "
                                            + "onHandleActivityResult() of activityReqCodeLogin");
                                    onActivityResult(requestCode, resultCode, data);
                                }
                            });
            // ================================================================ //
            activityReqCodeShowAchieve = fParentActivity.
                    registerActivityResultHandler(
                            new CoronaActivity.OnActivityResultHandler() {
                                public void onHandleActivityResult(
                                        CoronaActivity activity,
                                        int requestCode,
                                        int resultCode,
                                        Intent data) {
                                    log("RUN CoronaActivity - "
                                            + "onHandleActivityResult() "
                                            + "of activityReqCodeShowAchieve");
                                    onActivityResult(requestCode, resultCode, data);
                                }
                            });
            // ================================================================ //
            activityReqCodeShowLeaderboard = fParentActivity.
                    registerActivityResultHandler(
                            new CoronaActivity.OnActivityResultHandler() {
                                public void onHandleActivityResult(
                                        CoronaActivity activity,
                                        int requestCode,
                                        int resultCode,
                                        Intent data) {
                                    log("RUN CoronaActivity - "
                                            + "onHandleActivityResult() "
                                            + "of activityReqCodeShowLeaderboard");
                                    onActivityResult(requestCode, resultCode, data);
                                }
                            });
        } else {
            log("ERROR!!! GooglePlay service not available...");
        }
    }
    public void onStarted() {
        log("RUN onStarted()");
        // Here connect() is posted to the UI thread, while onResume() calls it directly.
        fParentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mGoogleApiClient != null) {
                    mGoogleApiClient.connect();
                }
            }
        });
    }
    public void onResume() {
        log("RUN onResume()");
        if (mGoogleApiClient != null) {
            // connect() does nothing on a client that is already connected or connecting, so both
            // start and resume can request it.
            mGoogleApiClient.connect();
        }
    }
    public void onExiting() {
        log("RUN onExiting()");
        // Only a connected client is disconnected; a client that is still connecting is left
        // alone.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }
    public void connect() {
        // Connects without setting mSignInClicked, so a failure here only starts resolution while
        // mAutoStartSignInFlow is still true.
        log("RUN login()");
        mGoogleApiClient.connect();
    }
    public void login() {
        log("RUN login()");
        // Setting mSignInClicked before connecting lets onConnectionFailed() start resolution; if
        // the client is already connected, the flag is cleared at once because no connect callback
        // will follow.
        if (mSignInClicked) {
            log("mSignInClicked was already set to true");
        } else {
            mSignInClicked = true;
            if(mGoogleApiClient.isConnected()) {
                mSignInClicked = false;
            } else {
                mGoogleApiClient.connect();
                log("after mGoogleApiClient.connect()...");
            }
        }

    }
    /**
     * Works like login() but stores cb and reports "OK" immediately when already connected;
     * otherwise success arrives through onConnected(), and a failed or cancelled resolution
     * arrives through onFail() in onActivityResult().
     */
    public void login(LuaLoader.CallBackString cb) {
        log("RUN login() with Callback");
        if (mSignInClicked) {
            log("mSignInClicked was already set to true");
        } else {
            mSignInClicked = true;
            // The callback is replaced only when no login is pending, so a second call during a
            // pending login keeps the earlier callback.
            googlePlayCallback = cb;
            if (mGoogleApiClient != null) {
                if(mGoogleApiClient.isConnected()) {
                    log("Already mGoogleApiClient connected. callback immediately");
                    mSignInClicked = false;
                    googlePlayCallback.onSuccess("OK");
                } else {
                    log("Now do connect...");
                    log("mGoogleApiClient.connect()");
                    mGoogleApiClient.connect();
                    log("after mGoogleApiClient.connect()...");
                }
            }
        }

    }
    public void unlock(String achieveId) {
        if (mGoogleApiClient != null) {
            // When not connected, the unlock is not queued: login() only starts a connect, so the
            // caller must repeat the call after connecting.
            if(mGoogleApiClient.isConnected()) {
                log("unlock achieveId :::::: " + achieveId);
                Games.Achievements.unlock(mGoogleApiClient, achieveId);
            } else {
                login();
            }
        }
    }


    public void increment(String achieveId, int incrementAmount) {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                // Advances an incremental achievement by incrementAmount steps; when not connected
                // it behaves like unlock() and only starts a login.
                Games.Achievements.increment(mGoogleApiClient,achieveId, incrementAmount);
            } else {
                login();
            }
        }
    }


    public void setLeaderboard(int paramArenaPoint) {
        if(mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                log("arenaPoint: " + paramArenaPoint);
                // The raw value is submitted as the score for LEADERBOARD_ID.
                Games.Leaderboards.submitScore(
                        mGoogleApiClient,
                        LEADERBOARD_ID,
                        paramArenaPoint);
            } else {
                login();
            }
        }
    }
    public void showAchievement() {
        log("Run showAchievement");
        if (mGoogleApiClient != null) {
            boolean googleLoginState = mGoogleApiClient.isConnected();
            log("googleLoginState: " + googleLoginState);
            // The else branch also runs when the client is connected but the screen is already
            // open; login() then sets and clears mSignInClicked and does nothing more.
            if(googleLoginState && !achievePopupState) {
                log("Set achievePopupState to true");
                achievePopupState = true;
                fParentActivity.startActivityForResult(
                        Games.Achievements.getAchievementsIntent(
                                mGoogleApiClient
                        ), activityReqCodeShowAchieve);
            } else {
                login();
            }
        }
    }
    public void showLeaderboard() {

        log("Run showLeaderboard");
        if(mGoogleApiClient != null) {
            boolean googleLoginState = mGoogleApiClient.isConnected();
            log("googleLoginState: " + googleLoginState);
            if (googleLoginState && !leaderPopupState) {
                log("Set achievePopupState to true");
                leaderPopupState = true;
                fParentActivity.startActivityForResult(
                        Games.Leaderboards.getLeaderboardIntent(
                                mGoogleApiClient,
                                LEADERBOARD_ID
                        ), activityReqCodeShowLeaderboard);
            } else {
                login();
            }
        }
    }
    private void checkHasLogout(int paramResponseCode) {
        log("Run checkHasLogout: " + paramResponseCode);
        // Only response 10001, logged as RESULT_RECONNECT_REQUIRED, is acted on: the client is
        // disconnected, so later game calls find it signed out and go through login() again.
        if(paramResponseCode == 10001) {
            log("RESULT_RECONNECT_REQUIRED");
            mSignInClicked = false;
            if (mGoogleApiClient.isConnected()) {
                log("mGoogleApiClient.isConnected() is true");
                mGoogleApiClient.disconnect();
            } else {
                log("???? mGoogleApiClient.isConnected() is false");
            }
        }
    }
    // =======================================================================
    private void onActivityResult(int requestCode, int responseCode, Intent intent) {
        log("onActivityResult: " + requestCode + ", " + responseCode);
        // Both flags are cleared first so that a later failure is handled from a fresh state.
        if (requestCode == activityReqCodeLogin) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (responseCode == Activity.RESULT_OK) {
                log("responseCode == RESULT_OK, RUN mGoogleApiClient.connect()");
                // After a successful resolution the client connects again, and the outcome comes
                // back through onConnected() or onConnectionFailed().
                mGoogleApiClient.connect();
            } else {
                log("responseCode is not RESULT_OK, RUN BaseGameUtils.showActivityResultError(()");
                // Any other result, including the user cancelling, shows an error dialog and
                // reports failure to the Lua callback if one is set.
                BaseGameUtils.showActivityResultError(fParentActivity,
                        requestCode, responseCode, R.string.signin_failure,
                        R.string.signin_other_error);
                // google sign-in failed callback
                if (googlePlayCallback != null) {
                    googlePlayCallback.onFail();
                }
            }
        } else if(requestCode == activityReqCodeShowAchieve) {
            log("===== requestCode is activityReqCodeShowAchieve ======");
            log("set achievePopupState to false");
            // The flag is cleared before the response is checked, so the screen can be opened
            // again even if the client is then disconnected.
            achievePopupState = false;
            checkHasLogout(responseCode);
        } else if(requestCode == activityReqCodeShowLeaderboard) {
            log("===== requestCode is activityReqCodeShowLeaderboard ======");
            log("set leaderPopupState to false");
            leaderPopupState = false;
            checkHasLogout(responseCode);
        }
    }

    // 	A GoogleApiClient.ConnectionCallbacks
    @Override
    public void onConnected(Bundle bundle) {
        log("googlePlayServiceCallback - onConnected");
        // Clearing both flags lets a later failure start a new resolution.
        mResolvingConnectionFailure = false;
        mSignInClicked = false;
        if (googlePlayCallback != null) {
            // This fires on every connection, including those started by onStarted() or
            // onResume(), because the callback is kept.
            googlePlayCallback.onSuccess("OK");
        }
    }
    @Override
    public void onConnectionSuspended(int cause) {
        log("googlePlayServiceCallback - onConnectionSuspended cause: " + cause);
        // Reconnects at once, whatever the suspension cause.
        mGoogleApiClient.connect();
    }

    // 	A GoogleApiClient.OnConnectionFailedListener
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        log("googlePlayServiceCallbackFailed - onConnectionFailed");
        log("connectionResult.toString(): " + connectionResult.toString());
        // A failure that arrives while a resolution may be showing is ignored.
        if (mResolvingConnectionFailure) {
            Log.d(TAG, "onConnectionFailed() ignoring connection failure; already resolving.");
        } else if (mSignInClicked || mAutoStartSignInFlow) {
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            log("BaseGameUtils.resolveConnectionFailure()");
            fParentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // The returned boolean becomes the resolving flag, set on the UI thread when
                    // this Runnable runs; a resolution screen started here reports back under
                    // activityReqCodeLogin.
                    mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(fParentActivity,
                            mGoogleApiClient, connectionResult,
                            activityReqCodeLogin, fParentActivity.getString(R.string.signin_other_error));
                }
            });

        }

    }
}
