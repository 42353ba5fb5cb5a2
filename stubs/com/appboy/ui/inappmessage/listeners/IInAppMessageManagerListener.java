/*
 * Stand-in for the Appboy SDK, which no registry here serves: only the type that the managed-runtime peers use.
 */
package com.appboy.ui.inappmessage.listeners;

import com.appboy.models.IInAppMessage;
import com.appboy.models.MessageButton;
import com.appboy.ui.inappmessage.InAppMessageCloser;
import com.appboy.ui.inappmessage.InAppMessageOperation;

public interface IInAppMessageManagerListener {
    InAppMessageOperation beforeInAppMessageDisplayed(IInAppMessage message);

    boolean onInAppMessageButtonClicked(MessageButton button, InAppMessageCloser closer);

    boolean onInAppMessageClicked(IInAppMessage message, InAppMessageCloser closer);

    void onInAppMessageDismissed(IInAppMessage message);

    boolean onInAppMessageReceived(IInAppMessage message);
}
