package com.daldavel.module.inapp;

/**
 * Tests only: answers the purchase that the billing stand-in is working on as a store would once
 * the user has paid or canceled. Nothing outside the tests can make the stand-in take a payment.
 */
public final class TestStore {
    private TestStore() {
    }

    /** The product of the purchase under way. */
    public static String buying() {
        return InApp.latest.buyingPid;
    }

    public static void pay(String[] stateValue) {
        InApp store = InApp.latest;
        store.callback.BUY_SUCCESS(store.buyingPid, 1, store.buyingHubuid, store.buyingOrderKey, stateValue);
    }

    public static void cancel() {
        InApp store = InApp.latest;
        store.callback.BUY_CANCELED(store.buyingPid, 1, store.buyingHubuid, store.buyingOrderKey, null);
    }
}
