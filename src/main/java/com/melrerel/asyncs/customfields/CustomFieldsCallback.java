package com.melrerel.asyncs.customfields;

/**
 * Implemented by the app to receive the result of SetCustomField.
 */
public interface CustomFieldsCallback {

	/**
	 * Receives the outcome of SetCustomField.
	 */
	void SetCustomFieldCallback(Boolean result);
}
