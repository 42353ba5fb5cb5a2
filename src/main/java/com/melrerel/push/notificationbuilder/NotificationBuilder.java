package com.melrerel.push.notificationbuilder;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.melrerel.MelrerelManager;
import com.melrerel.R;

/**
 * Builds the default push notification: the push's "title" (else the app's name) and "message",
 * the icons and style that the app set, and sound and vibration as the settings say.
 */
public class NotificationBuilder implements CustomNotificationBuilder {

	public enum PushStyle {
		NONE, BIG_PICTURE_STYLE, BIG_TEXT_STYLE
	}

	/**
	 * No delay, then 300 ms of vibration.
	 */
	private static final long[] VIBRATE_PATTERN = {0, 300};

	public static PushStyle getStyleNone() {
		return PushStyle.NONE;
	}

	@Override
	public Notification build(Context context, Bundle data, PendingIntent contentIntent) {
		String text = data.getString("message");
		int smallIcon = MelrerelManager.getSmallIconResourceId();
		// -1 means the app set no small icon.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(smallIcon != -1 ? smallIcon : R.drawable.melrerel_default_icon)
				.setContentTitle(data.getString("title", MelrerelManager.getAppName()))
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		if (MelrerelManager.getLargeIconBitmap() != null)
			builder.setLargeIcon(MelrerelManager.getLargeIconBitmap());
		if (MelrerelManager.isSoundEnabled())
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (MelrerelManager.isVibrateEnabled())
			builder.setVibrate(VIBRATE_PATTERN);

		switch (MelrerelManager.getPushStyle()) {
			case BIG_TEXT_STYLE:
				NotificationCompat.BigTextStyle bigText = MelrerelManager.getBigTextStyle();
				// Without a style set by the app, the expanded view shows the whole message text.
				builder.setStyle(bigText != null ? bigText : new NotificationCompat.BigTextStyle().bigText(text));
				break;
			case BIG_PICTURE_STYLE:
				// A picture style has nothing to show until the app gives it its picture.
				if (MelrerelManager.getBigPictureStyle() != null)
					builder.setStyle(MelrerelManager.getBigPictureStyle());
				break;
			default:
				break;
		}
		return builder.build();
	}
}
