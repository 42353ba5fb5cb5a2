/*
 * Stand-in for Google Play Services, which no registry here serves: a plain stand-in for the
 * device's services, with only the members that the push SDK calls.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {

    /** Called with the data of each message that arrives from a sender. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
