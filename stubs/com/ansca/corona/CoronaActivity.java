// Stand-in for the Corona engine's activity: a plain Activity that hands out request codes to
// result handlers and gives each activity result to the handler registered under its code.
package com.ansca.corona;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class CoronaActivity extends Activity {
    public interface OnActivityResultHandler {
        void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data);
    }

    private final Map<Integer, OnActivityResultHandler> resultHandlers = new HashMap<>();
    private int nextRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike Corona's own activity, which sets up the engine in onCreate, this stub's onCreate
        // only records itself as the running activity.
        super.onCreate(savedInstanceState);
        CoronaEnvironment.coronaActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (CoronaEnvironment.coronaActivity == this) {
            CoronaEnvironment.coronaActivity = null;
        }
        super.onDestroy();
    }

    public int registerActivityResultHandler(OnActivityResultHandler handler) {
        int requestCode = nextRequestCode++;
        resultHandlers.put(requestCode, handler);
        return requestCode;
    }

    public void unregisterActivityResultHandler(OnActivityResultHandler handler) {
        resultHandlers.values().remove(handler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnActivityResultHandler handler = resultHandlers.get(requestCode);
        if (handler != null) {
            handler.onHandleActivityResult(this, requestCode, resultCode, data);
        }
    }
}
