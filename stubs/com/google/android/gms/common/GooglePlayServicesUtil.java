// Stand-in for Google Play services' GooglePlayServicesUtil: the services are available when their
// package is installed on the device.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** Missing, outdated and disabled services can be mended by the user. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode >= ConnectionResult.SERVICE_MISSING && errorCode <= ConnectionResult.SERVICE_DISABLED;
    }
}
