/*
 * Keeps one shared InApp billing instance and routes one purchase at a time through it. getInApp
 * builds the instance on first use. It initializes it for the market in LuaLoader.MARKET with the
 * matching product list and app id, then starts the store. Later calls return the same instance
 * after clearing the pending-purchase fields. The purchase screen registers itself with
 * setActivity. The nested callback reports the outcome by setting a result code on that activity,
 * finishing it and tearing billing down through destroyInApp. All state is static, so every caller
 * shares the same instance, flags and pending purchase.
 */
package zenveVia;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.InAppCallback;
import com.daldavel.module.inapp.LicenseCallback;
import com.daldavel.module.inapp.SelectTargetCallback;

/**
 * Has only static members; the public constructor is empty, so an instance carries no state of its
 * own.
 */
public class IapManager {

    private static final String TAG = "IapManager";
    /**
     * Result codes given to iapActivity.setResult by the BUY_SUCCESS, BUY_CANCELED and BUY_FAILED
     * callbacks.
     */
    private static final int RUBY_BUY_SUCCESS = 1;
    private static final int RUBY_BUY_CANCELED = 2;
    private static final int RUBY_BUY_FAILED = 3;
    /**
     * Quantity passed to both iapBuyItem calls in GET_ITEM_LIST, so each purchase is for a single
     * unit.
     */
    public static final int IAP_QUANTITY = 1;
    /**
     * Assigned in getInApp only to check that a Corona activity exists; the InApp instance is
     * built with the activity argument, not with this field.
     */
    private static CoronaActivity fParentActivity;
    
    /**
     * Null until getInApp builds it and null again after destroyInApp, so a getInApp call after a
     * finished purchase builds and initializes a fresh instance.
     */
    private static InApp inApp = null;
    /**
     * Handed to the InApp constructor; a new one is created each time a new instance is built.
     */
    private static InAppPurchaseCallback inAppCB = null;
    /**
     * Must be set through setActivity before any BUY_ callback runs, because each of them calls
     * runOnUiThread, setResult and finish on it.
     */
    private static Activity iapActivity = null;
    /**
     * Product ids for market 2, passed whole to iapInitialize and picked for purchase by
     * selectedRubyIndex. The array holds 30 entries, so valid indexes run from 0 to 29.
     */
    public static String[] pids = new String[] {
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.ruby01",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.ruby02",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.ruby03",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.ruby04",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.ruby05",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.ruby06",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.ruby07",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.ruby08",

        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.set01",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.set02",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.set03",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.set04",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.set05",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.set06",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.set07",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.rubyset01",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.honorset01",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.goldset01",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.rubyset02",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.honorset02",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.goldset02",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.ticketset01",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.ticketset02",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.ticketset03",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.jewelset01",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.jewelset02",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.set08",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.acc01",

        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.acc02",
        "com.daldavel.dragonknight.kakao.freefull.google.global.android.common.acc03" };

    /**
     * Product ids for market 3, indexed by the same selectedRubyIndex as pids and also holding 30
     * entries. Market 3 initializes with a null list, so these ids are used only in iapBuyItem.
     */
    public static String[] pidsTstore = new String[] {
        "0910014700",
        "0910014701",
        "0910014702",
        "0910014706",
        "0910014707",
        "0910014708",
        "0910014709",
        "",
        "0910014710",
        "0910014711",
        "0910014712",
        "0910014713",
        "0910014714",
        "0910014715",
        "0910014716",
        "0910014717",
        "0910014718",
        "0910014719",
        "0910014720",
        "0910014721",
        "0910014722",
        "0910014723",
        "0910014724",
        "0910014725",
        "0910014726",
        "0910014727",
        "0910014728",
        "0910014729",
        "0910014730",

        "0910014731", };

    /**
     * When true, the next GET_ITEM_LIST callback buys the item chosen by selectedRubyIndex with
     * the stored user id and orderKey, then clears this flag. getInApp also clears it, so reserve
     * only after calling getInApp.
     */
    public static boolean reservedToBuy = false;
    /**
     * -1 means nothing is chosen. Set a valid index before setting reservedToBuy, since
     * GET_ITEM_LIST indexes pids or pidsTstore with it directly.
     */
    public static int selectedRubyIndex = -1;
    public static String myKakaoUserID = null;
    public static String orderKey = null;
    public static boolean onBuyingRuby = false;

