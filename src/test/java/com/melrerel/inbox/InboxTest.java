/*
 * Checks that inbox messages served by the PushSdk backend's message list reach the local database
 * through registration, the Update task and MelrerelManager.getMessages. setUp adds messages 5, 9
 * and 7, each posted on the day of the month equal to its id, then registers and keeps the
 * observer. The observer's messagesUpdated count is checked against the updates run. Tests read
 * stored messages through Melrerel and MelrerelManager and check read state, deletion, the sync
 * rules, and when the inbox gives nothing.
 */
package com.melrerel.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelManager;
import com.melrerel.PushSdk;
import com.melrerel.push.notificationqueue.NotificationPriorityQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InboxTest extends PushSdk {

    private Observer observer;

    @Before
    public void setUp() throws Exception {
        // The date string works only for one-digit ids; later calls with larger ids pass their own
        // dates.
        for (long id : new long[] {5, 9, 7})
            addMessage(id, "message " + id, "2026-01-0" + id + "T10:00:00");
        observer = register();
    }

    private JSONObject addMessage(long id, String title, String postDate) throws Exception {
        JSONObject message = new JSONObject().put("id", id).put("title", title)
                .put("link", "http://127.0.0.1:9/m" + id).put("post_date", postDate);
        app.messages.add(message);
        return message;
    }

    private static List<Long> ids(List<Message> messages) {
        List<Long> ids = new ArrayList<>();
        for (Message message : messages)
            ids.add(message.getId());
        return ids;
    }

    /**
     * Runs the Update task for messages after lastId and waits up to ten seconds for the count it
     * returns, throwing if it takes longer.
     */
    private static int update(String lastId) throws Exception {
        Update update = new Update();
        update.execute(lastId);
        return update.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void messagesReachTheLocalDatabase() throws Exception {
        // Without customInbox set, getInboxMessages gives null, as the last test shows.
        MelrerelManager.setConfiguration("customInbox", "1");
        // Registration has already stored the three messages, and they come back newest first.
        assertEquals(List.of(9L, 7L, 5L), ids(Melrerel.getInboxMessages()));
        // The last message id is the highest one stored, 9.
        assertEquals("9", MelrerelManager.getLastMessageID_V3());

        addMessage(12, "message 12", "2026-01-12T10:00:00");
        addMessage(3, "message 3", "2026-01-03T10:00:00");
        // Only 12 is above the last id 9, so the update counts 1 and message 3 is not fetched.
        assertEquals(1, update(MelrerelManager.getLastMessageID_V3()));
        assertEquals("12", MelrerelManager.getLastMessageID_V3());
        assertEquals("message 12", Melrerel.getMessageByID(12).getTitle());
        // The unread messages are 5, 7, 9 and 12.
        assertEquals(4, Melrerel.getUnreadMessages());
        app.messages.removeIf(message -> message.optLong("id") == 12);
        // Counting from 0, the four messages still served, 3, 5, 7 and 9, are counted; 12 stays
        // stored and remains the last id although the backend dropped it.
        assertEquals(4, update("0"));
        assertEquals("12", MelrerelManager.getLastMessageID_V3());
        // Observer callbacks are posted to the main looper and run only when it is idled; one is
        // counted for each update above.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, observer.messagesUpdated);

        Message read = Melrerel.getMessageByID(7);
        read.setRead(true);
        // The read flag counts only once it is written back through the DAO.
        MelrerelManager.getHelper().getMessageDao().update(read);
        assertEquals(1, Melrerel.getReadMessages());
        // Message 12 is still stored, so unread stays at 4: 3, 5, 9 and 12.
        assertEquals(4, Melrerel.getUnreadMessages());
    }

    @Test
    public void deletingAMessageRemovesItsNotificationAndTellsTheInbox() throws Exception {
        assertEquals(3, update("0"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification under the message's id, 9, so the deletion can be seen to cancel
        // it.
        NotificationPriorityQueue.getInstance().addMessageToNotificationManager(manager, 9, new Notification());
        Melrerel.deleteMessage(9);

        assertNull(shadowOf(manager).getNotification(9));
        // The message is only marked deleted and can still be looked up, and the inbox update
        // broadcast is the last one sent.
        assertTrue(Melrerel.getMessageByID(9).isDeleted());
        List<Intent> broadcasts = shadowOf(context).getBroadcastIntents();
        assertEquals("MELREREL_INBOX_UPDATE", broadcasts.get(broadcasts.size() - 1).getAction());
        MelrerelManager.setConfiguration("customInbox", "1");
        // Deleted messages are left out of the inbox list.
        assertEquals(List.of(7L, 5L), ids(Melrerel.getInboxMessages()));
    }

    @Test
    public void aReadMessageIsReplacedOnlyByANewerPostDate() throws Exception {
        // Kept so message 5 can be edited on the backend in place between updates.
        JSONObject five = app.messages.get(0);
        update("0");
        Message read = Melrerel.getMessageByID(5);
        read.setRead(true);
        MelrerelManager.getHelper().getMessageDao().update(read);

        five.put("title", "same date");
        update("0");
        // With an unchanged post date, the stored copy is kept, title and read flag included.
        assertEquals("message 5", Melrerel.getMessageByID(5).getTitle());
        assertTrue(Melrerel.getMessageByID(5).isRead());

        five.put("title", "newer").put("post_date", "2026-02-01T10:00:00");
        update("0");
        assertEquals("newer", Melrerel.getMessageByID(5).getTitle());
        // A newer post date replaces the message, which comes back unread.
        assertFalse(Melrerel.getMessageByID(5).isRead());
    }

    @Test
    public void aSyncReturnsWhatTheDatabaseHoldsAndKeepsTheCacheOnABadReply() throws Exception {
        update("0");
        Message read = Melrerel.getMessageByID(5);
        read.setRead(true);
        MelrerelManager.getHelper().getMessageDao().update(read);
        app.messages.get(0).put("title", "same date");
        app.messages.get(2).put("title", "changed");
        Map<Long, Message> synced = MelrerelManager.getMessages("0");
        // Unread message 7 takes its new title even with the same post date, while read message 5
        // keeps its stored copy and read flag.
        assertEquals("changed", synced.get(7L).getTitle());
        assertTrue(synced.get(5L).isRead());

        addMessage(12, "message 12", "not a date");
        // A message whose post date can't be parsed spoils the reply, so the map holds only the
        // stored set and 12 is not added.
        assertEquals(Set.of(5L, 7L, 9L), MelrerelManager.getMessages("0").keySet());
    }

    @Test
    public void anUnlicensedOrDisabledInboxGivesNothing() throws Exception {
        assertNull(Melrerel.getInboxMessages());
        MelrerelManager.setConfiguration("customInbox", "1");
        MelrerelManager.setConfiguration("inboxEnabled", false);
        // With customInbox set but inboxEnabled false, the inbox is still null, updates return -1
        // and lookups return null.
        assertNull(Melrerel.getInboxMessages());
        assertEquals(-1, update("0"));
        assertNull(Melrerel.getMessageByID(5));
    }
}
