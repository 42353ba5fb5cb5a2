/*
 * Writes one custom field value off the main thread and reports the outcome to an optional
 * callback. A caller builds an instance, then calls one setCustomField overload, which stores the
 * name and value and starts the task. doInBackground passes the single non-null value to
 * Melrerel.setCustomField, and onPostExecute hands that Boolean to the delegate on the main
 * thread.
 */
package com.melrerel.asyncs.customfields;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.melrerel.Melrerel;
import com.melrerel.utils.Utils;

/** 
 * Async class that sets a custom field value
 */
@SuppressLint("NewApi")
public class SetCustomField extends AsyncTask<String, Void, Boolean> {
	/**
	 * Only one of the three value fields is meant to be non-null, and an AsyncTask instance can
	 * run only once, so each instance carries one name and one value.
	 */
	String fieldName = "";
	Long longFieldValue = null;
	Float floatFieldValue = null;
	String stringFieldValue = null;

	CustomFieldsCallback delegate = null;

	public SetCustomField(CustomFieldsCallback delegate) {
		this.delegate = delegate;
	}

	public void setCustomField(String aName, Integer aValue) {
		// Widens the int to long and reuses the Long path; a null Integer throws
		// NullPointerException here.
		this.setCustomField(aName, (long) aValue.intValue());
	}

	public void setCustomField(String aName, Long aValue) {
		this.fieldName = aName;
		this.longFieldValue = aValue;

		if (Utils.checkForParallelExecutionCapability())
			this.executeOnExecutor(THREAD_POOL_EXECUTOR, new String[0]);
		else
			this.execute(new String[0]);
	}

	public void setCustomField(String aName, Float aValue) {
		this.fieldName = aName;
		this.floatFieldValue = aValue;

		if (Utils.checkForParallelExecutionCapability())
			this.executeOnExecutor(THREAD_POOL_EXECUTOR, new String[0]);
		else
			this.execute(new String[0]);
	}

	public void setCustomField(String aName, String aValue) {
		this.fieldName = aName;
		this.stringFieldValue = aValue;

		if (Utils.checkForParallelExecutionCapability())
			this.executeOnExecutor(THREAD_POOL_EXECUTOR, new String[0]);
		else
			this.execute(new String[0]);
	}

	@Override
	protected Boolean doInBackground(String... params) {

		// Exactly one value type must be set
		if (this.longFieldValue != null && this.floatFieldValue == null && this.stringFieldValue == null) {
			return Melrerel.setCustomField(this.fieldName, longFieldValue);
		} else if (this.longFieldValue == null && this.floatFieldValue != null && this.stringFieldValue == null) {
			return Melrerel.setCustomField(this.fieldName, floatFieldValue);
		} else if (this.longFieldValue == null && this.floatFieldValue == null && this.stringFieldValue != null) {
			return Melrerel.setCustomField(this.fieldName, stringFieldValue);
		} else {
			// Reached when the value passed in was null, leaving all three fields null, or when
			// more than one is set; no call is made and the callback receives false.
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (delegate != null) {
			delegate.SetCustomFieldCallback(result);
		}
	}
}
