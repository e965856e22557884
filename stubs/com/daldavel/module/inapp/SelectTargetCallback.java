// Stand-in for the billing SDK's SelectTargetCallback.
package com.daldavel.module.inapp;

public interface SelectTargetCallback {
    void TARGETING_SUCCESS(int target);
    void TARGETING_FAILED(int target);
}
