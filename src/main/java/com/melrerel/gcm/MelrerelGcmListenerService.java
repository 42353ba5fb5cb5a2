/*
 * Forwards each received push message's data bundle, with this service as context, to
 * MessageIntentHandler for handling.
 */
package com.melrerel.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class MelrerelGcmListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        MessageIntentHandler.extractMessageAndHandle(this, data);
    }
}
