/*
 * Checks the SDK's device calls end to end. Each test registers through PushSdk, calls a public
 * Melrerel method, then reads what the test back end recorded for the device (reports, attributes,
 * tags, opt-outs) or what the SDK cached. Several tests change the server copy behind the SDK's
 * back to show when a getter answers from its cache and when a clean call forces a fresh read. The
 * asynchronous variants report through callbacks collected in a concurrent list that Wait.until
 * polls.
 */
package com.melrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.DisplayMetrics;

import backend.PushBackend;

import com.melrerel.asyncs.ReportApplicationActiveAsync;
import com.melrerel.asyncs.customfields.SetCustomField;
import com.melrerel.asyncs.tags.AddDeviceTagsAsync;
import com.melrerel.asyncs.tags.DeviceTagsCallback;
import com.melrerel.asyncs.tags.RemoveDeviceTagsAsync;
import com.melrerel.gcm.MelrerelInstanceIDListenerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class DeviceDataTest extends PushSdk {

    /**
     * Written by SDK callbacks and read by Wait.until polls, which may run on different threads,
     * so a copy-on-write list is used.
     */
    private final List<String> callbacks = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // JUnit runs PushSdk's @Before first, so app already exists here. These are the app's
        // allowed tags; tags outside this list are not sent, as tagsOutsideTheAppsListAreNotSent
        // shows.
        app.tags.addAll(Arrays.asList("sports", "news", "music"));
    }

    private PushBackend.Device device() {
        return app.devices.get(DEVICE);
    }

    private JSONObject lastReport() {
        // The newest report the back end received. It throws if the device has none yet, so
        // callers wait for a report count first.
        return device().reports.get(device().reports.size() - 1);
    }

    /**
     * Returns a mutable ArrayList, so it can be passed where the SDK takes an ArrayList and
     * compared by content with the lists it returns.
     */
    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /**
     * Records each result as a string such as "set true" or "remove false", so a test waits for
     * one exact outcome.
     */
    private final DeviceTagsCallback tagsCallback = new DeviceTagsCallback() {
        public void SetDeviceTagsCallback(Boolean result) {
            callbacks.add("set " + result);
        }

        public void RemoveDeviceTagsCallback(Boolean result) {
            callbacks.add("remove " + result);
        }
    };

    @Test
    public void reportsSessions() throws Exception {
        register();
        // Two starts and one stop yield only the activation report. The second stop, which brings
        // stops level with starts, yields the background report.
        Melrerel.onStart();
        Melrerel.onStart();
        Melrerel.onStop();
        Wait.until(() -> device().reports.size() == 1);
        assertEquals("activation", lastReport().getString("action"));
        assertEquals(1, lastReport().getLong("time_in_app"));
        Melrerel.onStop();
        Wait.until(() -> device().reports.size() == 2);
        assertEquals("background", lastReport().getString("action"));

        // With T0 at 2000 and T1 at 5000 stored, the report sends their difference: 5000 - 2000 =
        // 3000.
        MelrerelManager.setConfiguration("TimeInAppT0", 2000L);
        MelrerelManager.setConfiguration("TimeInAppT1", 5000L);
        ReportApplicationActiveAsync report = new ReportApplicationActiveAsync();
        report.execute();
        // Waits up to ten seconds for the task's Boolean result.
        assertTrue(report.get(10, TimeUnit.SECONDS));
        assertEquals(3000, lastReport().getLong("time_in_app"));
    }

    @Test
    public void setsReadsAndRemovesTheAlias() {
        register();
        assertTrue(Melrerel.setDeviceAlias("neo"));
        assertEquals("neo", device().attributes.get("alias"));
        // The server copy is changed directly, so the next read returning "neo" shows the getter
        // answers from its cache.
        device().attributes.put("alias", "changed on the server");
        assertEquals("neo", Melrerel.getDeviceAlias());
        assertTrue(Melrerel.cleanAliasCache());
        // After cleanAliasCache the getter reads from the server again.
        assertEquals("changed on the server", Melrerel.getDeviceAlias());
        assertTrue(Melrerel.removeDeviceAlias());
        assertFalse(device().attributes.containsKey("alias"));
        // A removed alias reads as an empty string. Null is what an unregistered SDK returns, as
        // anUnregisteredSdkRefusesServerCalls shows.
        assertEquals("", Melrerel.getDeviceAlias());
    }

    @Test
    public void managesTheDeviceTags() {
        register();
        // getTagList is the app's allowed list set in setUp, not the device's tags.
        assertEquals(list("sports", "news", "music"), Melrerel.getTagList());
        assertTrue(Melrerel.addTagsToDevice(list("sports", "news")));
        assertEquals(list("sports", "news"), device().tags);
        assertTrue(Melrerel.removeTagsFromDevice(list("news")));
        assertEquals(list("sports"), device().tags);
        // A tag added only on the server stays hidden from getDeviceTags until cleanTagCache.
        device().tags.add("music");
        assertEquals(list("sports"), Melrerel.getDeviceTags());
        assertTrue(Melrerel.cleanTagCache());
        assertEquals(list("sports", "music"), Melrerel.getDeviceTags());

        // The async add appends "news" after "music", and the async remove then leaves [music,
        // news], so order follows insertion on the server.
        new AddDeviceTagsAsync(tagsCallback).addDeviceTags(list("news"));
        Wait.until(() -> callbacks.contains("set true"));
        new RemoveDeviceTagsAsync(tagsCallback).removeDeviceTags(list("sports"));
        Wait.until(() -> callbacks.contains("remove true"));
        assertEquals(list("music", "news"), device().tags);
    }

    @Test
    public void tagsOnTheServerOutliveACleanedCache() {
        register();
        // The server already holds "sports" before the SDK adds anything.
        device().tags.add("sports");
        assertTrue(Melrerel.addTagsToDevice(list("news")));
        // Both tags come back, so adding merges with the server's list instead of replacing it.
        assertEquals(list("sports", "news"), Melrerel.getDeviceTags());
        assertTrue(Melrerel.cleanTagCache());
        // After the cache is cleaned, removal still reaches the server copy.
        assertTrue(Melrerel.removeTagsFromDevice(list("sports")));
        assertEquals(list("news"), device().tags);
    }

    @Test
    public void readsTheDeviceAttributesFromAndroid() {
        register();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        assertEquals("Android", Melrerel.getDeviceOsName());
        assertEquals(Build.VERSION.RELEASE, Melrerel.getDeviceOsNumber());
        assertEquals(Build.MODEL, Melrerel.getHardwareType());
        assertEquals("35", Melrerel.getDeviceSdkVersion());
        // Formatted as the width in pixels, an "x", then the height.
        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, Melrerel.getDeviceResolution());
        assertEquals(String.valueOf(metrics.densityDpi), Melrerel.getDeviceDensity());
        assertEquals("en_US", Melrerel.getDeviceLocale());
        assertEquals("US", Melrerel.getDeviceCountry());
        assertEquals("android", Melrerel.getDevicePlatform());
        assertEquals(String.valueOf(app.id), Melrerel.getMelrerelAppID());
    }

    @Test
    public void marketAttributesAddToWhatTheServerHad() {
        register();
        // Increments add to the server value: 10 + 2 + 3 = 15, with the string "3" parsed as a
        // number.
        device().attributes.put("num_of_purchases", 10);
        assertTrue(Melrerel.increaseNumProductPurchased(2));
        assertTrue(Melrerel.increaseNumProductPurchased("3"));
        assertEquals(Integer.valueOf(15), Melrerel.getNumProductPurchased());
        // No payment was on the server, so 2.5 + 1.25 = 3.75.
        assertTrue(Melrerel.increaseInAppPayment(2.5f));
        assertTrue(Melrerel.increaseInAppPayment("1.25"));
        assertEquals(3.75f, Melrerel.getInAppPayment(), 0.001f);
        assertEquals(15, device().attributes.get("num_of_purchases"));
    }

    @Test
    public void customFieldsReachTheServerAndTheCache() throws Exception {
        register();
        assertTrue(Melrerel.setCustomField("level", 3));
        assertTrue(Melrerel.setCustomField("score", 10L));
        assertTrue(Melrerel.setCustomField("ratio", 0.5f));
        assertTrue(Melrerel.setCustomField("name", "neo"));
        // The special value "apx_current_date" is stored as a timestamp like the pattern checked
        // below, not as the literal text.
        assertTrue(Melrerel.setCustomField("joined", "apx_current_date"));
        assertEquals(3L, ((Number) device().attributes.get("level")).longValue());
        assertEquals(0.5, ((Number) device().attributes.get("ratio")).doubleValue(), 0);
        assertEquals("neo", device().attributes.get("name"));
        assertTrue(((String) device().attributes.get("joined")).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        // The typed getters read the SDK's cache, which setCustomField filled.
        assertEquals(10L, MelrerelManager.getCustomFieldLong("score"));
        assertEquals(0.5f, MelrerelManager.getCustomFieldFloat("ratio"), 0);
        assertEquals("neo", MelrerelManager.getCustomFieldString("name"));
        // One JSON string per name, in request order. Each value is given as a string, so level
        // reads "3" though the server stores a number.
        assertEquals(list("{\"name\":\"neo\"}", "{\"level\":\"3\"}"), Melrerel.getCustomFieldsValues(list("name", "level")));

        new SetCustomField(result -> callbacks.add("field " + result)).setCustomField("color", "red");
        Wait.until(() -> callbacks.contains("field true"));
        assertEquals("red", device().attributes.get("color"));
        // "mood" exists only on the server, yet it is returned, so getCustomFieldsValues does not
        // depend on the cache.
        device().attributes.put("mood", "calm");
        assertEquals(list("{\"mood\":\"calm\"}"), Melrerel.getCustomFieldsValues(list("mood")));
    }

    @Test
    public void quietTimeAndOptOutsReachTheServer() {
        register();
        assertTrue(Melrerel.SetQuietTime("1", "22:00", "07:00"));
        // Checks the quiet time start in the newest report.
        assertEquals("22:00", lastReport().optString("start"));
        assertTrue(Melrerel.OptOut(Melrerel.OptOutValues.SOUND, false));
        assertTrue(Melrerel.OptOut(Melrerel.OptOutValues.INBOX, false));
        assertTrue(Melrerel.OptOut(Melrerel.OptOutValues.PUSH, false));
        assertEquals(false, device().optOut.get("sound"));
        assertEquals(false, device().optOut.get("inbox"));
        // The PUSH opt-out is recorded under the key "pushToken".
        assertEquals(false, device().optOut.get("pushToken"));
        // A token refresh sets the push flag on the server back to true.
        Robolectric.buildService(MelrerelInstanceIDListenerService.class).create().get().onTokenRefresh();
        Wait.until(() -> Boolean.TRUE.equals(device().optOut.get("pushToken")));
    }

    @Test
    public void anUnregisteredSdkRefusesServerCalls() {
        // A wrong secret leaves the SDK unregistered. Setters then return false, the alias and
        // tag-list getters return null, and the purchase count falls back to 0.
        init(SDK_KEY, "wrong-secret");
        assertFalse(Melrerel.setDeviceAlias("neo"));
        assertNull(Melrerel.getDeviceAlias());
        assertFalse(Melrerel.addTagsToDevice(list("sports")));
        assertNull(Melrerel.getTagList());
        assertFalse(Melrerel.increaseNumProductPurchased(1));
        assertEquals(Integer.valueOf(0), Melrerel.getNumProductPurchased());
        assertFalse(Melrerel.setCustomField("level", 3));
    }

    @Test
    public void nullOrEmptyInputIsRefused() {
        register();
        assertFalse(Melrerel.setCustomField(null, "x"));
        assertFalse(Melrerel.setCustomField("name", (String) null));
        assertFalse(Melrerel.setDeviceAlias(""));
        assertFalse(Melrerel.increaseInAppPayment((String) null));
        assertNull(Melrerel.getCustomFieldsValues(new ArrayList<>()));
        new AddDeviceTagsAsync(tagsCallback).addDeviceTags(new ArrayList<>());
        Wait.until(() -> callbacks.contains("set false"));
        Melrerel.addCustomFieldToRegistration("", "x");
        Melrerel.addCustomFieldToRegistration("obj", new JSONObject());
        assertTrue(MelrerelManager.getAdditionalRegistrationFields().isEmpty());
        assertTrue(device().attributes.isEmpty());
    }

    @Test
    public void aCachedValueSkipsTheServer() {
        register();
        // Seeds the cache with the values about to be set. The int 3 matches the cached 3L.
        MelrerelManager.setConfiguration("level", 3L);
        MelrerelManager.setConfiguration("name", "neo");
        assertTrue(Melrerel.setCustomField("level", 3));
        assertTrue(Melrerel.setCustomField("name", "neo"));
        // Nothing reached the server, because equal cached values skip the call.
        assertTrue(device().attributes.isEmpty());
        // A changed value goes to the server.
        assertTrue(Melrerel.setCustomField("level", 4));
        assertEquals(4L, ((Number) device().attributes.get("level")).longValue());
    }

    @Test
    public void tagsOutsideTheAppsListAreNotSent() {
        register();
        // A list holding only unknown tags still returns true but sends nothing. From a mixed
        // list, only the allowed tag is sent and cached.
        assertTrue(Melrerel.addTagsToDevice(list("bogus")));
        assertTrue(device().tags.isEmpty());
        assertTrue(Melrerel.addTagsToDevice(list("bogus", "news")));
        assertEquals(list("news"), device().tags);
        assertEquals(list("news"), Melrerel.getDeviceTags());
    }
}
