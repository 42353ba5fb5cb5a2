package com.melrerel;

/**
 * Implemented by the app to hear how registration and inbox updates end.
 */
public interface MelrerelObserver {

	/**
	 * Registration ends in success here or in onRegistrationFailure.
	 */
	void onRegistrationCompleted();

	void onRegistrationFailure();

	void onMessagesUpdateCompleted();

	void onGeoRegistrationFailure();
}
