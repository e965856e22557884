// Stand-in for the billing SDK's InAppCallback: what the store answers.
package com.daldavel.module.inapp;

public interface InAppCallback {
    /** One product of the store's item list. */
    class ItemList {
        public String productID;
        public String formattedString;
        public String localizedTitle;
        public String localizedDescription;
    }

    /** Why a purchase failed. */
    class ErrorStateValue {
        public int errorCode;
        public String errorValue;
        public String errorMsg;
    }

    void GET_ITEM_LIST(String pid, int quantity, String hubuid, String orderKey, Object stateValue);
    void PURCHASE_UPDATED(String pid, int quantity, String hubuid, String orderKey, Object stateValue);
    void BUY_SUCCESS(String pid, int quantity, String hubuid, String orderKey, Object stateValue);
    void BUY_FAILED(String pid, int quantity, String hubuid, String orderKey, Object stateValue);
    void BUY_CANCELED(String pid, int quantity, String hubuid, String orderKey, Object stateValue);
    void RESTORE_SUCCESS(String pid, int quantity, String hubuid, String orderKey, Object stateValue);
}
