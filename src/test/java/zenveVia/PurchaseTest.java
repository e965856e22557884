/*
 * Checks buy and finishActivity end to end. GameHost opens the IapActivity that buy requested,
 * TestStore pays or cancels the purchase the InApp session is working on, and returnPurchaseResult
 * hands the finished screen's result back. The Lua listener lines then show the result codes: 1
 * paid, 2 canceled, 3 unpaid, 666 closed by finishActivity. The store answers after
 * ANSWER_DELAY_MS on the main looper, so the waits decide when the item list arrives and when an
 * unpaid buy fails. The last test reads the InApp log to check the order of the session's calls.
 */
package zenveVia;

import static com.daldavel.module.inapp.InApp.ANSWER_DELAY_MS;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;

import com.daldavel.module.inapp.TestStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private GameHost host;

    @Before
    public void startGame() {
        host = new GameHost();
    }

    /** Calls buy from Lua, opens the purchase screen and waits for the store's item list, after which the buy is asked for. */
    private IapActivity buy(int index) {
        host.call("buy", index, "kakao-7", host.listener("buy"));
        IapActivity screen = host.openPurchaseScreen();
        // After one delay the item list has arrived and the buy has been requested, so
        // TestStore.buying names its product.
        host.waitFor(ANSWER_DELAY_MS);
        return screen;
    }

    private static List<String> logOf(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void buyingOnGooglePlayFailsUnpaidAndBringsTheReceiptWhenPaid() {
        IapActivity screen = buy(3);
        assertEquals(IapManager.pids[3], TestStore.buying());
        // A second delay lets the store's BUY_FAILED arrive, closing the screen with result 3 and
        // no receipt.
        host.waitFor(ANSWER_DELAY_MS);
        host.returnPurchaseResult(screen);

        screen = buy(0);
        // The listener takes the receipt from element 35 and the signature from element 36.
        // Element 0 is 15 here and 2 in the T store test, the market numbers InApp uses.
        String[] paid = new String[37];
        paid[0] = "15";
        paid[35] = "receipt-json";
        paid[36] = "signature";
        TestStore.pay(paid);
        host.returnPurchaseResult(screen);
        assertEquals(asList("buy 3 nil nil", "buy 1 receipt-json signature"), host.heard);
    }

    @Test
    public void theTStoreBuysItsOwnProductAndItsTransactionIsTheReceipt() {
        // MARKET 3 makes buy use pidsTstore. Element 4 becomes the receipt, and the signature
        // comes back as N/A.
        LuaLoader.MARKET = 3;
        IapActivity screen = buy(8);
        assertEquals(IapManager.pidsTstore[8], TestStore.buying());
        String[] paid = new String[6];
        paid[0] = "2";
        paid[4] = "transaction-1";
        TestStore.pay(paid);
        host.returnPurchaseResult(screen);
        assertEquals(asList("buy 1 transaction-1 N/A"), host.heard);
    }

    @Test
    public void aCanceledPurchaseTellsTheListener2() {
        IapActivity screen = buy(2);
        // Canceling closes the screen with result 2.
        TestStore.cancel();
        host.returnPurchaseResult(screen);
        assertEquals(asList("buy 2 nil nil"), host.heard);
    }

    @Test
    public void finishActivityClosesTheOpenPurchaseScreenWith666() {
        IapActivity screen = buy(1);
        // finishActivity before the store has answered closes the screen with 666. The later wait
        // shows the pending BUY_FAILED no longer changes the heard line.
        host.call("finishActivity");
        host.returnPurchaseResult(screen);
        host.waitFor(ANSWER_DELAY_MS);
        assertEquals(asList("buy 666 nil nil"), host.heard);
    }

    @Test
    public void finishActivityWithNoPurchaseScreenOpenOnlyLogsAnError() {
        IapActivity screen = buy(1);
        host.waitFor(ANSWER_DELAY_MS);
        host.returnPurchaseResult(screen);
        // The screen has already finished with 3, so finishActivity leaves that result alone and
        // logs an error under IapManager.
        host.call("finishActivity");
        assertEquals(3, shadowOf(screen).getResultCode());
        assertEquals(asList("buy 3 nil nil"), host.heard);
        assertTrue(ShadowLog.getLogsForTag("IapManager").stream().anyMatch(item -> item.type == Log.ERROR));
    }

    @Test
    public void theSessionFollowsTheActivityOnlyWhileInitializedAndEndsOnce() {
        // This pause and resume come before any buy, and nothing is logged for them. After buy the
        // lifecycle reaches the session. Of the two destroyInApp calls, only one ends the session,
        // and later events reach no session.
        host.controller.pause().resume();
        buy(0);
        host.controller.pause().resume();
        IapManager.destroyInApp();
        IapManager.destroyInApp();
        host.controller.pause().resume();
        assertEquals(asList("iapInitialize 15 " + LuaLoader.APP_ID, "iapStoreStart", "onActivityResumed",
                "iapBuyItem " + IapManager.pids[0], "onActivityPaused", "onActivityResumed",
                "iapStoreEnd", "iapUninitialize", "destroy"), logOf("InApp"));
    }
}
