/*
 * Receives the DATA_ACTION broadcasts that OneRewardPopup sends when it has no callback, and hands
 * their "data" text to a callback set here.
 */
package com.melvaren.one.reward.popup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OneRewardPopupBroadcastReceiver extends BroadcastReceiver {

    private StringCallback onDataFromPopupCallback;

    public OneRewardPopupBroadcastReceiver() {
        this(null);
    }

    public OneRewardPopupBroadcastReceiver(StringCallback onDataFromPopupCallback) {
        this.onDataFromPopupCallback = onDataFromPopupCallback;
    }

    /**
     * Returns this, so setting the callback can be chained with other calls.
     */
    public OneRewardPopupBroadcastReceiver setDataCallback(StringCallback onDataFromPopupCallback) {
        this.onDataFromPopupCallback = onDataFromPopupCallback;
        return this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no callback set, the broadcast is ignored.
        if (onDataFromPopupCallback == null) {
            return;
        }

        String data = intent.getStringExtra("data");
        onDataFromPopupCallback.pass(data);
    }

}
