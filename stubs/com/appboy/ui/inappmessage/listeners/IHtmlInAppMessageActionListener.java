/*
 * Stand-in for the Appboy SDK, which no registry here serves: only the type that the managed-runtime peers use.
 */
package com.appboy.ui.inappmessage.listeners;

import android.os.Bundle;

import com.appboy.models.IInAppMessage;

public interface IHtmlInAppMessageActionListener {
    void onCloseClicked(IInAppMessage message, String url, Bundle queryBundle);

    boolean onCustomEventFired(IInAppMessage message, String url, Bundle queryBundle);

    boolean onNewsfeedClicked(IInAppMessage message, String url, Bundle queryBundle);

    boolean onOtherUrlAction(IInAppMessage message, String url, Bundle queryBundle);
}
