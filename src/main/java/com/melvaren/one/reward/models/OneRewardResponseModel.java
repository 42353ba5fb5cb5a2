/*
 * Top-level parse of a reward response. The constructor reads version, message and timing fields
 * and builds the config. It then creates one OneRewardModelService seeded with the obsolete-API
 * flag, the config and the clock offset. It passes that service to the status, promotions and
 * exchange-rate models, so they share one view of time and settings. The raw text is kept
 * alongside the parsed values.
 */
package com.melvaren.one.reward.models;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneRewardResponseModel extends BaseResponseModel implements IOneRewardResponseModel {
    private final String rawData;

    private final String apiVersion;
    private final boolean isObsoleteApi;
    private final boolean isMessagesEnabled;
    private final int unreadMessageCount;
    private final long timestamp;
    private final long expiration;
    private final IOneRewardConfigModel config;
    private final IStatusChangeModel statusChangeEvent;
    private final IStatusModel status;
    private final IPromotionsModel promotionsModel;
    private final IExchangeRateModel exchangeRate;
    private final IAppRewardsModel appRewards;

    /**
     * Throws JSONException when timestamp, expiration, config, status or exchangeRate is missing
     * or fails to parse; promotions and appRewards may be absent.
     */
    public OneRewardResponseModel(JSONObject responseObject, String rawData) throws JSONException {
        if (responseObject == null) {
            throw new JSONException("responseObject must be not null");
        }
        this.rawData = rawData;

        // A missing version defaults to 1.0, which counts as the obsolete API; only 1.0 and 1.1
        // are treated as obsolete.
        apiVersion = responseObject.optString("oneApiVersion", "1.0");
        isObsoleteApi = "1.0".equals(apiVersion) || "1.1".equals(apiVersion);

        JSONObject messageObject = responseObject.optJSONObject("message");
        if (messageObject != null) {
            // isEnabled is accepted either as the number 1 or as boolean true.
            isMessagesEnabled = messageObject.optInt("isEnabled", 0) == 1 ||
                    messageObject.optBoolean("isEnabled", false);

            int unreadCount = messageObject.optInt("unreadMessageCount");
            // Negative or missing counts become 0.
            unreadMessageCount = (unreadCount > 0) ? unreadCount : 0;
        } else {
            isMessagesEnabled = false;
            unreadMessageCount = 0;
        }

        timestamp = responseObject.getLong("timestamp");

        expiration = responseObject.getLong("expiration");

        config = new OneRewardConfigModel(responseObject.getJSONObject("config"));

        // The service must be seeded before the nested models below are built, because they read
        // its flag, config and offset, some of them during construction.
        OneRewardModelService modelService = new OneRewardModelService();
        modelService.setIsObsoleteApi(isObsoleteApi);
        modelService.setConfig(config);
        // The offset is device time minus server timestamp; for example, a device time of 1000 and
        // a server time of 970 give 30.
        modelService.setClientServerTimeDifference(modelService.getCurrentTime() - timestamp);

        // statusChangeEvent is optional; when it is absent, the getter returns null.
        if (responseObject.has("statusChangeEvent")) {
            statusChangeEvent = new StatusChangeModel(responseObject.getJSONObject("statusChangeEvent"));
        } else {
            statusChangeEvent = null;
        }

        status = new StatusModel(responseObject.getJSONObject("status"), modelService);
        promotionsModel = new PromotionsModel(responseObject.optJSONArray("promotions"), modelService);
        exchangeRate = new ExchangeRateModel(responseObject.getJSONObject("exchangeRate"), modelService);
        appRewards = new AppRewardsModel(responseObject.optJSONObject("appRewards"));
    }

    @Override
    public String getRawData() {
        return rawData;
    }

    @Override
    public String getApiVersion() {
        return apiVersion;
    }

    @Override
    public boolean isObsoleteApi() {
        return isObsoleteApi;
    }

    @Override
    public boolean isMessagesEnabled() {
        return isMessagesEnabled;
    }

    @Override
    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public long getExpiration() {
        return expiration;
    }

    @Override
    public IOneRewardConfigModel getConfig() {
        return config;
    }

    @Override
    public IStatusChangeModel getStatusChangeEvent() {
        return statusChangeEvent;
    }

    @Override
    public IStatusModel getStatus() {
        return status;
    }

    @Override
    public List<IPromotionModel> getPromotions() {
        return getPromotionsModel().getPromotions();
    }

    @Override
    public IPromotionsModel getPromotionsModel() {
        return promotionsModel;
    }

    @Override
    public IExchangeRateModel getExchangeRate() {
        return exchangeRate;
    }

    @Override
    public IAppRewardsModel getAppRewards() {
        return appRewards;
    }
}
