/*
 * Drives the push SDK and the rewards SDK once each and prints what they return. The push half
 * registers an app on the local push backend and seeds the device id, the backend address and the
 * URL scheme into preferences. It then starts Melrerel and waits for the observer's first
 * registration callback. After that it exercises tags, alias and a custom field, and stops that
 * backend. The rewards half prepares widget data and an account on a second backend, then waits
 * for both reward listeners to fire after init.
 */
import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import backend.PushBackend;
import backend.RewardsBackend;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelObserver;
import com.melvaren.events.Event;
import com.melvaren.one.reward.OneReward;
import com.melvaren.one.reward.models.TotalRewardsResponseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Wait;

/**
 * A short example host: an app that uses both SDKs, run under Robolectric against the stand-ins
 * in stubs/, printing what came back. It asserts nothing. Run it with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        PushBackend push = new PushBackend();
        // The app record is given the same key pair that initAsync passes below, along with two
        // starting tags.
        push.addApp("example-sdk-key", "example-secret").tags.addAll(List.of("sports", "news"));
        // Fixes ANDROID_ID for the run, so the device presents a known value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        // The package preferences get the backend address under api_link. melrerel_pref gets the
        // bare scheme that call_V3 reads. commit() writes synchronously, so both values are in
        // place before initAsync runs.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("api_link", push.address()).commit();
        context.getSharedPreferences("melrerel_pref", Context.MODE_PRIVATE).edit().putString("url_prefix", "http").commit();

        // A CopyOnWriteArrayList lets the observer add from another thread while Wait.until reads
        // the list.
        List<String> answers = new CopyOnWriteArrayList<>();
        // Only the two registration callbacks record anything, so the wait below ends on whichever
        // of them comes first.
        Melrerel.initAsync(context, "example-sdk-key", "example-secret", "com.example.Main", new MelrerelObserver() {
            public void onRegistrationCompleted() {
                answers.add("onRegistrationCompleted");
            }

            public void onRegistrationFailure() {
                answers.add("onRegistrationFailure");
            }

            public void onMessagesUpdateCompleted() {
            }

            public void onGeoRegistrationFailure() {
            }
        });
        // Blocks until registration has either completed or failed; the printout then shows which
        // one happened.
        Wait.until(() -> !answers.isEmpty());
        System.out.println("initAsync: observer " + answers + ", ready " + Melrerel.isReady() + ", app id " + Melrerel.getMelrerelAppID());
        Melrerel.onStart();
        ArrayList<String> tags = new ArrayList<>(List.of("sports", "news", "chess"));
        System.out.println("onStart, then tags added: " + Melrerel.addTagsToDevice(tags) + ", read back " + Melrerel.getDeviceTags());
        Melrerel.setDeviceAlias("example-player");
        System.out.println("alias: " + Melrerel.getDeviceAlias());
        Melrerel.setCustomField("level", 7);
        System.out.println("custom field: " + Melrerel.getCustomFieldsValues(new ArrayList<>(List.of("level"))));
        // The push backend is stopped once every push call has been made.
        push.stop();

        RewardsBackend rewards = new RewardsBackend();
        JSONObject widget = Wait.json("widgetData.json");
        // config.trUrl is rewritten to the backend's url before putWidgetData, so the widget data
        // served points back at this backend.
        widget.getJSONObject("config").put("trUrl", rewards.url());
        rewards.putWidgetData("example-user", widget);
        // Account acc-1 is seeded with a resultCode of 0, 120 posted credits and 30 unposted
        // credits.
        rewards.putUserInfo("acc-1", new JSONObject("{\"header\":{\"resultCode\":0},\"body\":{\"postedRCBalance\":120,\"unpostedRCBalance\":30}}"));
        OneReward reward = new OneReward();
        // With auto retrieval on, init also fetches total rewards, which is why two events are
        // awaited below.
        reward.autoRetrieveTotalRewardsOnInit = true;
        List<Event> events = new ArrayList<>();
        reward.addEventListener("OneRewardEvent.received", events::add);
        reward.addEventListener("TotalRewardsEvent.received", events::add);
        reward.init(rewards.url(), "example-app", "example-user", "session-1", "USD", "android", "en");
        // events.get(1) is later cast to the total-rewards model. This relies on the OneReward
        // event arriving before the TotalRewards event.
        Wait.until(() -> events.size() == 2);
        System.out.println("OneReward init: status " + reward.getStatusId() + ", total rewards account "
                + reward.getOneRewardResponseData().getStatus().getTrAccountId());
        System.out.println("total rewards balance: " + ((TotalRewardsResponseModel) events.get(1).getData()).getRewardCreditsBalance());
        rewards.stop();
    }
}
