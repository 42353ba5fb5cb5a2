/*
 * Drives the SDK's screens in Robolectric: the inbox, the feedback page and the splash screen.
 * Each test triggers a screen through the public API, takes the Intent it started from the shadow
 * application, builds that activity with Robolectric, and inspects its first content view.
 */
package com.melrerel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelManager;
import com.melrerel.PushSdk;
import com.melrerel.R;
import com.melrerel.inbox.Update;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends PushSdk {

    private void addMessage(long id) throws Exception {
        // The id is appended as the day digit, so only ids 1 to 9 give a valid post_date. For
        // example, 5 gives day "05".
        app.messages.add(new JSONObject().put("id", id).put("title", "message " + id)
                .put("link", "http://127.0.0.1:9/m" + id).put("post_date", "2026-01-0" + id + "T10:00:00"));
        // Running Update and waiting up to ten seconds stores the back end's messages locally
        // before a screen reads them.
        Update update = new Update();
        update.execute("0");
        update.get(10, TimeUnit.SECONDS);
    }

    private <T extends Activity> T started(Class<T> screen) {
        // Takes the next started Intent, or null if none was started, as the feedback test relies
        // on.
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View content(Activity activity) {
        // The first child of android.R.id.content is the view the activity set as its content.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String title(ListView list, int position) {
        // Builds the row view straight from the adapter, with no layout pass.
        View item = list.getAdapter().getView(position, null, list);
        return ((TextView) item.findViewById(R.id.melrerel_inbox_item_title)).getText().toString();
    }

    @Test
    public void theInboxListsStoredMessagesAndOpensOne() throws Exception {
        register();
        addMessage(5);
        Melrerel.ShowInbox();
        Inbox inbox = started(Inbox.class);
        ListView list = (ListView) content(inbox);
        assertEquals(1, list.getAdapter().getCount());

        addMessage(7);
        // Running the main looper lets the inbox refresh its adapter after the second update.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        // Message 7 is at position 0, so the newer post comes first.
        assertEquals("message 7", title(list, 0));

        // Position 1 is message 5. Opening it marks only that message read.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        InboxMessage message = started(InboxMessage.class);
        assertEquals("http://127.0.0.1:9/m5", shadowOf((WebView) content(message)).getLastLoadedUrl());
        assertTrue(Melrerel.getMessageByID(5).isRead());
        assertFalse(Melrerel.getMessageByID(7).isRead());
    }

    @Test
    public void feedbackOpensWhenTheAppTurnsItOn() {
        register();
        Melrerel.ShowFeedback();
        // Feedback is off by default, so no activity starts.
        assertNull(shadowOf(context).getNextStartedActivity());

        app.feedback = true;
        // Refreshes the app configuration on the test thread, so the next ShowFeedback sees the
        // flag.
        MelrerelManager.getClient().getApplicationConfiguration_V3();
        Melrerel.ShowFeedback();
        Feedback feedback = started(Feedback.class);
        assertEquals("http://" + backend.address() + "/AppBoxWebClient/feedback/feedback.aspx",
                shadowOf((WebView) content(feedback)).getLastLoadedUrl());
    }

    @Test
    public void theSplashScreenShowsItsLinkUntilItsTimeout() {
        // The timeout is in seconds: after 3 seconds of main-looper time the splash screen is
        // finishing, and not before.
        Intent intent = new Intent(context, SplashScreen.class).putExtra("link", "http://127.0.0.1:9/splash").putExtra("timeout", 3);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        assertEquals("http://127.0.0.1:9/splash", shadowOf((WebView) content(splash)).getLastLoadedUrl());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
    }
}
