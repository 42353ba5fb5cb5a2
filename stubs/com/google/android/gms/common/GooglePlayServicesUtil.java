/*
 * Stand-in for Google Play Services, which no registry here serves: a plain stand-in for the
 * device's services, with only the members that the push SDK calls.
 */
package com.google.android.gms.common;

import android.content.Context;

/** This device has Play Services. */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here; the real check looks at the device.
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
