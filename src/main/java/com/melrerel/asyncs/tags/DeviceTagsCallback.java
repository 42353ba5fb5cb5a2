package com.melrerel.asyncs.tags;

/**
 * Implemented by the app to receive the results of AddDeviceTagsAsync and RemoveDeviceTagsAsync.
 */
public interface DeviceTagsCallback {

	/**
	 * One callback per operation: adding tags here, removing them below.
	 */
	void SetDeviceTagsCallback(Boolean result);

	void RemoveDeviceTagsCallback(Boolean result);
}
