package com.melrerel.inbox;

import android.content.Intent;
import android.os.AsyncTask;

import com.melrerel.MelrerelManager;
import com.melrerel.asyncs.Setup;
import com.melrerel.exceptions.MelrerelClientException;
import com.melrerel.utils.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;

/**
 * The single parameter is the id of the last received message; the result is the fetched count, or
 * -1 when the inbox is disabled.
 */
public class Update extends AsyncTask<String, Void, Integer> {
	@Override
	protected Integer doInBackground(String... params) {
		return LoadDeviceMessages_V3(params[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// -1 comes only from the disabled check, so the observer below is never told about a
		// disabled inbox.
		if (result == -1) // Inbox disabled
			Utils.Warn("Inbox is Disabled, Either opted out or not permitted");
		else
			Utils.Log("Inbox is Enabled, Loading Messages from Server Process Complete : Num of Results = " + result);

		// Notify the registered observer about this update
		if (Setup.getInstance().getmObserver() != null && result != -1)
			Setup.getInstance().getmObserver().onMessagesUpdateCompleted();

		super.onPostExecute(result);
	}

	/*
	 * Fetches the messages assigned to this device from the Melrerel server and stores them in the local database.
	 * 
	 * @param last_id id of the last received message, or "" to fetch all messages
	 * @return number of messages fetched, or -1 when the inbox is disabled
	 */
	public Integer LoadDeviceMessages_V3(String last_id) {
		Integer message_num=0;

		// Making sure Inbox is Enabled otherwise abort
		boolean isInboxEnabled = MelrerelManager.getSharedPreferences().getBoolean("inboxEnabled", false);
		if(!isInboxEnabled)
			return -1;

		// Get the Messages from the Server
		try{
			String lastId = last_id;
			// last_id must not be null: a NullPointerException here is not caught below.
			if (lastId.equalsIgnoreCase(""))
				lastId = "0";
			HashMap<Long, Message> messages = MelrerelManager.getClient().getDeviceMessages_V3(lastId);
			if(messages==null){
				Utils.Debug("messages from getDeviceMessages_V3 is null");
			}else{
				Utils.Debug("messages from getDeviceMessages_V3 is not null");
			}

			// If we've got some messages to process
			if( messages != null && messages.size() > 0 ) {
				// Ids of the fetched messages, used to find the latest one
				ArrayList<Long> keyList = new ArrayList<Long>();

				// Save All Messages into DataBase
				for(Message message : messages.values()) {
					try {
						// The id is recorded before any database work, so a message whose save
						// fails still counts toward the latest id.
						keyList.add(message.getId());
						boolean isIDExists = MelrerelManager.getHelper().getMessageDao().idExists(message.getId());
						if(isIDExists){
							Utils.Debug("message exists in the SQL server. ID="+message.getId());
							// a message already read is only replaced when the fetched one has a newer post date
							Message msgFromDB = MelrerelManager.getHelper().getMessageDao().queryForId(message.getId());
							if (msgFromDB.isRead()) {
								Utils.Debug("Message was read = "+message.getId());
								// update only if new post date is newer, if not don't touch it in the database
								if (msgFromDB.getPostDate().compareTo(message.getPostDate()) < 0) {
									MelrerelManager.getHelper().getMessageDao().update(message);
									Utils.Debug("Success to update a newer version of existing message in the SQL server. ID="+message.getId());		
								}else{
									Utils.Debug("Will not update a newer version of existing message in the SQL server. ID="+message.getId());
								}
							}else{ // an unread message is always updated
								Utils.Debug("Message was not read = "+message.getId());
								MelrerelManager.getHelper().getMessageDao().update(message);
								Utils.Debug("Success to update existing message in the SQL server. ID="+message.getId());
							}
						}else{
							Utils.Debug("message doesnt exists in the SQL server. ID="+message.getId());
							MelrerelManager.getHelper().getMessageDao().create(message);
							Utils.Debug("Success to create new message in the SQL server. ID="+message.getId());
						}
					} catch (SQLException e) {
						// A failed save skips only this message; the loop goes on with the rest.
						Utils.Debug("Failed to create new message in the SQL server. ID="+message.getId()+",Message : "+e.getMessage());
					}
				}

			
				// Extract Intermediate Information from messages
				message_num = messages.size();

				// Broadcast that the inbox has been updated
				Intent inboxUpdate = new Intent("MELREREL_INBOX_UPDATE");
				inboxUpdate.putExtra("numberOfMessage", message_num);
				MelrerelManager.getContext().sendBroadcast(inboxUpdate);

				// Mark that the first execution is over and sort the ids, newest first
				MelrerelManager.setConfiguration("FirstTimeExecution", false);
				Comparator<Long> comparator = Collections.reverseOrder();
				Collections.sort(keyList,comparator);

				// Id of the latest message, sent to the server the next time
				long last_message_new = keyList.get(0);

				long cached_last_message_id;
				try{
					cached_last_message_id = Long.valueOf(MelrerelManager.getSharedPreferences().getString("latestMessageID", "0"));
				}catch(Exception e){
					// An unparsable stored value becomes -1, so any fetched id of 0 or more
					// replaces it.
					cached_last_message_id = -1;
				}
				Utils.Debug("UPDATE() : last_message_new = " + last_message_new);
				Utils.Debug("UPDATE() : latestMessageID = " + cached_last_message_id);
				// The stored latest id only ever moves forward.
				if(last_message_new > cached_last_message_id)
					MelrerelManager.setConfiguration("latestMessageID", ""+last_message_new);
			} else {
				Utils.Debug("No new messages arrived.");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (MelrerelClientException e) {
			e.printStackTrace();
		}

		return message_num;
	}
}
