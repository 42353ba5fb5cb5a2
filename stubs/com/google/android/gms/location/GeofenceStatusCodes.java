/*
 * Stand-in for Google Play Services, which no registry here serves: a plain stand-in for the
 * device's services, with only the members that the push SDK calls.
 */
package com.google.android.gms.location;

public class GeofenceStatusCodes {

    public static String getStatusCodeString(int statusCode) {
        return statusCode == 0 ? "SUCCESS" : "ERROR " + statusCode;
    }
}
