// Stand-in for the billing SDK's InApp: a store session that takes no payment. Every answer comes
// later on the main thread, as a store's would: the item list, and for each buy BUY_FAILED.
package com.daldavel.module.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InApp {
    private static final String TAG = "InApp";
    /** How long the store takes to answer. */
    public static final long ANSWER_DELAY_MS = 1000;
    private static final int GOOGLE_PLAY = 15;
    private static final int T_STORE = 2;

    /** The latest session, and the purchase it is working on. */
    static InApp latest;
    final InAppCallback callback;
    String buyingPid;
    String buyingHubuid;
    String buyingOrderKey;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean logged;
    private boolean destroyed;
    private String[] productIds;

    public InApp(Activity activity, InAppCallback callback) {
        this.callback = callback;
        latest = this;
    }

    private void log(String message) {
        if (logged) {
            Log.v(TAG, message);
        }
    }

    private void later(Runnable answer) {
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                if (!destroyed) {
                    answer.run();
                }
            }
        }, ANSWER_DELAY_MS);
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    /** Returns 1 for the markets served (15 Google Play, 2 T store), else 0. */
    public int iapInitialize(int billingMarket, String[] pids, String appId, boolean debug) {
        log("iapInitialize " + billingMarket + " " + appId);
        if (billingMarket != GOOGLE_PLAY && billingMarket != T_STORE) {
            return 0;
        }
        productIds = pids == null ? new String[0] : pids;
        return 1;
    }

    public void iapStoreStart() {
        log("iapStoreStart");
        InAppCallback.ItemList[] items = new InAppCallback.ItemList[productIds.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new InAppCallback.ItemList();
            items[i].productID = productIds[i];
        }
        later(() -> callback.GET_ITEM_LIST(null, 0, null, null, items));
    }

    /**
     * Unlike a real store, this stub takes no payment: each buy records the purchase for TestStore
     * and, after ANSWER_DELAY_MS, answers BUY_FAILED with error code -1.
     */
    public void iapBuyItem(String pid, int quantity, String hubuid, String orderKey) {
        log("iapBuyItem " + pid);
        buyingPid = pid;
        buyingHubuid = hubuid;
        buyingOrderKey = orderKey;
        InAppCallback.ErrorStateValue unpaid = new InAppCallback.ErrorStateValue();
        unpaid.errorCode = -1;
        unpaid.errorValue = pid;
        unpaid.errorMsg = "No payment was taken.";
        later(() -> callback.BUY_FAILED(pid, quantity, hubuid, orderKey, unpaid));
    }

    public void iapBuyFinish() { log("iapBuyFinish"); }
    public void iapStoreEnd() { log("iapStoreEnd"); }
    public void iapUninitialize() { log("iapUninitialize"); }
    public void onActivityPaused() { log("onActivityPaused"); }
    public void onActivityResumed() { log("onActivityResumed"); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { log("onActivityResult " + requestCode); }

    public void destroy() {
        log("destroy");
        destroyed = true;
    }
}
