/*
 * Declares a parsed reward-server reply: the raw text, API version and obsolescence, message
 * settings, timestamp and expiry, plus the config, status, status change, promotions, exchange
 * rate and app rewards it carries.
 */
package com.melvaren.one.reward.models;

import java.util.List;

public interface IOneRewardResponseModel {
    String getRawData();

    String getApiVersion();

    boolean isObsoleteApi();

    boolean isMessagesEnabled();

    int getUnreadMessageCount();

    long getTimestamp();

    long getExpiration();

    IOneRewardConfigModel getConfig();

    IStatusChangeModel getStatusChangeEvent();

    IStatusModel getStatus();

    List<IPromotionModel> getPromotions();

    IPromotionsModel getPromotionsModel();

    IExchangeRateModel getExchangeRate();

    IAppRewardsModel getAppRewards();
}
