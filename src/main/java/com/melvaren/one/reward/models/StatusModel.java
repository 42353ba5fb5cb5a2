/*
 * Turns one status JSON object into fixed values for the IStatusModel interface. The constructor
 * reads everything once, so the getters only return stored fields and never touch JSON again.
 * modelService is consulted only to pick the field name for current-year points.
 */
package com.melvaren.one.reward.models;

import org.json.JSONException;
import org.json.JSONObject;

class StatusModel extends BaseResponseModel implements IStatusModel {

    private final int statusId;
    private final long statusPoints;
    private final long statusPointsInCurrentYear;
    private final long statusPointsUntilStatusUp;
    private final long statusExpiration;
    private final long statusPointsExpiration;
    private final long lastStatusChangeTime;
    private final int statusIdPostExpiration;
    private final boolean trEnabled;
    private final String trAccountId;
    private final String trNumber;

    /**
     * The getInt and getLong reads throw JSONException when a key is missing or not numeric, so no
     * half-filled model is built. Only the three tr fields are optional.
     */
    StatusModel(JSONObject jsonObj, OneRewardModelService modelService) throws JSONException {
        super(jsonObj);
        statusId =                      jsonObj.getInt("statusId");
        statusPoints =                  jsonObj.getLong("statusPoints");
        // the obsolete API names this field differently
        statusPointsInCurrentYear =     jsonObj.getLong(modelService.isObsoleteApi() ? "statusPointsCurrent" : "statusPointsCurrentYear");
        statusPointsUntilStatusUp =     jsonObj.getLong("statusPointsUntilStatusUp");
        statusExpiration =              jsonObj.getLong("statusExpiration");
        statusPointsExpiration =        jsonObj.getLong("statusPointsExpiration");
        lastStatusChangeTime =          jsonObj.getLong("lastStatusChangeTime");
        statusIdPostExpiration =        jsonObj.getInt("statusIdPostExpiration");
        // An absent key defaults to 0, so only the exact value 1 gives true; 0, 2 or no key all
        // give false.
        trEnabled     =                 jsonObj.optInt("trEnabled", 0) == 1;
        // A missing account id or number becomes an empty string rather than null, which
        // isTotalRewardsAccountAttached relies on.
        trAccountId =                   jsonObj.optString("trAccountId", "");
        trNumber =                      jsonObj.optString("trNumber", "");
    }

    public int getStatusId() {
        return statusId;
    }

    public long getStatusPoints() {
        return statusPoints;
    }

    public long getStatusPointsInCurrentYear() {
        return statusPointsInCurrentYear;
    }

    public long getStatusPointsUntilStatusUp() {
        return statusPointsUntilStatusUp;
    }

    public long getStatusExpiration() {
        return statusExpiration;
    }

    public long getStatusPointsExpiration() {
        return statusPointsExpiration;
    }

    public long getLastStatusChangeTime() {
        return lastStatusChangeTime;
    }

    public int getStatusIdPostExpiration() {
        return statusIdPostExpiration;
    }

    @Override
    public boolean isTrEnabled() {
        return trEnabled;
    }

    @Override
    public boolean getTrEnabled() {
        return isTrEnabled();
    }

    @Override
    public String getTrAccountId() {
        return trAccountId;
    }

    @Override
    public String getTrNumber() {
        return trNumber;
    }

    /**
     * True only for a non-empty id; with the "" default, a status without trAccountId reports no
     * attached account.
     */
    public boolean isTotalRewardsAccountAttached() {
        return trAccountId != null && !"".equals(trAccountId);
    }
}
