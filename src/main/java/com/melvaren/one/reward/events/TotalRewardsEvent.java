/*
 * Names the received and error event types for a total-rewards reply and narrows getData to the
 * response model, so listeners need no cast. If any other kind of payload was stored, getData
 * throws ClassCastException when it is read.
 */
package com.melvaren.one.reward.events;

import com.melvaren.events.Event;
import com.melvaren.one.reward.models.TotalRewardsResponseModel;

/**
 * Event whose payload is read back as the total-rewards response.
 */
public class TotalRewardsEvent extends Event {

    public static final String RECEIVED = "TotalRewardsEvent.received";
    public static final String ERROR = "TotalRewardsEvent.error";

    public TotalRewardsEvent(String type, Object data) {
        super(type, data);
    }

    public TotalRewardsEvent(String type, Object data, int errorCode) {
        super(type, data, errorCode);
    }

    @Override
    public TotalRewardsResponseModel getData() {
        return (TotalRewardsResponseModel) _data;
    }
}
