/*
 * Tests OneReward against RewardsBackend, which serves widget data per user and records each
 * request it receives by endpoint. setUp loads widgetData.json, points its trUrl at the same
 * backend and keeps the object, so tests can edit it before init. Results reach the test only as
 * events, which every listener appends to one list. Requests run in the background, so tests poll
 * with Wait.until and read the newest event with last(). Covers loading, total rewards, reward
 * rules, the popup and its script bridge, instrumentation, status change retries and the error for
 * each missing precondition.
 */
package com.melvaren.one.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import backend.RewardsBackend;

import com.melvaren.ErrorCodes;
import com.melvaren.events.Event;
import com.melvaren.one.reward.models.BoolWrapper;
import com.melvaren.one.reward.models.IExchangeRateModel;
import com.melvaren.one.reward.popup.JSInterface;
import com.melvaren.one.reward.popup.OneRewardPopup;
import com.melvaren.one.reward.popup.OneRewardPopupBroadcastReceiver;
import com.melvaren.one.reward.popup.PopupConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class OneRewardTest {

    /**
     * A fresh backend per test, stopped in tearDown.
     */
    private RewardsBackend backend;
    private OneReward reward;
    /**
     * Edits made after putWidgetData still show up in later replies, which several tests rely on.
     */
    private JSONObject widget;
    /**
     * Events in dispatch order, shared by all six listeners.
     */
    private final List<Event> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = new RewardsBackend();
        widget = Wait.json("widgetData.json");
        // Total rewards requests go to the same backend.
        widget.getJSONObject("config").put("trUrl", backend.url());
        backend.putWidgetData("user-1", widget);
        reward = new OneReward();
        for (String type : new String[] {"OneRewardEvent.received", "OneRewardEvent.error",
                "OneRewardEvent.statusChange", "TotalRewardsEvent.received", "TotalRewardsEvent.error",
                "OneRewardPopupEvent.dataReceived"})
            reward.addEventListener(type, events::add);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void init() {
        reward.init(backend.url(), "app-key", "user-1", "session-1", "USD", "android", "en");
        // Returns once any event, success or error, has arrived.
        Wait.until(() -> !events.isEmpty());
    }

    private Event last() {
        return events.get(events.size() - 1);
    }

    @Test
    public void initRetrievesWidgetData() throws Exception {
        init();
        assertEquals("OneRewardEvent.received", last().getType());
        assertTrue(reward.getIsReady());
        // Status 1 and account acc-1 come from widgetData.json.
        assertEquals(1, reward.getStatusId());
        assertEquals("acc-1", reward.getOneRewardResponseData().getStatus().getTrAccountId());
        assertEquals(2, reward.getOneRewardResponseData().getUnreadMessageCount());
        // The request carries the session and currency passed to init.
        JSONObject sent = backend.received("widgetData").get(0);
        assertEquals("session-1", sent.getString("sessionId"));
        assertEquals("USD", sent.getString("currency"));
        // Loading also sends two instrument requests.
        Wait.until(() -> backend.received("instrument").size() == 2);
    }

    @Test
    public void retrievesTotalRewards() throws Exception {
        backend.putUserInfo("acc-1", new JSONObject(
                "{\"header\":{\"resultCode\":0},\"body\":{\"postedRCBalance\":120,\"unpostedRCBalance\":30}}"));
        init();
        reward.retrieveTotalRewardsData();
        Wait.until(() -> events.size() == 2);
        assertEquals("TotalRewardsEvent.received", last().getType());
        // The credit balance is posted plus unposted: 120 + 30 = 150.
        assertEquals(150, reward.getTotalRewardsResponseData().getRewardCreditsBalance());
        JSONObject sent = backend.received("getUserInfo").get(0);
        // The apiKey is tr-key from the widget data, not the app key given to init.
        assertEquals("tr-key", sent.getJSONObject("header").getString("apiKey"));
        assertEquals("acc-1", sent.getJSONObject("body").getString("accountId"));
    }

    @Test
    public void unknownAccountGivesDataError() {
        init();
        // No user info is stored for acc-1, so the reply is a data error.
        reward.retrieveTotalRewardsData();
        Wait.until(() -> events.size() == 2);
        assertEquals("TotalRewardsEvent.error", last().getType());
        assertEquals(ErrorCodes.TR_DATA_ERROR, last().getErrorCode());
    }

    @Test
    public void appliesRewardRulesToAnAmount() throws Exception {
        // A status boost promotion whose time window includes now.
        widget.put("promotions", new org.json.JSONArray(
                "[{\"id\":\"p\",\"type\":\"STATUS_BOOST\",\"name\":\"n\",\"description\":\"d\",\"statusBoostFactor\":1,"
                        + "\"startTime\":0,\"endTime\":4102444800}]"));
        init();
        IExchangeRateModel rate = reward.getExchangeRate();
        // Points don't scale in proportion to the amount: 4.99 gives 50 but 10 gives 200.
        assertEquals(50, rate.getStatusPointsForAmount(4.99f));
        assertEquals(200, rate.getStatusPointsForAmount(10f));
        BoolWrapper overCap = new BoolWrapper();
        // overCap stays false for 10, worth 30 credits, and is set for 60, where the result is
        // 150.
        assertEquals(30, rate.getRewardCreditsForAmount(10f, overCap));
        assertFalse(overCap.value);
        assertEquals(150, rate.getRewardCreditsForAmount(60f, overCap));
        assertTrue(overCap.value);
        assertFalse(rate.isExpired());
        assertTrue(reward.getExpiration() > 0);
        // The active boost lifts the status from the original 1 to 2.
        assertTrue(reward.getStatusBoostActive());
        assertEquals(2, reward.getStatusId());
        assertEquals(1, reward.getOriginalStatusId());
        assertEquals(50, reward.getAppRewards().getLevelUpStatusPoints());
    }

    @Test
    public void popupOpensOnTheWidgetAndPassesDataBack() {
        init();
        // openPopup only records the start of OneRewardPopup on the host, so the popup is built
        // from that recorded intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        reward.openPopup(host, "v2");
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<OneRewardPopup> popup = Robolectric.buildActivity(OneRewardPopup.class, started).setup();
        WebView web = findWebView((ViewGroup) popup.get().findViewById(android.R.id.content));
        String url = shadowOf(web).getLastLoadedUrl();
        // The page gets the service URL and the deeplink as query parameters.
        assertTrue(url, url.startsWith("http://127.0.0.1:9/cdn/index.html?oneRewardUrl="));
        assertTrue(url, url.contains("deeplink=v2"));

        // The popup's web view exposes its bridge under the name APP.
        JSInterface app = (JSInterface) shadowOf(web).getJavascriptInterface("APP");
        app.cancelTimer();
        // With a OneReward instance behind the popup, data comes back as a dataReceived event.
        app.onDataFromPopup("chosen");
        assertEquals("OneRewardPopupEvent.dataReceived", last().getType());
        assertEquals("chosen", last().getData());
        // This message asks for fresh widget data instead, seen as a second widgetData request.
        app.onDataFromPopup("OneRewardPopupEvent.updateWidgetData");
        Wait.until(() -> backend.received("widgetData").size() == 2);

        reward.closePopup();
        // closePopup finishes the popup activity.
        assertTrue(popup.get().isFinishing());
    }

    @Test
    public void popupWithoutCallbackBroadcastsItsData() {
        List<String> received = new ArrayList<>();
        // There is no OneReward here, so data from the popup goes out as a DATA_ACTION broadcast,
        // which this receiver catches.
        RuntimeEnvironment.getApplication().registerReceiver(new OneRewardPopupBroadcastReceiver(received::add),
                new IntentFilter(OneRewardPopup.DATA_ACTION));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OneRewardPopup.open(host, new PopupConfig(3, "http://127.0.0.1:9/cdn", backend.url(), "app-key",
                "user-1", "session-1", "USD", "android", null, 1, 1, 1, "en"));
        Intent started = shadowOf(host).getNextStartedActivity();
        OneRewardPopup popup = Robolectric.buildActivity(OneRewardPopup.class, started).setup().get();
        WebView web = findWebView((ViewGroup) popup.findViewById(android.R.id.content));
        ((JSInterface) shadowOf(web).getJavascriptInterface("APP")).onDataFromPopup("chosen");
        // Broadcasts are delivered on the main looper, so it is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("chosen"), received);
        OneRewardPopup.close();
    }

    /**
     * Depth-first search for the first WebView among the views; returns null if there is none.
     */
    private static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView)
                return (WebView) group.getChildAt(i);
            if (group.getChildAt(i) instanceof ViewGroup) {
                WebView found = findWebView((ViewGroup) group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void logsInstrumentationEvents() throws Exception {
        init();
        reward.logDW("purchase", new JSONObject().put("amount", 5));
        // This event is the third instrument request, after the two sent by init.
        Wait.until(() -> backend.received("instrument").size() == 3);
        JSONObject sent = backend.received("instrument").get(2);
        assertEquals("purchase", sent.getString("event"));
        assertEquals("app-key", sent.getString("appKey"));
        assertEquals("user-1", sent.getString("userId"));
        assertEquals(5, sent.getJSONObject("data").getInt("amount"));
    }

    @Test
    public void retriesStatusChangeUntilTheCountIsUsedUp() throws Exception {
        init();
        // The data holds no statusChangeEvent, so each attempt dispatches an event and the check
        // retries later.
        reward.checkForStatusChange();
        Wait.until(() -> events.size() == 2);
        // Retries come after 1 second and then 4 more; after that 60 seconds pass with no further
        // request, so widgetData is asked 4 times, once for init and three times for the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Wait.until(() -> events.size() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Wait.until(() -> events.size() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Lets any stray request land before counting.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, backend.received("widgetData").size());

        widget.put("statusChangeEvent", new JSONObject("{\"previousStatusId\":1,\"event\":{\"timestamp\":1,"
                + "\"sourceApp\":\"a\",\"source\":\"s\",\"amount\":\"9.99\",\"currency\":\"USD\",\"transactionId\":\"t\"}}"));
        // Now the data holds a status change, so the check dispatches statusChange with its
        // previous status.
        reward.checkForStatusChange();
        Wait.until(() -> "OneRewardEvent.statusChange".equals(last().getType()));
        assertEquals(1, reward.getOneRewardResponseData().getStatusChangeEvent().getPreviousStatusId());
    }

    @Test
    public void aFailedStatusChangeCheckLetsTheNextOneStart() {
        init();
        // An empty reply makes the check fail with IO_ERROR.
        backend.putWidgetData("user-1", new JSONObject());
        reward.checkForStatusChange();
        Wait.until(() -> events.size() == 2);
        assertEquals(ErrorCodes.IO_ERROR, last().getErrorCode());
        // The failed check does not block a new one, which sends the third widgetData request.
        reward.checkForStatusChange();
        Wait.until(() -> backend.received("widgetData").size() == 3);
    }

    @Test
    public void eachMissingPreconditionDispatchesItsError() throws Exception {
        // Before init there are no credentials; these errors come back synchronously, so there is
        // no waiting.
        reward.retrieveOneRewardData();
        assertEquals(ErrorCodes.APP_CREDENTIALS_NOT_SET, last().getErrorCode());
        reward.retrieveTotalRewardsData();
        // Total rewards need loaded data, and none has been loaded.
        assertEquals(ErrorCodes.ONE_REWARD_DATA_MISSING, last().getErrorCode());
        assertNull(reward.getOneRewardResponseData());

        widget.getJSONObject("status").put("trAccountId", "");
        // Cleared so that init's wait sees a fresh event.
        events.clear();
        init();
        reward.retrieveTotalRewardsData();
        // An empty account id gives TR_ACCOUNT_ID_NOT_FOUND.
        assertEquals(ErrorCodes.TR_ACCOUNT_ID_NOT_FOUND, last().getErrorCode());

        widget.getJSONObject("status").put("trEnabled", 0);
        events.clear();
        init();
        reward.retrieveTotalRewardsData();
        // The account id is still empty, yet disabled is reported, so that check comes first.
        assertEquals(ErrorCodes.TR_DISABLED, last().getErrorCode());

        events.clear();
        // An unknown user makes init fail with IO_ERROR.
        reward.init(backend.url(), "app-key", "nobody", "session-1", "USD", "android", "en");
        Wait.until(() -> !events.isEmpty());
        assertEquals(ErrorCodes.IO_ERROR, last().getErrorCode());
    }
}
