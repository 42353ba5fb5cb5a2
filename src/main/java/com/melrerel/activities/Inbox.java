/*
 * Lists the cached messages through a SimpleCursorAdapter bound to the "title" and "post_date"
 * columns. The cursor is reloaded on each resume and on each MelrerelManager.INBOX_UPDATED
 * broadcast. Tapping a row looks up the message by the row id and opens it. The receiver is
 * registered in onCreate and unregistered in onDestroy, where the cursor is also released.
 */
package com.melrerel.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelManager;
import com.melrerel.R;

/**
 * The built-in inbox: the stored messages, newest first, refreshed on MELREREL_INBOX_UPDATE;
 * choosing one opens it in InboxMessage.
 */
public class Inbox extends Activity {

	private SimpleCursorAdapter adapter;

	private final BroadcastReceiver onUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			load();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(MelrerelManager.getInboxTitle());
		// The cursor starts null and is supplied by load(). SimpleCursorAdapter reads row ids from
		// the cursor's _id column, which Message maps to its id.
		adapter = new SimpleCursorAdapter(this, MelrerelManager.getInboxListItemView(), null,
				new String[] {"title", "post_date"}, new int[] {R.id.melrerel_inbox_item_title, R.id.melrerel_inbox_item_date}, 0);
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id given here is the row's _id, so it matches the stored message id.
				Melrerel.openMelrerelMessage(Melrerel.getMessageByID(id));
			}
		});
		setContentView(list);
		registerReceiver(onUpdate, new IntentFilter(MelrerelManager.INBOX_UPDATED));
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(onUpdate);
		// changeCursor closes the previous cursor, so passing null releases the last cursor that
		// load() set.
		adapter.changeCursor(null);
		super.onDestroy();
	}

	private void load() {
		// Each call swaps in a fresh cursor and lets the adapter close the old one.
		adapter.changeCursor(MelrerelManager.getCachedMessages());
	}
}
