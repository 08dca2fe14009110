/*
 * Stand-in for Google Play services' availability check: this host has no Play services app, and
 * the map and sign-in stand-ins do its work, so it answers available (0, SUCCESS).
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
