/*
 * One status level from the config: its id, its label and the minimum points it requires. Each
 * field is mandatory, so a missing one throws JSONException from the constructor.
 */
package com.melvaren.one.reward.models;

import org.json.JSONException;
import org.json.JSONObject;

class StatusBracketModel extends BaseResponseModel implements IStatusBracketModel {

    private int statusId;
    private String statusLabel;
    private long minPoints;

    StatusBracketModel(JSONObject statusBracketObject) throws JSONException {
        super(statusBracketObject);

        this.statusId = statusBracketObject.getInt("statusId");
        this.statusLabel = getMandatoryString(statusBracketObject, "statusLabel");
        this.minPoints = statusBracketObject.getLong("minPoints");
    }

    @Override
    public int getStatusId() {
        return statusId;
    }

    @Override
    public String getStatusLabel() {
        return statusLabel;
    }

    @Override
    public long getMinPoints() {
        return minPoints;
    }
}
