/*
 * Event for popup notifications, with string type constants for data-received, timeout, complete,
 * close and widget-data-update events; its payload is read back as a String.
 */
package com.melvaren.one.reward.events;

import com.melvaren.events.Event;

public class OneRewardPopupEvent extends Event {

    public static final String DATA_RECEIVED = "OneRewardPopupEvent.dataReceived";
    public static final String TIMEOUT = "OneRewardPopupEvent.timeout";
    public static final String COMPLETE = "OneRewardPopupEvent.complete";
    public static final String CLOSE = "OneRewardPopupEvent.close";
    public static final String UPDATE_WIDGET_DATA = "OneRewardPopupEvent.updateWidgetData";

    public OneRewardPopupEvent(String type, Object data) {
        super(type, data);
    }

    public OneRewardPopupEvent(String type, Object data, int errorCode) {
        super(type, data, errorCode);
    }

    /**
     * The cast throws ClassCastException for any non-null payload that is not a String; null
     * passes through.
     */
    @Override
    public String getData() {
        return (String) _data;
    }
}
