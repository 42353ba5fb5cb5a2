/*
 * Tests push handling from arrival to tap. A data bundle handed to MelrerelGcmListenerService
 * becomes a notification whose id is the bundle's collapse key and whose look follows the
 * MelrerelManager settings. Its tap intent targets PushOpenIntentService and carries the bundle as
 * extras. Running that service reports push_open to the backend and starts an activity picked from
 * the bundle's keys, or the configured one. The helpers build a bundle, deliver it, and run the
 * open service to return the activity it started.
 */
package com.melrerel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import backend.PushBackend;

import com.melrerel.MelrerelManager;
import com.melrerel.PushSdk;
import com.melrerel.R;
import com.melrerel.activities.Feedback;
import com.melrerel.activities.LandingPage;
import com.melrerel.gcm.MelrerelGcmListenerService;
import com.melrerel.push.notificationbuilder.NotificationBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends PushSdk {

    /**
     * Used by each test to fetch posted notifications by id.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Every push has title Hello and message World; the extra arguments are key-value pairs, and
     * an odd count throws on the missing value.
     */
    private static Bundle push(String collapseKey, String... keysAndValues) {
        Bundle data = new Bundle();
        data.putString("collapse_key", collapseKey);
        data.putString("title", "Hello");
        data.putString("message", "World");
        for (int i = 0; i < keysAndValues.length; i += 2)
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        return data;
    }

    private void receive(Bundle data) {
        // Each push gets a fresh service instance, and the sender id is not checked by these
        // tests.
        Robolectric.buildService(MelrerelGcmListenerService.class).create().get().onMessageReceived("sender", data);
    }

    private Intent open(Bundle data) {
        Intent intent = new Intent(context, PushOpenIntentService.class).putExtras(data);
        // The service runs synchronously; the activity it started, or null, is returned.
        Robolectric.buildIntentService(PushOpenIntentService.class, intent).create().handleIntent();
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void aReceivedPushIsShown() {
        register();
        // The collapse key 42 becomes the notification id.
        receive(push("42", "apx_url", "example.com/page"));

        Notification notification = notifications.getNotification(42);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", notification.extras.getString(Notification.EXTRA_TEXT));
        // With no icon set, the default drawable is used, and sound and vibration are on by
        // default.
        assertEquals(R.drawable.melrerel_default_icon, notification.getSmallIcon().getResId());
        assertNotNull(notification.sound);
        assertNotNull(notification.vibrate);
        // The tap intent carries the push's extras to PushOpenIntentService.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushOpenIntentService.class.getName(), tap.getComponent().getClassName());
        assertEquals("42", tap.getStringExtra("collapse_key"));
        assertEquals("example.com/page", tap.getStringExtra("apx_url"));
    }

    @Test
    public void theNotificationFollowsTheSettings() {
        register();
        MelrerelManager.setSmallIconResourceId(android.R.drawable.star_on);
        MelrerelManager.setBigIconResourceId(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        MelrerelManager.setPushStyle(NotificationBuilder.PushStyle.BIG_TEXT_STYLE);
        MelrerelManager.setConfiguration("soundEnabled", false);
        MelrerelManager.setConfiguration("vibrateEnabled", false);
        // The settings made above apply to pushes received after them.
        receive(push("1"));
        Notification notification = notifications.getNotification(1);
        assertEquals(android.R.drawable.star_on, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // The big text style holds the message as the expanded text.
        assertEquals("World", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNull(notification.sound);
        assertNull(notification.vibrate);

        // A custom builder replaces the built-in one entirely and is given the push bundle.
        MelrerelManager.setCustomPushBuilder((context, data, intent) -> new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.star_off).setContentTitle("custom " + data.getString("title")).build());
        receive(push("2"));
        assertEquals("custom Hello", notifications.getNotification(2).extras.getString(Notification.EXTRA_TITLE));

        MelrerelManager.setConfiguration("pushEnabled", false);
        receive(push("3"));
        // With pushes disabled, nothing is posted.
        assertNull(notifications.getNotification(3));
    }

    @Test
    public void atMostDisplayLastNotificationsStay() {
        // Set before register, since this limit is a backend field handed out with registration.
        app.displayLast = 2;
        register();
        receive(push("1"));
        receive(push("2"));
        receive(push("3"));
        // The third push removes the oldest, id 1, keeping two.
        assertNull(notifications.getNotification(1));
        assertNotNull(notifications.getNotification(2));
        assertNotNull(notifications.getNotification(3));
    }

    @Test
    public void anOpenedPushIsReportedAndOpensItsActivity() throws Exception {
        register();
        Intent landing = open(push("do_not_collapse", "p", "77", "apx_url", "example.com/page"));
        assertEquals(LandingPage.class.getName(), landing.getComponent().getClassName());
        assertEquals("http://example.com/page", landing.getStringExtra("url"));
        // The report goes out off the test thread, so it is polled for.
        Wait.until(() -> app.devices.get(DEVICE).reports.size() == 1);
        PushBackend.Device device = app.devices.get(DEVICE);
        assertEquals("push_open", device.reports.get(0).getString("action"));
        assertEquals(77, device.reports.get(0).getLong("message_id"));

        MelrerelManager.setPushOpenedActivity(Feedback.class.getName());
        // Push 43 carries no action keys, so the configured activity opens.
        receive(push("43"));
        Intent tap = shadowOf(notifications.getNotification(43).contentIntent).getSavedIntent();
        // Reopens from the tap intent's extras, as a real tap would.
        Intent opened = open(tap.getExtras());
        assertEquals(Feedback.class.getName(), opened.getComponent().getClassName());

        MelrerelManager.openMelrerelDefinedActivity(context);
        assertEquals(Feedback.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        MelrerelManager.setPushOpenedActivity(null);
        MelrerelManager.openMelrerelDefinedActivity(context);
        // With the setting cleared, the fallback is com.example.Main.
        assertEquals("com.example.Main", shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLaterActionKeyWins() {
        register();
        // The store page expected when only the app id is known.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app"));
        // Two activities are registered, one for market links and one for example links, so both a
        // store page and a deep link can resolve.
        for (String[] handler : new String[][] {{"com.android.vending", "Store", "market"}, {"com.example.app", "Deep", "example"}}) {
            ComponentName component = new ComponentName(handler[0], handler[1]);
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter(handler[2]));
        }

        // Precedence shown here: a deep link beats an activity name, which beats a URL, which
        // beats the store page built from apx_aid.
        Intent deep = open(push("1", "apx_aid", "com.example.app", "apx_url", "example.com", "apx_vc", "Feedback",
                "apx_dpl", "example://item/3"));
        assertEquals(Uri.parse("example://item/3"), deep.getData());
        Intent byName = open(push("1", "apx_aid", "com.example.app", "apx_url", "example.com", "apx_vc", "Feedback"));
        assertEquals(Feedback.class.getName(), byName.getComponent().getClassName());
        Intent url = open(push("1", "apx_aid", "com.example.app", "apx_url", "example.com"));
        assertEquals(LandingPage.class.getName(), url.getComponent().getClassName());
        Intent market = open(push("1", "apx_aid", "com.example.app"));
        assertEquals(store.getData(), market.getData());
    }

    /**
     * A VIEW filter with DEFAULT and BROWSABLE categories and a single scheme, so these view
     * intents resolve to the registered activity.
     */
    private static IntentFilter filter(String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        return filter;
    }

    @Test
    public void aPushWithoutCollapseKeyOpensButIsNotReported() throws Exception {
        register();
        MelrerelManager.setPushOpenedActivity(Feedback.class.getName());
        receive(push(null));
        // Without a collapse key, the notification id is 0.
        Notification notification = notifications.getNotification(0);
        Intent opened = open(shadowOf(notification.contentIntent).getSavedIntent().getExtras());
        assertEquals(Feedback.class.getName(), opened.getComponent().getClassName());
        // No report should appear, and an absence can't be polled for, so the test waits a moment
        // before checking.
        Thread.sleep(300);
        assertTrue(app.devices.get(DEVICE).reports.isEmpty());
    }
}
