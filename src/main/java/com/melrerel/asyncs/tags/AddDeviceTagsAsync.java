/*
 * Adds a list of tags to the current device in the background and reports success to an optional
 * callback. addDeviceTags stores the list and starts the task, which can run once per instance.
 * doInBackground forwards a non-empty list to MelrerelTagsAPI, and onPostExecute logs the result
 * and passes it to the delegate on the main thread.
 */
package com.melrerel.asyncs.tags;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.melrerel.api.tags.MelrerelTagsAPI;
import com.melrerel.utils.Utils;

import java.util.ArrayList;

/** 
 * Async class for adding tags to the current device.
 * @see MelrerelTagsAPI
 * @see DeviceTagsCallback
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AddDeviceTagsAsync extends AsyncTask<String, Void, Boolean> {
	DeviceTagsCallback delegate = null;
	ArrayList<String> tagsToAdd = null;

	public AddDeviceTagsAsync(DeviceTagsCallback delegate) {
		this.delegate = delegate;
	}

	public void addDeviceTags(ArrayList<String> tags) {
		this.tagsToAdd = tags;

		if (Utils.checkForParallelExecutionCapability())
			this.executeOnExecutor(THREAD_POOL_EXECUTOR, new String[0]);
		else
			this.execute(new String[0]);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		if (tagsToAdd != null && tagsToAdd.size() != 0) {
			return MelrerelTagsAPI.getInstance().addTagsToDevice(tagsToAdd);
		}

		// A null or empty list sends no request and reports false.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Utils.Log("AddDeviceTagsAsync Device Tags : " + result);

		if (delegate != null) {
			delegate.SetDeviceTagsCallback(result);
		}
	}
}
