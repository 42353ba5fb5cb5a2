package com.melrerel.activities;

import android.os.Bundle;

/**
 * Shows an interstitial's page (the "link" extra), closing itself after its "timeout" in seconds
 * when one is given.
 */
public class SplashScreen extends LandingPage {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Given in seconds: 5 closes after 5000 ms. Zero or a missing extra keeps the screen open.
		int timeout = getIntent().getIntExtra("timeout", 0);
		if (timeout > 0)
			webView.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, timeout * 1000L);
	}

	@Override
	protected String getUrl() {
		return getIntent().getStringExtra("link");
	}
}
