/*
 * Checks the Games side of the plug-in end to end. Each test gets a fresh GameHost with init
 * already called and the Games collections empty. It then drives Lua calls, the activity's
 * lifecycle and the Games screens, and asserts on what Games kept, which screens opened, the
 * listener lines and the dialogs. Sign-in answers arrive through the main looper, so waitFor(0) is
 * what completes a connection. failConnection calls onConnectionFailed on the manager directly to
 * play the services' failure answers.
 */
package zenveVia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.daldavel.dragonknight.normal.freefull.google.global.android.common.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {
    private GameHost host;

    @Before
    public void startGame() {
        // Games keeps these collections statically, so they are cleared before each test;
        // otherwise calls from earlier tests would show up.
        Games.Achievements.unlocked.clear();
        Games.Achievements.steps.clear();
        Games.Leaderboards.scores.clear();
        host = new GameHost();
        host.call("init");
    }

    private void signIn() {
        host.call("login", host.listener("login"));
        // The connection completes only once the looper runs, so signIn idles it before returning.
        host.waitFor(0);
    }

    /** The services answer a connection with a failure, with or without a screen that resolves it. */
    private void failConnection(boolean withScreen) {
        PendingIntent screen = withScreen
                ? PendingIntent.getActivity(host.activity, 0, new Intent("SIGN_IN"), PendingIntent.FLAG_IMMUTABLE)
                : null;
        // SIGN_IN_REQUIRED with or without a PendingIntent picks the manager's path: open the
        // resolution screen, or show an error dialog.
        LuaLoader.googlePlayManager.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, screen));
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void initSetsUpGamesOnTheActivitySoThatItsResumeSignsIn() {
        // Pausing and resuming alone signs in once the looper runs; no login call is needed for
        // the unlock to be kept.
        host.controller.pause().resume();
        host.waitFor(0);
        host.call("unlock", "ACH_1");
        assertEquals(asList("ACH_1"), asList(Games.Achievements.unlocked.toArray()));
    }

    @Test
    public void withoutPlayServicesInitLeavesGamesOffAndTheActivityStillStartsAndStops() {
        // Removing the Play services package before a second init leaves Games off. The full
        // lifecycle must still run without throwing.
        shadowOf(host.activity.getPackageManager()).deletePackage("com.google.android.gms");
        host.call("init");
        host.controller.pause().stop().restart().start().resume();
        host.waitFor(0);
        host.call("unlock", "ACH_1");
        assertTrue(Games.Achievements.unlocked.isEmpty());
    }

    @Test
    public void loginTellsTheListenerOkOnceSignedIn() {
        host.call("login", host.listener("login"));
        // Nothing is heard before the looper runs, because the OK is posted rather than given
        // inside login.
        assertEquals(asList(), host.heard);
        host.waitFor(0);
        assertEquals(asList("login OK"), host.heard);
    }

    @Test
    public void loginIsIgnoredWhileASignInIsPendingAndAnsweredAtOnceWhenConnected() {
        host.call("login", host.listener("first"));
        // Made while the first sign-in is pending, so this listener is never called; the third
        // comes after the connection and is answered at once.
        host.call("login", host.listener("second"));
        host.waitFor(0);
        host.call("login", host.listener("third"));
        assertEquals(asList("first OK", "third OK"), host.heard);
    }

    @Test
    public void unlockReachesGames() {
        signIn();
        host.call("unlock", "ACH_2");
        assertTrue(Games.Achievements.unlocked.contains("ACH_2"));
    }

    @Test
    public void incrementAddsSteps() {
        signIn();
        host.call("increment", "ACH_3", 2);
        host.call("increment", "ACH_3", 3);
        assertEquals(Integer.valueOf(5), Games.Achievements.steps.get("ACH_3"));
    }

    @Test
    public void setLeaderboardSubmitsTheScore() {
        signIn();
        host.call("setLeaderboard", 1234);
        // The score goes to one fixed leaderboard id, stored as a long.
        assertEquals(Long.valueOf(1234), Games.Leaderboards.scores.get("CgkIrp7Fh5wJEAIQxAE"));
    }

    @Test
    public void whileSignedOutUnlockIncrementAndScoreStartASignInInstead() {
        // While signed out, each call starts a sign-in and is neither stored nor queued. After the
        // looper runs, all three collections stay empty, and only a repeated unlock is kept.
        host.call("unlock", "ACH_4");
        host.call("increment", "ACH_4", 1);
        host.call("setLeaderboard", 9);
        host.waitFor(0);
        assertTrue(Games.Achievements.unlocked.isEmpty() && Games.Achievements.steps.isEmpty() && Games.Leaderboards.scores.isEmpty());
        host.call("unlock", "ACH_4");
        assertTrue(Games.Achievements.unlocked.contains("ACH_4"));
    }

    @Test
    public void showAchievementOpensTheAchievementsScreen() {
        signIn();
        host.call("showAchievement");
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", host.nextScreen().intent.getAction());
    }

    @Test
    public void showLeaderboardOpensTheLeaderboardScreen() {
        signIn();
        host.call("showLeaderboard");
        assertEquals("CgkIrp7Fh5wJEAIQxAE", host.nextScreen().intent.getStringExtra("leaderboardId"));
    }

    @Test
    public void eachScreenOpensOnceAtATimeAndASignOutInsideItDisconnects() {
        for (String show : new String[] {"showAchievement", "showLeaderboard"}) {
            signIn();
            host.call(show);
            IntentForResult screen = host.nextScreen();
            // A second show while its screen is open starts nothing.
            host.call(show);
            assertNull(show, host.nextScreen());
            // Closing with 10001 disconnects, so the unlock is not kept. After the looper runs,
            // the same show opens a screen again.
            host.close(screen, 10001, null);
            host.call("unlock", show);
            assertFalse(show, Games.Achievements.unlocked.contains(show));
            host.waitFor(0);
            host.call(show);
            assertNotNull(show, host.nextScreen());
        }
    }

    @Test
    public void aSignInScreenThatFailsTellsTheListenerAndShowsTheError() {
        host.call("login", host.listener("login"));
        // The failure's resolution screen opens; canceling it calls the login listener with false
        // and shows signin_other_error.
        failConnection(true);
        host.close(host.nextScreen(), Activity.RESULT_CANCELED, null);
        assertEquals(asList("login false"), host.heard);
        assertEquals(host.activity.getString(R.string.signin_other_error), dialogMessage());
    }

    @Test
    public void aConnectionFailureWithAScreenOpensItOnceAndItsOkSignsIn() {
        failConnection(true);
        // A second failure while the first resolution screen is open opens no second screen.
        failConnection(true);
        IntentForResult screen = host.nextScreen();
        assertEquals("SIGN_IN", screen.intent.getAction());
        assertNull(host.nextScreen());
        // RESULT_OK from the resolution screen lets the manager connect once the looper runs.
        host.close(screen, Activity.RESULT_OK, null);
        host.waitFor(0);
        host.call("unlock", "ACH_5");
        assertTrue(Games.Achievements.unlocked.contains("ACH_5"));
    }

    @Test
    public void aConnectionFailureWithoutAScreenShowsTheErrorOnce() {
        failConnection(false);
        // A repeated failure without a screen shows no second dialog, so one dialog is shown in
        // all.
        failConnection(false);
        assertNull(host.nextScreen());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(host.activity.getString(R.string.signin_other_error), dialogMessage());
    }

    @Test
    public void theActivityStopSignsOutAndItsStartSignsInAgain() {
        signIn();
        // Stopping signs out, and restarting and resuming sign in again. The same login listener
        // hears OK a second time, so the manager keeps the listener across reconnects.
        host.controller.pause().stop();
        host.controller.restart().resume();
        host.waitFor(0);
        assertEquals(asList("login OK", "login OK"), host.heard);
    }
}
