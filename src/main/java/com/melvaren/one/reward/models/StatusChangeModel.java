/*
 * Records a status change: the previous status id and a nested transaction event. Both are
 * required, so a missing field throws JSONException.
 */
package com.melvaren.one.reward.models;

import org.json.JSONException;
import org.json.JSONObject;

class StatusChangeModel extends BaseResponseModel implements IStatusChangeModel {

    private int previousStatusId;
    private ITransactionEventModel event;

    StatusChangeModel(JSONObject statusChangeModelObject) throws JSONException {
        super(statusChangeModelObject);

        this.previousStatusId = statusChangeModelObject.getInt("previousStatusId");
        this.event = new TransactionEventModel(statusChangeModelObject.getJSONObject("event"));
    }

    @Override
    public int getPreviousStatusId() {
        return previousStatusId;
    }

    @Override
    public ITransactionEventModel getEvent() {
        return event;
    }
}
