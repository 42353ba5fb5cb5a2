package com.melvaren.one.reward.popup;

import android.webkit.JavascriptInterface;

/**
 * The bridge that the popup's page reaches as "APP"; each call goes on to the popup.
 */
public class JSInterface {

    private final OneRewardPopup popup;

    /**
     * Package-private, so only classes in the popup package can create the bridge.
     */
    JSInterface(OneRewardPopup popup) {
        this.popup = popup;
    }

    /**
     * WebView calls bridge methods on its own thread, not the main thread, so popup methods must
     * allow for that.
     */
    @JavascriptInterface
    public void onDataFromPopup(String data) {
        popup.onDataFromPopup(data);
    }

    @JavascriptInterface
    public void setWebViewAsVisible() {
        popup.setWebViewAsVisible();
    }

    @JavascriptInterface
    public void cancelTimer() {
        popup.cancelTimer();
    }

    @JavascriptInterface
    public void closePopup() {
        popup.closePopup();
    }
}
