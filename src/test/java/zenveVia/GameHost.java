package zenveVia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.daldavel.module.activity.ExtendsActivity;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Corona host's part, for the tests and the example: starts the game's activity, loads
 * the plug-in as require "zenveVia" does, calls its Lua functions with Java functions standing in
 * for Lua listeners, and closes the screens that the plug-in opens, as a user would.
 */
public class GameHost {
    public final ActivityController<ExtendsActivity> controller;
    public final ExtendsActivity activity;
    public final LuaState lua = new LuaState();
    /** One line for each call of a listener: its name, then the values it received. */
    public final List<String> heard = new ArrayList<>();
    private ShadowActivity.IntentForResult purchaseRequest;

    /**
     * Starts as a new process would on a device with Google Play services: no Games manager yet,
     * Google Play as the market.
     */
    public GameHost() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        LuaLoader.googlePlayManager = null;
        LuaLoader.MARKET = 2;
        controller = Robolectric.buildActivity(ExtendsActivity.class).setup();
        activity = controller.get();
        lua.pushJavaFunction(new LuaLoader());
        lua.pushString("zenveVia");
        lua.call(1, 1);
        lua.pop(1);
    }

    /** A listener that writes what it receives into heard. */
    public JavaFunction listener(final String name) {
        return L -> {
            StringBuilder line = new StringBuilder(name);
            for (int i = 1; i <= L.getTop(); i++) {
                line.append(' ').append(L.isNil(i) ? "nil" : L.toString(i) != null ? L.toString(i) : String.valueOf(L.toBoolean(i)));
            }
            heard.add(line.toString());
            return 0;
        };
    }

    /** Calls zenveVia.name(args...) from Lua. */
    public void call(String name, Object... args) {
        lua.getGlobal("zenveVia");
        lua.getField(-1, name);
        for (Object arg : args) {
            if (arg instanceof Integer) {
                lua.pushInteger((Integer) arg);
            } else if (arg instanceof String) {
                lua.pushString((String) arg);
            } else {
                lua.pushJavaFunction((JavaFunction) arg);
            }
        }
        lua.call(args.length, 0);
        lua.pop(1);
    }

    /** Calls zenveVia.checkNetwork() and gives its two results, isWifi and msg, as one line. */
    public String checkNetwork() {
        lua.getGlobal("zenveVia");
        lua.getField(-1, "checkNetwork");
        lua.call(0, 2);
        String results = lua.toBoolean(-2) + " " + lua.toString(-1);
        lua.pop(3);
        return results;
    }

    /** Lets the main thread run what falls due within the given time. */
    public void waitFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next screen that the game's activity started for result (taken off its list), or null. */
    public ShadowActivity.IntentForResult nextScreen() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Closes a screen that the game's activity started, handing its result back to the activity. */
    public void close(ShadowActivity.IntentForResult screen, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
    }

    /** Opens the purchase screen that buy asked the game's activity for, as Android would. */
    public IapActivity openPurchaseScreen() {
        purchaseRequest = nextScreen();
        return Robolectric.buildActivity(IapActivity.class, purchaseRequest.intent).setup().get();
    }

    /** Once the purchase screen has finished, hands its result back to the game's activity. */
    public void returnPurchaseResult(IapActivity screen) {
        if (screen.isFinishing()) {
            close(purchaseRequest, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
    }
}
