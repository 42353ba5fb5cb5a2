/*
 * Stand-in for Google Play Services, which no registry here serves: a plain stand-in for the
 * device's services, with only the members that the push SDK calls.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    /** Called when the token is generated or changes. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
