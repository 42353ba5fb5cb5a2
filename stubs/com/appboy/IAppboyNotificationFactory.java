/*
 * Stand-in for the Appboy SDK, which no registry here serves: only the type that the managed-runtime peers use.
 */
package com.appboy;

public interface IAppboyNotificationFactory {
    android.app.Notification createNotification(com.appboy.configuration.AppboyConfigurationProvider configurationProvider,
            android.content.Context context, android.os.Bundle notificationExtras, android.os.Bundle appboyExtras);
}
