/*
 * Corona calls invoke with the library name as argument 1. It registers ten Lua functions, each
 * wrapped by function so Lua sees it under its name, and returns the module table. init must run
 * before login, unlock, increment, setLeaderboard, showAchievement and showLeaderboard, since they
 * all use the static googlePlayManager that init creates; buy, finishActivity and checkNetwork do
 * not use it. Lua listeners are pinned in the registry with ref and called later through dispatch
 * on the same LuaState.
 */
package zenveVia;

import android.content.Intent;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * The plug-in's start. Corona creates this class when the game's Lua calls require "zenveVia", and
 * invoke registers the plug-in's Lua functions under the library name that require passes.
 */
public class LuaLoader implements JavaFunction {

    /** 2 for Google Play, 3 for T store. */
    public static int MARKET = 2;
    /**
     * The InApp session's iapInitialize receives this as its app id, as PurchaseTest's log check
     * shows.
     */
    public static String APP_ID = "YOUR_GOOGLE_PLAY_APP_ID";
    public static String TSTORE_AID = "YOUR_TSTORE_AID";

    /** Made by the Lua function init; C2SModule hands it the activity's lifecycle. */
    public static GooglePlayManager googlePlayManager;

    /**
     * How GooglePlayManager's login answers. login turns onSuccess into the string result and
     * onFail into false for the Lua listener.
     */
    public interface CallBackString {
        void onSuccess(String result);
        void onFail();
    }

    @Override
    public int invoke(LuaState L) {
        // L.toString(1) is the name that require passed, so the table is stored under whatever
        // name the game required.
        L.register(L.toString(1), new NamedJavaFunction[] {
                function("init", this::init),
                function("login", this::login),
                function("unlock", this::unlock),
                function("increment", this::increment),
                function("setLeaderboard", this::setLeaderboard),
                function("showAchievement", this::showAchievement),
                function("showLeaderboard", this::showLeaderboard),
                function("buy", this::buy),
                function("finishActivity", this::finishActivity),
                function("checkNetwork", this::checkNetwork),
        });
        // One result, the module table that register leaves on the stack, which require gives back
        // to the game.
        return 1;
    }

    /**
     * Wraps a method reference as a NamedJavaFunction so register can list it under name; invoke
     * only forwards the LuaState.
     */
    private static NamedJavaFunction function(final String name, final JavaFunction body) {
        return new NamedJavaFunction() {
            public String getName() {
                return name;
            }

            public int invoke(LuaState L) {
                return body.invoke(L);
            }
        };
    }

    /** Calls the Lua listener kept under the registry key with the given values (null is nil). */
    private static void dispatch(LuaState L, int listener, Object... values) {
        // Pushes the listener function first, so the values pushed after it become its arguments,
        // in order.
        L.rawGet(LuaState.REGISTRYINDEX, listener);
        for (Object value : values) {
            // Each value is pushed according to its Java type; anything that is not an Integer, a
            // Boolean or null is cast to String.
            if (value instanceof Integer) {
                L.pushInteger((Integer) value);
            } else if (value instanceof Boolean) {
                L.pushBoolean((Boolean) value);
            } else if (value == null) {
                L.pushNil();
            } else {
                L.pushString((String) value);
            }
        }
        // Calls the listener with values.length arguments and discards its results. For example, a
        // paid buy dispatches (1, receipt, signature) as three arguments.
        L.call(values.length, 0);
    }

    private int init(LuaState L) {
        // Replaces any earlier manager on each call. GooglePlayGamesTest calls init a second time
        // without Play services, and Games then stays off.
        googlePlayManager = new GooglePlayManager(CoronaEnvironment.getCoronaActivity());
        googlePlayManager.init();
        return 0;
    }

    /** The listener gets "OK" on each sign-in, false when the sign-in screen fails. */
    private int login(final LuaState L) {
        // Copies the listener at argument 1 to the top, because ref pops the top value and stores
        // it in the registry under a new key.
        L.pushValue(1);
        final int listener = L.ref(LuaState.REGISTRYINDEX);
        // The tests show that a second login while a sign-in is pending is not answered, and that
        // one made after connecting is answered at once.
        googlePlayManager.login(new CallBackString() {
            public void onSuccess(String result) {
                dispatch(L, listener, result);
            }

            public void onFail() {
                // A failure reaches Lua as the boolean false rather than a string, so the listener
                // must check the type.
                dispatch(L, listener, false);
            }
        });
        return 0;
    }

    private int unlock(LuaState L) {
        // checkString and checkInteger raise a Lua error for a missing or wrongly typed argument
        // before the manager is called.
        googlePlayManager.unlock(L.checkString(1));
        return 0;
    }

    private int increment(LuaState L) {
        googlePlayManager.increment(L.checkString(1), L.checkInteger(2));
        return 0;
    }

    private int setLeaderboard(LuaState L) {
        googlePlayManager.setLeaderboard(L.checkInteger(1));
        return 0;
    }

    private int showAchievement(LuaState L) {
        googlePlayManager.showAchievement();
        return 0;
    }

    private int showLeaderboard(LuaState L) {
        googlePlayManager.showLeaderboard();
        return 0;
    }

    /** The listener gets the result code, then receiptData and signatureData (nil unless bought). */
    private int buy(final LuaState L) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        // The screen gets the product index and the user id. PurchaseTest shows that the index
        // picks from IapManager.pids, or from pidsTstore when MARKET is 3.
        Intent intent = new Intent(activity, IapActivity.class)
                .putExtra("selectedRubyIndex", L.checkInteger(1))
                .putExtra("myKakaoUserID", L.checkString(2));
        L.pushValue(3);
        final int listener = L.ref(LuaState.REGISTRYINDEX);
        // The activity hands out a request code for this handler and calls it when a result with
        // that code arrives.
        int requestCode = activity.registerActivityResultHandler(new CoronaActivity.OnActivityResultHandler() {
            public void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data) {
                // Unregisters first, so each buy's handler answers once; a later result with the
                // same code finds no handler.
                activity.unregisterActivityResultHandler(this);
                // Missing extras, or no intent at all, reach Lua as nil. For example, an unpaid
                // buy gives the line buy 3 nil nil.
                dispatch(L, listener, resultCode,
                        data == null ? null : data.getStringExtra("receiptData"),
                        data == null ? null : data.getStringExtra("signatureData"));
                // Releases the listener's registry key after its single call, so the registry does
                // not keep every buy's listener.
                L.unref(LuaState.REGISTRYINDEX, listener);
            }
        });
        // Returns at once; the listener is called only when the purchase screen's result comes
        // back.
        activity.startActivityForResult(intent, requestCode);
        return 0;
    }

    private int finishActivity(LuaState L) {
        IapManager.finishActivity();
        return 0;
    }

    /** Returns isWifi and msg. */
    private int checkNetwork(LuaState L) {
        // A new monitor is made on each call and its fields are read straight away. NetworkTest
        // shows that msg follows the default locale and that isWifi is false with no active
        // network.
        SnowWiFiMonitor monitor = new SnowWiFiMonitor(CoronaEnvironment.getCoronaActivity());
        L.pushBoolean(monitor.isWifi);
        L.pushString(monitor.msg);
        return 2;
    }
}
