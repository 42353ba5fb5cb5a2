/*
 * Handles an incoming push. It stores the application context, drops the push when push is
 * disabled, and derives a numeric id from the push data. It wraps the data in a PendingIntent for
 * PushOpenIntentService and builds the notification with the app's builder, else the default one.
 * It then hands the notification to the priority queue, which shows it under that id. The same id
 * is the PendingIntent request code and the notification id.
 */
package com.melrerel.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melrerel.MelrerelManager;
import com.melrerel.push.PushOpenIntentService;
import com.melrerel.push.notificationbuilder.CustomNotificationBuilder;
import com.melrerel.push.notificationbuilder.NotificationBuilder;
import com.melrerel.push.notificationqueue.NotificationPriorityQueue;
import com.melrerel.utils.Utils;

/**
 * Turns a received push into a shown notification whose tap starts PushOpenIntentService with the
 * push's data.
 */
public class MessageIntentHandler {

	public static void extractMessageAndHandle(Context context, Bundle data) {
		MelrerelManager.setmContext(context.getApplicationContext());
		if (!MelrerelManager.isPushEnabled()) {
			Utils.Log("Push is disabled, the notification is not shown");
			return;
		}
		long id = getMessageId(data);

		Intent open = new Intent(context, PushOpenIntentService.class).putExtras(data);
		if (MelrerelManager.getPushOpenActivity() != null)
			open.putExtra(PushOpenIntentService.PUSH_OPEN_CLASS_NAME_EXTRA_KEY, MelrerelManager.getPushOpenActivity());
		// FLAG_UPDATE_CURRENT with the id as request code reuses the PendingIntent for a repeated
		// id and replaces its extras with this push's data.
		PendingIntent contentIntent = PendingIntent.getService(context, (int) id, open, PendingIntent.FLAG_UPDATE_CURRENT);

		CustomNotificationBuilder builder = MelrerelManager.getCustomPushBuilder();
		if (builder == null)
			builder = new NotificationBuilder();
		Notification notification = builder.build(context, data, contentIntent);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationPriorityQueue.getInstance().addMessageToNotificationManager(manager, id, notification);
	}

	// The collapse key, or "p" when the key is "do_not_collapse"; 0 when there is none.
	private static long getMessageId(Bundle data) {
		// For example, collapse_key "42" gives 42. "do_not_collapse" switches to "p", else to
		// "apbdc". A missing or non-numeric value makes parseLong throw, giving 0.
		String id = data.getString("collapse_key");
		if ("do_not_collapse".equals(id))
			id = data.getString("p", data.getString("apbdc"));
		try {
			return Long.parseLong(id);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
