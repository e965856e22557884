/*
 * Runs as a single Robolectric test that drives one GameHost through the plug-in's Lua functions
 * in a fixed order. A heading is printed before each step, so the Android log, sent to standard
 * output, lines up under the call that caused it. The Games calls come after login has signed in,
 * because while signed out unlock, increment and setLeaderboard only start a sign-in. The two buys
 * come last, and every listener call from the run is printed from the host's heard list at the
 * end.
 */
package zenveVia;

import static com.daldavel.module.inapp.InApp.ANSWER_DELAY_MS;

import android.app.Activity;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, once through: starts the game's activity, loads the plug-in as Corona's
 * require does, calls each Lua function with sample values and closes each screen as a user
 * would. Prints the log, then what each listener received.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static void say(String call) {
        System.out.println("\n== zenveVia." + call);
    }

    @Test
    public void run() {
        // Sends Android log calls to standard output so they appear between the headings that say
        // prints.
        ShadowLog.stream = System.out;
        GameHost host = new GameHost();
        say("init()");
        host.call("init");
        say("login(listener)");
        host.call("login", host.listener("login listener:"));
        // The sign-in answer is posted to the main looper. Idling it with no delay lets the login
        // listener hear OK before the next call.
        host.waitFor(0);
        say("unlock(\"CgkIexample_first_win\")");
        host.call("unlock", "CgkIexample_first_win");
        say("increment(\"CgkIexample_hundred_wins\", 5)");
        host.call("increment", "CgkIexample_hundred_wins", 5);
        say("setLeaderboard(4200)");
        host.call("setLeaderboard", 4200);
        // Reads the collections that Games keeps statically, to show what the three calls stored.
        System.out.println("Games kept: unlocked " + Games.Achievements.unlocked + ", steps " + Games.Achievements.steps
                + ", scores " + Games.Leaderboards.scores);
        say("showAchievement(), then the user presses Back");
        host.call("showAchievement");
        // Closing with RESULT_CANCELED hands the result back through the game's activity, as
        // pressing Back on the achievements screen would.
        host.close(host.nextScreen(), Activity.RESULT_CANCELED, null);
        say("showLeaderboard(), then the user signs out there");
        host.call("showLeaderboard");
        // Closing with 10001 is how the example plays a sign-out inside the screen. The tests show
        // that after it an unlock is not kept until the looper has run again.
        host.close(host.nextScreen(), 10001, null);
        say("checkNetwork()");
        System.out.println("checkNetwork returned: " + host.checkNetwork());
        say("buy(0, \"kakao-user-1\", listener), and the store answers");
        host.call("buy", 0, "kakao-user-1", host.listener("buy listener:"));
        IapActivity screen = host.openPurchaseScreen();
        // The store answers each step after ANSWER_DELAY_MS: the item list first, then the buy.
        // Two delays let the purchase screen finish, and returnPurchaseResult hands a result on
        // only once the screen is finishing.
        host.waitFor(2 * ANSWER_DELAY_MS);
        host.returnPurchaseResult(screen);
        say("buy(1, \"kakao-user-1\", listener), then finishActivity()");
        host.call("buy", 1, "kakao-user-1", host.listener("buy listener:"));
        screen = host.openPurchaseScreen();
        // finishActivity closes the open purchase screen before the store has answered; the tests
        // show the listener then gets 666.
        host.call("finishActivity");
        host.returnPurchaseResult(screen);
        // Lets any store answer still posted run; the tests show the closed screen's listener
        // still hears only the 666 line.
        host.waitFor(2 * ANSWER_DELAY_MS);
        System.out.println("\n== What the listeners received");
        host.heard.forEach(System.out::println);
    }
}
