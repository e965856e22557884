// Stand-in for the billing SDK's LicenseCallback.
package com.daldavel.module.inapp;

public interface LicenseCallback {
    void AUTHORIZE_LICENSE_SUCCESS(Object stateValue);
    void AUTHORIZE_LICENSE_FAILED(Object stateValue);
}
