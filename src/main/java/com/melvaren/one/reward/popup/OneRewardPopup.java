/*
 * Shows a web widget in a dimmed, centred full-screen Activity and reports its events back as
 * strings. The static open stores the config and callback, closes any popup shown before, and
 * starts the Activity. onCreate sizes a 3:2 box from the screen and the margins, loads the widget
 * page into a hidden WebView, and starts a 30 second timeout. Events go to the static callback, or
 * out as a DATA_ACTION broadcast when there is none. Only closePopup clears the flag that
 * otherwise makes onDestroy open the popup again with the stored arguments; close, the back key
 * and a backdrop tap all reach it.
 */
package com.melvaren.one.reward.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import java.util.Timer;
import java.util.TimerTask;

public class OneRewardPopup extends Activity {

    private static final String TAG = "OneRewardPopup";

    /**
     * Width divided by height of the web view box, that is 3:2.
     */
    private static final float ASPECT_RATIO = 1.5f;

    /**
     * Action of the broadcast that onDataFromPopup sends when no callback is set; the text is in
     * the "data" extra.
     */
    public static final String DATA_ACTION = "com.melvaren.one.reward.popup.OneRewardPopup#dataAction";

    private Timer _timer;
    private WebView _webView;
    private RelativeLayout _relativeLayout;
    private RelativeLayout relativeLayoutIn;
    private ProgressBar _spinner;

    /**
     * The popup currently alive. It is set at the end of onCreate, cleared in onDestroy and in
     * close, and the static close acts on it.
     */
    private static OneRewardPopup instance;

    /**
     * Static, so events from the Activity, which the system creates, still reach the callback that
     * was passed to open.
     */
    private static StringCallback _onDataFromPopup;

    private PopupConfig config;

    /**
     * Arguments of the last open, kept so onDestroy can call open again with the same values.
     */
    private static PopupConfig _reopenConfig;

    private static Context _reopenParentActivity;

    private static StringCallback _reopenOnDataFromPopup;

    /**
     * Stays true unless closePopup runs; while it is true, onDestroy reopens the popup.
     */
    private boolean _reopenRequired = true;


    public static void open(Context parentActivity, PopupConfig config) {
        open(parentActivity, config, null);
    }

    public static void open(
            final Context parentActivity,
            final PopupConfig config,
            final StringCallback onDataFromPopup) {
        Log.d(TAG, " open: "
                + config.getCdnUrl() + " "
                + config.getAppKey() + " "
                + config.getUserId() + " "
                + config.getCurrency() + " "
                + config.getDeeplink() + " "
                + config.getLang());
        // Closing first means at most one popup started through open is alive. The popup closed
        // here does not reopen, because closePopup clears its flag.
        close();
        _onDataFromPopup = onDataFromPopup;
        _reopenParentActivity = parentActivity;
        _reopenConfig = config;
        _reopenOnDataFromPopup = onDataFromPopup;
        
		Intent intent = new Intent(parentActivity, OneRewardPopup.class);
		// The config travels as Intent extras and is rebuilt from them in onCreate.
		intent.putExtras(config.toBundle());
		parentActivity.startActivity(intent);
    }

    /**
     * Uses the values stored by the last open. It is called from onDestroy after instance is
     * cleared, so the close inside open finds nothing to close.
     */
    private static void reopen() {
        open(_reopenParentActivity, _reopenConfig, _reopenOnDataFromPopup);
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            config = new PopupConfig(getIntent().getExtras());
        } else if (savedInstanceState != null) {
            config = new PopupConfig(savedInstanceState);
        }

