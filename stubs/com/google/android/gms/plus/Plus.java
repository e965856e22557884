// Stand-in for Google Play services' Plus: only the names GoogleApiClient.Builder is given.
package com.google.android.gms.plus;

public final class Plus {
    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    private Plus() {
    }
}
