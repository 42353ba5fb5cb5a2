/*
 * Parses an exchange rate with an expiration time, a currency and two bonus-multiplier tables, one
 * for status points and one for reward credits. Expiry is judged against the shared model
 * service's estimate of server time. Reward-credit values are limited by the cap in that service's
 * config.
 */
package com.melvaren.one.reward.models;

import org.json.JSONException;
import org.json.JSONObject;

class ExchangeRateModel extends BaseResponseModel implements IExchangeRateModel {

    private final long expiration;
    private final String currency;
    private final IBonusMultiplierModel statusPoints;
    private final IBonusMultiplierModel rewardCredits;

    private final IOneRewardModelService oneRewardModel;

    /**
     * The service is required because expiry checks and credit capping depend on it. Every field
     * read here is mandatory, and a missing one throws JSONException.
     */
    ExchangeRateModel(JSONObject exchangeRateObject, IOneRewardModelService oneRewardModel) throws JSONException {
        super(exchangeRateObject);

        if (oneRewardModel == null) {
            throw new JSONException("oneRewardModel must be not null");
        }
        this.oneRewardModel = oneRewardModel;
        expiration = exchangeRateObject.getLong("expiration");
        currency = getMandatoryString(exchangeRateObject, "currency");
        statusPoints = new BonusMultiplierModel(exchangeRateObject.getJSONObject("statusPoints"), oneRewardModel);
        rewardCredits = new BonusMultiplierModel(exchangeRateObject.getJSONObject("rewardCredits"), oneRewardModel);
    }

    @Override
    public long getExpiration() {
        return expiration;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public IBonusMultiplierModel getStatusPoints() {
        return statusPoints;
    }

    @Override
    public IBonusMultiplierModel getRewardCredits() {
        return rewardCredits;
    }

    /**
     * A rate is expired once estimated server time reaches the expiration; equality already counts
     * as expired.
     */
    @Override
    public boolean isExpired() {
        return oneRewardModel.getCurrentTimestampOnServer() >= expiration;
    }

    @Override
    public int getStatusPointsForAmount(float amount) {
        return statusPoints.getValueForPrice(amount);
    }

    /**
     * Example: a computed 1200 credits with a configured cap of 1000 returns 1000.
     */
    @Override
    public int getRewardCreditsForAmount(float amount) {
        int value = rewardCredits.getValueForPrice(amount);
        int cap = oneRewardModel.getConfig().getRewardCreditsCap();
        if (value > cap) {
            return cap;
        }
        return value;
    }

    /**
     * Works like the single-argument overload, but also reports through overCap whether the cap
     * was applied. overCap is reset to false first, so a reused wrapper never keeps a stale true;
     * it must be non-null.
     */
    @Override
    public int getRewardCreditsForAmount(float amount, BoolWrapper overCap) {
        int value = rewardCredits.getValueForPrice(amount);
        overCap.value = false;
        int cap = oneRewardModel.getConfig().getRewardCreditsCap();
        if (value > cap) {
            overCap.value = true;
            value = cap;
        }
        return value;
    }

    @Override
    public boolean isExchangeRateExpired() {
        return isExpired();
    }
}