        _timer = new Timer();
        // Unless cancelTimer runs first, after 30000 ms the timeout event is sent and the Activity
        // finishes. finish is called directly here, not through closePopup, so the reopen flag
        // keeps its value.
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onDataFromPopup("OneRewardPopupEvent.timeout");
                finish();
            }
        }, 30000);

        _relativeLayout = new RelativeLayout(this);
        // ARGB with alpha 0xC0 (about 75%) over black, which dims whatever lies behind the popup.
        _relativeLayout.setBackgroundColor(0xC0000000);
        RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setContentView(_relativeLayout, relative);

        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // Below Android O the Activity is held in landscape, turned by the sensor.
        if (sdkVersion < Build.VERSION_CODES.O) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        float screenHeight, screenWidth;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //getRealMetrics, which includes the system decorations, exists only from API 17
            Display defaultDisplay = getWindowManager().getDefaultDisplay();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
        }
        else {
            Display defaultDisplay = getWindowManager().getDefaultDisplay();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getRealMetrics(displayMetrics);

            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
        }

        // Using the smaller and larger side makes the box size the same in portrait and landscape.
        float screenMinDimension = Math.min(screenWidth, screenHeight);
        float screenMaxDimension = Math.max(screenWidth, screenHeight);

        float forceViewWidth;
        float forceViewHeight;
        float marginPc = config.getMargins();

        // Wide screens are limited by their short side, the others by their long side
        if ((screenMaxDimension/screenMinDimension) > ASPECT_RATIO) {
            // The margin is a percentage of the short side, taken on both sides. Example with 5%
            // on 1920x1080: the ratio 1.78 is above 1.5, so height = 1080 - 2*54 = 972 and width =
            // 972*1.5 = 1458.
            forceViewHeight = screenMinDimension - ((marginPc / 100.0f) * screenMinDimension) * 2;
            forceViewWidth = forceViewHeight * ASPECT_RATIO;
        } else {
            // Example with 5% on 1600x1200: the ratio 1.33 is at most 1.5, so width = 1600 - 2*60
            // = 1480 and height = 1480/1.5 ≈ 986.7, rounded to 987 below. The margin here is also
            // taken from the short side.
            forceViewWidth = screenMaxDimension - ((marginPc / 100.0f) * screenMinDimension) * 2;
            forceViewHeight = forceViewWidth / ASPECT_RATIO;
        }

        // In-between RelativeLayout for the web view to sit in
        relativeLayoutIn = new RelativeLayout(this);
        // The computed size is rounded to whole pixels and centred in the dimmed backdrop.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Math.round(forceViewWidth), Math.round(forceViewHeight));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayoutIn.setLayoutParams(layoutParams);
        _relativeLayout.addView(relativeLayoutIn);

        try {
            TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            
            // Kept invisible until setWebViewAsVisible, so only the spinner shows while the page
            // loads.
            _webView = new WebView(getApplicationContext());
            _webView.setVisibility(View.INVISIBLE);
            _webView.setLayoutParams(tableParams);
            relativeLayoutIn.addView(_webView);

            WebSettings webSettings = _webView.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportMultipleWindows(false);

            //Hide scrolling in the webview, we don't want to allow it
            _webView.setVerticalScrollBarEnabled(false);
            _webView.setHorizontalScrollBarEnabled(false);
            _webView.setBackgroundColor(0x00000000);
            _webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

            // The client keeps CDN pages in this view and hands any other link to another app.
            _webView.setWebViewClient(new JSCustomWebViewClient());

            JSInterface jsi = new JSInterface(this);
            // The page reaches JSInterface as the JavaScript object APP; onDestroy removes it
            // again.
            _webView.addJavascriptInterface(jsi, "APP");

            Log.d(TAG, " onCreate - pre webView.loadUrl: ");
            // The URL's query carries the config values, as built by PopupConfig.getWidgetUrl.
            _webView.loadUrl(config.getWidgetUrl());
            Log.e(TAG, "EEE: " + config.getCdnUrl());

        } catch (Exception e) {
            Log.d(TAG, "Error webView: " + e.toString());
            // Without its page the popup can only close.
            closePopup();
        }

        // Until the page is shown, a tap on the backdrop closes the popup, unless closing is
        // blocked.
        _relativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isClosingAllowed()) {
                    closePopup();
                }
            }
        });

        // Added after the web view box, so the spinner is drawn above it, centred on the screen.
        _spinner = new ProgressBar(this);
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        _spinner.setLayoutParams(centerParams);
        _relativeLayout.addView(_spinner);

        // Set only once the whole view tree has been built.
        instance = this;
    }

    /**
     * A deeplink of "GDPR" stops both the backdrop tap and the back key from closing the popup.
     */
    private boolean isClosingAllowed(){
        return !"GDPR".equals(config.getDeeplink());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (config != null) {
            // Writes the config under the keys that the Bundle constructor of PopupConfig reads
            // back.
            config.toBundle(outState);
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        // Close is reported on every destruction, whether through closePopup, the timeout or the
        // system.
        onDataFromPopup("OneRewardPopupEvent.close");
        // A popup destroyed without closePopup must not time out later.
        cancelTimer();

        // Null when the web view could not be made.
        if (_webView != null) {
            // The client and the APP interface are detached, and the view removed from its parent,
            // before destroy, so nothing of this Activity stays attached to the web view.
            _webView.setWebViewClient(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                _webView.removeJavascriptInterface("APP");
            }

            relativeLayoutIn.removeView(_webView);

            _webView.destroy();
            _webView = null;
        }
        // Cleared before reopen, so the close inside open does not act on this dying instance.
        instance = null;
        super.onDestroy();

        // Reached when the Activity ends any way other than closePopup, for example after the
        // timeout's finish or when the system destroys it.
        if (_reopenRequired) {
            reopen();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes through closePopup, so no reopen follows. When closing is blocked, returning
        // true consumes the key and the popup stays.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isClosingAllowed()) {
                closePopup();
                return false;
            }
            Log.d(TAG, "block back button for GDPR");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing once the timer is gone, so closePopup and onDestroy may both call it.
     */
    void cancelTimer(){
        if(_timer == null){
            return;
        }
        _timer.cancel();
        _timer = null;
    }

    void setWebViewAsVisible() {
        Log.d(TAG, " setWebViewAsVisible");
        // Views may only be changed on the UI thread, so the work is posted there for callers on
        // other threads.
        OneRewardPopup.this.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "Setting WebView to VISIBLE");

                if (_webView != null) {
                    _webView.setVisibility(View.VISIBLE);
                    if (!_webView.hasFocus()){
                        _webView.requestFocus();
                    }
                }

                // Ready to accept user events - lose the progress + remove the listener which closes the popup when tapping outside of it
                _relativeLayout.setOnClickListener(null);
                _relativeLayout.removeView(_spinner);
                _spinner = null;
            }
        });
    }

    /**
     * Closes the current popup without reopening it; does nothing when no popup is alive.
     */
    public static void close() {
        if (instance != null) {
            instance.closePopup();
            instance = null;
        }
    }

    public void closePopup() {
        // Cleared before finish, so the onDestroy that follows does not reopen the popup.
        _reopenRequired = false;
        cancelTimer();
        finish();
    }

    /**
     * The callback given to open takes precedence. Without one, the event goes out as a
     * DATA_ACTION broadcast with the text in "data", which OneRewardPopupBroadcastReceiver reads.
     */
    void onDataFromPopup(String data) {
        Log.d(TAG, "onDataFromPopup: " + data);

        if (_onDataFromPopup != null) {
            _onDataFromPopup.pass(data);
        } else {
            Intent intent = new Intent(DATA_ACTION);
            intent.putExtra("data", data);
            sendBroadcast(intent);
        }
    }

    private class JSCustomWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(final WebView view, final String url) {
            // Each time a page finishes loading, this calls the page's checkIfComplete function
            // with 2.
            view.loadUrl("javascript:checkIfComplete(2)");
        }

        /**
         * Always returns true, so the WebView never follows a link by itself. CDN URLs are loaded
         * here explicitly; others go to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, url);

            try {
                if (!doCustomActionForUrl(url)) {
                    view.loadUrl(url);
                }
            } catch (Exception e) {
                Log.d(TAG, "Error shouldOverrideUrlLoading: url=" + url);
            }

            return true;
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // Also catches a non-CDN page that starts loading without passing through
            // shouldOverrideUrlLoading, and hands it to another app instead.
            try {
                if (!doCustomActionForUrl(url)) {
                    super.onPageStarted(view, url, favicon);
                }
            } catch (Exception e) {
                Log.d(TAG, "Error onPageStarted: url=" + url);
            }
        }

        /**
         * Returns false for CDN URLs, which should load in the view, and true once the URL has
         * been handed to another app. mailto links go to ACTION_SENDTO and everything else to
         * ACTION_VIEW. If starting the Activity throws, the callers' catch logs it.
         */
        private boolean doCustomActionForUrl(String url) {
            if (isCdnUrl(url)) {
                return false;
            }

            if (url.startsWith("mailto:")) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                OneRewardPopup.this.startActivity(emailIntent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                OneRewardPopup.this.startActivity(intent);
            }

            return true;
        }

        /**
         * Case-insensitive prefix test that also checks for a path boundary. For a cdnUrl ending
         * in "/w", the URLs ".../w", ".../w/index.html" and ".../w?x" match, but ".../wx" does
         * not. A cdnUrl ending in "/" matches any URL with that prefix.
         */
        private boolean isCdnUrl(String url) {
            String cdnUrl = config.getCdnUrl();
            if (!url.regionMatches(true, 0, cdnUrl, 0, cdnUrl.length())) {
                return false;
            }
            if (url.length() == cdnUrl.length() || cdnUrl.endsWith("/")) {
                return true;
            }
            char next = url.charAt(cdnUrl.length());
            return next == '/' || next == '?' || next == '#';
        }
    }
}
