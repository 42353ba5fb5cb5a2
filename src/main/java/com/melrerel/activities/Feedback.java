package com.melrerel.activities;

import com.melrerel.MelrerelManager;

/**
 * Shows the app's feedback page.
 */
public class Feedback extends LandingPage {

	/**
	 * Takes the page from MelrerelManager and ignores the intent's "url" extra.
	 */
	@Override
	protected String getUrl() {
		return MelrerelManager.getFeedbackUrl();
	}
}
