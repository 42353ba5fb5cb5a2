package com.melrerel.push.notificationqueue;

import android.app.Notification;
import android.app.NotificationManager;

import com.melrerel.MelrerelManager;

import java.util.LinkedList;

/**
 * The push notifications being shown, oldest first, each under its message id. When a new one
 * would pass the display_last setting, the oldest is removed; a setting of 0 or less keeps all.
 */
public class NotificationPriorityQueue {

	private static final NotificationPriorityQueue INSTANCE = new NotificationPriorityQueue();

	private final LinkedList<Long> shown = new LinkedList<Long>();

	public static NotificationPriorityQueue getInstance() {
		return INSTANCE;
	}

	public synchronized void addMessageToNotificationManager(NotificationManager manager, long id, Notification notification) {
		// Showing an id again moves it to the end, so it is counted once and treated as the
		// newest.
		shown.remove(Long.valueOf(id));
		shown.addLast(id);
		// Casts the id to int, as MessageIntentHandler does for its request code.
		manager.notify((int) id, notification);
		long max = MelrerelManager.getNumOfPushNotificationsToDisplay();
		// Read after showing, so a lowered setting trims several at once. With display_last 3, a
		// fourth push cancels the oldest.
		while (max > 0 && shown.size() > max)
			manager.cancel(shown.removeFirst().intValue());
	}

	/**
	 * Also drops the id from the list, so it no longer counts toward display_last.
	 */
	public synchronized void removeMessageFromNotificationManager(NotificationManager manager, long id) {
		shown.remove(Long.valueOf(id));
		manager.cancel((int) id);
	}
}
