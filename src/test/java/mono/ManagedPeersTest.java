/*
 * Builds one instance of each managed-runtime peer class, from the browser activity and
 * notification handler to the Appboy listener implementors, and checks what their construction
 * records. Runtime.registered maps a peer class to a string array whose first entry is the managed
 * type name and whose second holds newline-separated method registrations. TypeManager.activated
 * maps each constructed instance to the type name it was activated with.
 */
package mono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import browser.android.WebBrowserActivity;

import mono.android.IGCUserPeer;
import mono.android.Runtime;
import mono.android.TypeManager;
import mono.com.appboy.ui.AppboyFeedbackFragment_IFeedbackFinishedListenerImplementor;
import mono.com.appboy.ui.feed.listeners.IFeedClickActionListenerImplementor;
import mono.com.appboy.ui.inappmessage.listeners.IHtmlInAppMessageActionListenerImplementor;
import mono.com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListenerImplementor;
import mono.com.appboy.ui.inappmessage.listeners.IInAppMessageViewLifecycleListenerImplementor;
import mono.com.appboy.ui.inappmessage.listeners.TouchAwareSwipeDismissTouchListener_ITouchListenerImplementor;
import norvotra.NotificationHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManagedPeersTest {

    @Test
    public void peersRegisterTheirManagedTypeAndAreActivatedWhenBuilt() {
        IGCUserPeer[] peers = {new WebBrowserActivity(), new NotificationHandler(),
                new AppboyFeedbackFragment_IFeedbackFinishedListenerImplementor(),
                new IFeedClickActionListenerImplementor(), new IHtmlInAppMessageActionListenerImplementor(),
                new IInAppMessageManagerListenerImplementor(), new IInAppMessageViewLifecycleListenerImplementor(),
                new TouchAwareSwipeDismissTouchListener_ITouchListenerImplementor()};
        for (IGCUserPeer peer : peers) {
            String[] registration = Runtime.registered.get(peer.getClass());
            // Constructing a peer must activate it with the same managed type name its class
            // registered.
            assertEquals(registration[0], TypeManager.activated.get(peer));
            // The method registrations must begin with an entry prefixed n_.
            assertTrue(registration[1].startsWith("n_"));
        }
        String[] browser = Runtime.registered.get(WebBrowserActivity.class);
        // The name follows the .NET "Type, Assembly" form.
        assertEquals("Browser.Ng.Android.WebBrowserActivity, Browser.Ng.Android", browser[0]);
        // The browser activity's registrations hold four newline-separated entries.
        assertEquals(4, browser[1].split("\n").length);
    }
}
