package com.melrerel.push.notificationbuilder;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

/**
 * Implemented by an app that builds its own push notifications (MelrerelManager.setCustomPushBuilder);
 * the notification it returns is shown in place of the default one.
 */
public interface CustomNotificationBuilder {

	/**
	 * @param data the push's data
	 * @param contentIntent opens the push; the notification should fire it when tapped
	 */
	Notification build(Context context, Bundle data, PendingIntent contentIntent);
}
