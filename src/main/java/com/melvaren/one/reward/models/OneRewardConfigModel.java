/*
 * Parses the configuration block of a reward response: several strings, a retry count and backoff,
 * new-user status points, the reward-credits cap and a list of status brackets. Every field is
 * mandatory, so a missing or mistyped field makes the constructor throw JSONException and a built
 * instance is complete. ExchangeRateModel reads the cap here through the model service to limit
 * reward credits.
 */
package com.melvaren.one.reward.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OneRewardConfigModel extends BaseResponseModel implements IOneRewardConfigModel {

    private String trVersion;
    private String cdnWebsiteUrl;
    private int statusChangeRetryCount;
    private int retryBackoff;
    private String trUrl;
    private String trApiKey;
    private int newUserStatusPoints;
    private List<IStatusBracketModel> statuses;
    private int rewardCreditsCap;

    /**
     * Fields are read in this order, and the first one that fails aborts construction.
     */
    OneRewardConfigModel(JSONObject oneRewardConfigObject) throws JSONException {
        super(oneRewardConfigObject);

        this.trVersion = getMandatoryString(oneRewardConfigObject, "trVersion");
        this.cdnWebsiteUrl = getMandatoryString(oneRewardConfigObject, "cdnWebsiteUrl");
        // Read with getInt, so a value that is not numeric throws instead of defaulting.
        this.statusChangeRetryCount = oneRewardConfigObject.getInt("statusChangeRetryCount");
        this.retryBackoff = oneRewardConfigObject.getInt("retryBackoff");
        this.trUrl = getMandatoryString(oneRewardConfigObject, "trUrl");
        this.trApiKey = getMandatoryString(oneRewardConfigObject, "trApiKey");
        this.newUserStatusPoints = oneRewardConfigObject.getInt("newUserStatusPoints");
        // Bracket order follows the JSON array; nothing is sorted.
        this.statuses = extractStatuses(oneRewardConfigObject.getJSONArray("statuses"));
        this.rewardCreditsCap = oneRewardConfigObject.getInt("rewardCreditsCap");
    }

    @Override
    public String getTrVersion() {
        return trVersion;
    }

    @Override
    public String getCdnWebsiteUrl() {
        return cdnWebsiteUrl;
    }

    @Override
    public int getStatusChangeRetryCount() {
        return statusChangeRetryCount;
    }

    @Override
    public int getRetryBackoff() {
        return retryBackoff;
    }

    @Override
    public String getTrUrl() {
        return trUrl;
    }

    @Override
    public String getTrApiKey() {
        return trApiKey;
    }

    @Override
    public int getNewUserStatusPoints() {
        return newUserStatusPoints;
    }

    /**
     * Returns the stored list itself, so changes made by a caller are visible here.
     */
    @Override
    public List<IStatusBracketModel> getStatuses() {
        return statuses;
    }

    @Override
    public int getRewardCreditsCap() {
        return rewardCreditsCap;
    }

    //--------------------------------------------------------------------------
    //
    //  Private Methods
    //
    //--------------------------------------------------------------------------

    private List<IStatusBracketModel> extractStatuses(JSONArray statusesObject) throws JSONException {
        // Builds one StatusBracketModel per array entry, in order. A bad entry throws
        // JSONException and aborts the whole config parse, and an empty array yields an empty
        // list.
        if (statusesObject == null) {
            throw new JSONException("statuses can't be null");
        }

        List<IStatusBracketModel> result = new ArrayList<IStatusBracketModel>();
        int statusesCount = statusesObject.length();
        for (int i = 0; i < statusesCount; i++) {
            JSONObject statusObject = statusesObject.getJSONObject(i);
            IStatusBracketModel status = new StatusBracketModel(statusObject);
            result.add(status);
        }

        return result;
    }
}
