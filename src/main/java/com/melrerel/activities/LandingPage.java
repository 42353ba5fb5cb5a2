package com.melrerel.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a page in a WebView: the "url" extra here; the screens built on it choose their own page.
 */
public class LandingPage extends Activity {

	/**
	 * Protected so that subclasses such as SplashScreen can post to it.
	 */
	protected WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links open inside this WebView rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// Subclasses override getUrl; when it returns null, nothing is loaded.
		String url = getUrl();
		if (url != null)
			webView.loadUrl(url);
	}

	protected String getUrl() {
		return getIntent().getStringExtra("url");
	}
}