    /**
     * Set only from the result of iapInitialize and cleared by unInitialize; onPause, onResume and
     * storeStart do nothing while it is false.
     */
    public static boolean isInitialized = false;
    /**
     * Static, so it outlives a destroyed instance; storeEnd resets it so the next instance can
     * start its store.
     */
    public static boolean storeStarted = false;

    public IapManager()
    {
    }

    /**
     * Clears the pending-purchase fields on every call, even when the instance already exists. Any
     * exception is printed and swallowed, and whatever inApp holds is returned. That is null if
     * the Corona activity check failed, or a built but uninitialized instance if a later step
     * threw.
     */
    public static InApp getInApp(Activity activity) {

        reservedToBuy = false;
        selectedRubyIndex = -1;
        myKakaoUserID = null;
        orderKey = null;
        
        if (inApp != null) {
            Log.v(TAG, "inAppManager getInApp ----> return previous inApp");
            return inApp;
        }
        else {
            Log.v(TAG, "inAppManager getInApp ----> new InApp");

            try {
                // A null activity makes the throw below skip construction, so getInApp then
                // returns null.
                fParentActivity = CoronaEnvironment.getCoronaActivity();
                if (fParentActivity == null) {
                    throw new IllegalArgumentException("Activity cannot be null.");
                }

                inAppCB = new InAppPurchaseCallback();
                inApp = new InApp(activity, inAppCB);
                inApp.setLogged(true);

                Log.v(TAG, "Initializing MARKET: " + LuaLoader.MARKET);

                // Only MARKET values 2 and 3 initialize. Any other value leaves isInitialized
                // false, so storeStart below does nothing and the instance is returned unusable
                // for buying.
                switch (LuaLoader.MARKET) {
                    case 2:
                        // Google Play billing
                        initialize(15, pids);
                        break;
                    case 3:
                        // T store billing
                        initialize(2, null);
                        break;
                }

                // Runs the store start only if initialize set isInitialized, so a failed
                // initialization leaves the store unstarted.
                storeStart();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return inApp;
        }
    }

    /**
     * A later call replaces the stored activity, so only the most recently registered screen
     * receives the buy result.
     */
    public static void setActivity(Activity activity) {
        Log.v(TAG, "inAppManager set current inapp activity");
       iapActivity = activity;
    }

    public static void unsetActivity() {
       iapActivity = null;
    }

    /**
     * Unlike the buy callbacks, this does not call unsetActivity, so iapActivity still points at
     * the finished activity.
     */
    public static void finishActivity() {

        Log.i(TAG, "RUN finishActivity() by IapManager");

        if (iapActivity == null) {
            Log.e(TAG, "ERROR !!! IapActivity is already unset.");
        }
        else 
        {
            
            // setResult precedes finish so the caller receives the code; destroyInApp then ends
            // the store and releases the instance.
            Log.v(TAG, "IapActivity.setResult(666)");
            iapActivity.setResult(666);
            
            Log.v(TAG, "IapActivity.finish()");
            iapActivity.finish();
            destroyInApp();
        }
    }

    /**
     * Ends the store, uninitializes and destroys, in that order, then nulls inApp so the next
     * getInApp builds a new one. When inApp is already null nothing happens, so a second call
     * after a buy callback does nothing.
     */
    public static void destroyInApp() {
        if (inApp != null) {
            Log.v(TAG, "RUN inApp.destroy()");
            
            storeEnd();
            unInitialize();
            inApp.destroy();
            inApp = null;
        }
    }

    /**
     * Forwards pause and resume only while initialized; before initialization or after
     * unInitialize these calls do nothing.
     */
    public static void onPause () {
        if (isInitialized) {
            inApp.onActivityPaused();
        }
    }

    public static void onResume () {
        if (isInitialized) {
            inApp.onActivityResumed();
        }
    }


    /**
     * storeStarted makes a repeated call do nothing until storeEnd clears it.
     */
    public static void storeStart() {
        if (isInitialized && !storeStarted) {
            Log.v(TAG, "inAppManager inApp.iapStoreStart()");
            inApp.iapStoreStart();
            storeStarted = true;
        }
    }

    /**
     * Clears storeStarted so storeStart on a later instance starts the store again.
     */
    public static void storeEnd() {
        if (storeStarted) {
            Log.v(TAG, "inAppManager inApp.iapStoreEnd()");
            inApp.iapStoreEnd();
            storeStarted = false;
        }
    }

    /**
     * Logs an error when not initialized but still calls iapUninitialize and clears the flag.
     * inApp must be non-null here, which destroyInApp checks before calling it.
     */
    public static void unInitialize() {
        if (!isInitialized)
            Log.e(TAG, "inAppManager unInitialize ERROR! @@@@@@@@@@@ no initialized inApp class @@@@@@@@@");

        inApp.iapUninitialize();

        isInitialized = false;
    }

    /**
     * With a product list it passes LuaLoader.APP_ID, and with null it passes
     * LuaLoader.TSTORE_AID. Only a return value of 1 marks success. The logged id is chosen by
     * MARKET but the id used is chosen by whether pids is null; getInApp keeps them in step by
     * passing pids for 2 and null for 3.
     */
    private static void initialize(int billingmarket, String[] pids)
    {
        if (LuaLoader.MARKET == 3) {
            Log.v(TAG, "inAppManager initialize (APP_ID : "+ LuaLoader.TSTORE_AID + ")");
        }else{
            Log.v(TAG, "inAppManager initialize (APP_ID : "+ LuaLoader.APP_ID + ")");
        }

        if (isInitialized) {
            Log.d(TAG, "  --> already initialized..");
            return;
        }

        int initializeStatus = 0;

        if (pids != null) {
            initializeStatus = inApp.iapInitialize(billingmarket, pids, LuaLoader.APP_ID, true);
        }
        else {
            initializeStatus = inApp.iapInitialize(billingmarket, null, LuaLoader.TSTORE_AID, true);
        }

        if (initializeStatus == 1){
            Log.v(TAG, "isInitialized = true");
            isInitialized = true;
        } else {
            Log.e(TAG, "isInitialized = false");
            isInitialized = false;
        }
    }

    /**
     * Receives the InApp, license and targeting events. Only GET_ITEM_LIST and the three BUY_
     * callbacks change state; the rest only log.
     */
    private static class InAppPurchaseCallback implements InAppCallback, LicenseCallback, SelectTargetCallback
    {
        @Override
        public void GET_ITEM_LIST(String pid, int quantity, String hubuid, String orderKey, Object stateValue) {

            Log.i(TAG, "GET_ITEM_LIST");
            Log.i(TAG, "pid : " + pid);
            Log.i(TAG, "quantity : " + quantity);
            Log.i(TAG, "hubuid : " + hubuid);
            Log.i(TAG, "orderKey : " + orderKey);

            // The cast throws ClassCastException if stateValue is not an ItemList array.
            InAppCallback.ItemList[] itemList = (InAppCallback.ItemList[])stateValue;

            for (int i=0; i<itemList.length; i++) {

                Log.i(TAG, "itemList[" + i + "] (pid) : " + itemList[i].productID);

                Log.i(TAG, "itemList[" + i + "] (price)    : " + itemList[i].formattedString);
                Log.i(TAG, "itemList[" + i + "] (itemname) : " + itemList[i].localizedTitle);
                Log.i(TAG, "itemList[" + i + "] (itemdiv)  : " + itemList[i].localizedDescription);
            }
            // A purchase requested before the item list arrived is started now
            if( reservedToBuy ){
                // The product id is looked up when this callback runs, so changing MARKET or
                // selectedRubyIndex after reserving changes what is bought.
                if (LuaLoader.MARKET == 2) {
                    IapManager.inApp.iapBuyItem(IapManager.pids[IapManager.selectedRubyIndex], IapManager.IAP_QUANTITY, IapManager.myKakaoUserID, IapManager.orderKey);
                }
                else if (LuaLoader.MARKET == 3) {
                IapManager.inApp.iapBuyItem(IapManager.pidsTstore[IapManager.selectedRubyIndex], IapManager.IAP_QUANTITY, IapManager.myKakaoUserID, IapManager.orderKey);
                }
                else {
                    // The exception leaves the callback with reservedToBuy still true, because the
                    // reset below is skipped.
                    throw new IllegalArgumentException("ERROR !!! UNKNOWN MARKET.");
                }
               // Cleared after the buy call so a later GET_ITEM_LIST does not start the same
               // purchase again.
               reservedToBuy = false;
            }
        }

        @Override
        public void PURCHASE_UPDATED(String pid, int quantity, String hubuid, String orderKey, Object stateValue) {
            Log.i(TAG, "PURCHASE_UPDATED");
            Log.i(TAG, "arg0: " + pid);
            Log.i(TAG, "arg1: " + quantity);
            Log.i(TAG, "arg2: " + hubuid);
            Log.i(TAG, "arg3: " + orderKey);
            Log.i(TAG, "arg4: " + stateValue);
        }

        @Override
        public void BUY_SUCCESS(String pid, int quantity, String hubuid, String orderKey, Object stateValue) {

            Log.i(TAG, "BUY_SUCCESS");
            Log.i(TAG, "pid : " + pid);
            Log.i(TAG, "quantity : " + quantity);
            Log.i(TAG, "hubuid : " + hubuid);
            Log.i(TAG, "orderKey : " + orderKey);
            Log.i(TAG, "stateValue : " + stateValue);

            // Here stateValue is a String array whose element 0 holds the market code as text and
            // element 1 the market name.
            String[] SuccessStateValue = (String[]) stateValue;

            Log.v(TAG, "@@@@@@ get intent");
            Intent coronaMainIntent = new Intent();

            Log.i(TAG, "marketName : " + SuccessStateValue[1]);

            Log.v(TAG, "@@@@@@ putExtra");

            // Code 15 copies elements 35 and 36 as receipt and signature. Code 2 copies element 4
            // as receipt with a fixed N/A signature. These are the same codes getInApp passes to
            // iapInitialize.
            switch (Integer.parseInt(SuccessStateValue[0])) {
                case 15:
                    Log.i(TAG, "GOOGLEPLAY_RECEIPT : " + SuccessStateValue[35]);
                    Log.i(TAG, "GOOGLEPLAY_SIGNATURE : " + SuccessStateValue[36]);

                    coronaMainIntent.putExtra("receiptData", SuccessStateValue[35]);
                    coronaMainIntent.putExtra("signatureData", SuccessStateValue[36]);
                    break;
                case 2:
                    Log.i(TAG, "TSTORE_TRANSACTION : " + SuccessStateValue[4]);

                    coronaMainIntent.putExtra("receiptData", SuccessStateValue[4]);
                    coronaMainIntent.putExtra("signatureData", "N/A");
                    break;
                default:
                    Log.e(TAG, "ERROR! UNKNOWN MARKET!!!");
                    break;
            }
            // Called after the receipt is copied into the intent and before the activity is
            // finished on the UI thread.
            inApp.iapBuyFinish();

            // Requires iapActivity to be set. setResult must come before finish for the caller to
            // receive the code and receipt. unsetActivity runs last because the calls before it
            // use iapActivity.
            iapActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "-------- IapActivity.setResult BUY SUCCESS ---------");
                    // A market code other than 15 or 2 still reports RUBY_BUY_SUCCESS, but the
                    // intent then has no receiptData or signatureData extras.
                    iapActivity.setResult(RUBY_BUY_SUCCESS, coronaMainIntent);
                    iapActivity.finish();
                    destroyInApp();
                    unsetActivity();
                }
            });
        }

        @Override
        public void BUY_FAILED(String pid, int quantity, String hubuid, String orderKey, Object stateValue) {

            Log.i(TAG, "BUY_FAILED");
            Log.i(TAG, "pid : " + pid);
            Log.i(TAG, "quantity : " + quantity);
            Log.i(TAG, "hubuid : " + hubuid);
            Log.i(TAG, "orderKey : " + orderKey);

            // stateValue must be an ErrorStateValue here. Its code, value and message are only
            // logged and never reach the caller.
            InAppCallback.ErrorStateValue errorStateValue = (InAppCallback.ErrorStateValue) stateValue;

            Log.i(TAG, "stateValue errorCode : " + errorStateValue.errorCode);
            Log.i(TAG, "stateValue errorValue : " + errorStateValue.errorValue);
            Log.i(TAG, "stateValue errorMsg : " + errorStateValue.errorMsg);

            iapActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "-------- IapActivity.setResult BUY FAILED ---------");
                    // No intent is attached, so the caller gets only the RUBY_BUY_FAILED code.
                    iapActivity.setResult(RUBY_BUY_FAILED);
                    iapActivity.finish();
                    destroyInApp();
                    unsetActivity();
                }
            });
            
        }

        @Override
        public void BUY_CANCELED(String pid, int quantity, String hubuid, String orderKey, Object stateValue) {

            Log.i(TAG, "BUY_CANCELED");
            Log.i(TAG, "pid : " + pid);
            Log.i(TAG, "quantity : " + quantity);
            Log.i(TAG, "hubuid : " + hubuid);
            Log.i(TAG, "orderKey : " + orderKey);
            Log.i(TAG, "stateValue : " + stateValue);

            iapActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "-------- IapActivity.setResult BUY CANCELED ---------");
                    // Same teardown as BUY_FAILED but with RUBY_BUY_CANCELED and no intent.
                    iapActivity.setResult(RUBY_BUY_CANCELED);
                    iapActivity.finish();
                    destroyInApp();
                    unsetActivity();
                }
            });
        }
        /**
         * Reads stateValue with the same layout as BUY_SUCCESS but only logs it; it sets no result
         * and leaves the activity and billing instance in place.
         */
        @Override
        public void RESTORE_SUCCESS(String pid, int quantity, String hubuid, String orderKey, Object stateValue) {
            Log.i(TAG, "RESTORE_SUCCESS");
            Log.i(TAG, "pid : " + pid);
            Log.i(TAG, "quantity : " + quantity);
            Log.i(TAG, "hubuid : " + hubuid);
            Log.i(TAG, "orderKey : " + orderKey);

            Log.i(TAG, "stateValue : " + stateValue);

            String[]  SuccessStateValue = (String[])stateValue;
            Log.i(TAG, "marketName : " + SuccessStateValue[1]);

            switch (Integer.parseInt(SuccessStateValue[0])) {
                case 15:
                    Log.i(TAG, "GOOGLEPLAY_RECEIPT : " + SuccessStateValue[35]);
                    Log.i(TAG, "GOOGLEPLAY_SIGNATURE : " + SuccessStateValue[36]);
                    break;
                case 2:
                    Log.i(TAG, "TSTORE_TRANSACTION : " + SuccessStateValue[4]);
                    Log.i(TAG, "TSTORE_TID : " + SuccessStateValue[4]);
                    Log.i(TAG, "TSTORE_DATELOCAL : " + SuccessStateValue[5]);
                    break;
            }
        }

        /**
         * License and targeting results are only logged and change no state.
         */
        @Override
        public void AUTHORIZE_LICENSE_SUCCESS(Object stateValue) {
            Log.i(TAG, "AUTHORIZE_LICENSE_SUCCESS");
            Log.i(TAG, "LICENSE stateValue : " + stateValue);
        }

        @Override
        public void AUTHORIZE_LICENSE_FAILED(Object stateValue) {
            Log.i(TAG, "AUTHORIZE_LICENSE_FAILED");
            Log.i(TAG, "LICENSE stateValue : " + stateValue);
        }

            @Override 
            public void TARGETING_SUCCESS(int target) {
                Log.i(TAG, "TARGETING_SUCCESS. Target Number is " + target);
            }

            @Override 
            public void TARGETING_FAILED(int target) {
            Log.i(TAG, "TARGETING_FAILED");
        }
    } // class InAppPurchaseCallback
} // class IapManager
