/*
 * Opens the page as LandingPage does. Then, when "hasMessage" is set, it looks up the message by
 * "messageId" and marks it read, writing only if it was unread. Lookup or update errors are
 * logged, not thrown.
 */
package com.melrerel.activities;

import android.os.Bundle;

import com.melrerel.MelrerelManager;
import com.melrerel.inbox.Message;
import com.melrerel.utils.Utils;

/**
 * Shows an inbox message's page (the "url" extra) and marks the message ("messageId") read.
 */
public class InboxMessage extends LandingPage {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("hasMessage", false)) {
			try {
				Message message = MelrerelManager.getHelper().getMessageDao().queryForId(getIntent().getLongExtra("messageId", 0));
				if (message != null && !message.isRead()) {
					message.setRead(true);
					MelrerelManager.getHelper().getMessageDao().update(message);
				}
			} catch (Exception e) {
				Utils.DebugException(e);
			}
		}
	}
}
