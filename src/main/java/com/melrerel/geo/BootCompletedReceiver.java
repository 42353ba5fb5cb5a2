/*
 * Starts MelrerelGeofencingManager with the BOOT_COMPLETE action on any broadcast that reaches it,
 * since the intent's action is not checked here.
 */
package com.melrerel.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On android.intent.action.BOOT_COMPLETED, has MelrerelGeofencingManager add the stored regions
 * again.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, MelrerelGeofencingManager.class)
				.setAction(MelrerelGeofencingManager.BOOT_COMPLETE));
	}
}
