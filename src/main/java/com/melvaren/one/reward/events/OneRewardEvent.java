/*
 * Event carrying a parsed reward response, with string type constants for received, error and
 * status-change notifications. getData narrows the inherited payload to IOneRewardResponseModel.
 */
package com.melvaren.one.reward.events;

import com.melvaren.events.Event;
import com.melvaren.one.reward.models.IOneRewardResponseModel;

public class OneRewardEvent extends Event {

    public static final String RECEIVED = "OneRewardEvent.received";
    public static final String ERROR = "OneRewardEvent.error";
    public static final String STATUS_CHANGE = "OneRewardEvent.statusChange";

    public OneRewardEvent(String type, Object data) {
        super(type, data);
    }

    public OneRewardEvent(String type, Object data, int errorCode) {
        super(type, data, errorCode);
    }

    /**
     * The cast throws ClassCastException if the event was built with non-null data that is not an
     * IOneRewardResponseModel.
     */
    @Override
    public IOneRewardResponseModel getData() {
        return (IOneRewardResponseModel) _data;
    }
}
