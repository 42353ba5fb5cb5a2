/*
 * Parses one promotion and normalises it. The legacy DOUBLE_SP type is renamed SP_MULTIPLIER, and
 * only the field that matches the type is read; the other fields take neutral values. Multipliers
 * come from differently named fields depending on whether the shared service reports an obsolete
 * API. Activity and remaining time are computed against the service's clocks.
 */
package com.melvaren.one.reward.models;

import org.json.JSONException;
import org.json.JSONObject;

class PromotionModel extends BaseResponseModel implements IPromotionModel {

    private final IOneRewardModelService oneRewardModelService;

    private final String id;
    private final String type;
    private final String name;
    private final String description;
    private final int statusBoostFactor;
    private final float statusPointsMultiplier;
    private final float rewardCreditsMultiplier;
    private final long startTime;
    private final long endTime;

    /**
     * The service must be set, because its obsolete-API flag decides which multiplier field is
     * read here.
     */
    PromotionModel(JSONObject promotionObject, IOneRewardModelService oneRewardModelService) throws JSONException {
        super(promotionObject);

        if (oneRewardModelService == null) {
            throw new JSONException("modelService should be not null");
        }
        this.oneRewardModelService = oneRewardModelService;

        this.id = getMandatoryString(promotionObject, "id");

        // After this rename, the rest of the constructor and every caller see only SP_MULTIPLIER.
        String type = getMandatoryString(promotionObject, "type");
        if ("DOUBLE_SP".equals(type)){
            type = "SP_MULTIPLIER";
        }
        this.type = type;

        this.name = getMandatoryString(promotionObject, "name");

        this.description = getMandatoryString(promotionObject, "description");

        // Only STATUS_BOOST promotions require statusBoostFactor; other types get 0.
        if ("STATUS_BOOST".equals(this.type)) {
            this.statusBoostFactor = promotionObject.getInt("statusBoostFactor");
        } else {
            this.statusBoostFactor = 0;
        }

        if ("SP_MULTIPLIER".equals(this.type)) {
            this.statusPointsMultiplier = getPromotionMultiplier(promotionObject, "statusPoints", oneRewardModelService.isObsoleteApi());
        } else {
            // 1.0 is the neutral value when multipliers are combined.
            this.statusPointsMultiplier = 1.0f;
        }

        if ("RC_MULTIPLIER".equals(this.type)) {
            this.rewardCreditsMultiplier = getPromotionMultiplier(promotionObject, "rewardCredits",
                    oneRewardModelService.isObsoleteApi());
        } else {
            this.rewardCreditsMultiplier = 1.0f;
        }

        this.startTime = promotionObject.getLong("startTime");
        this.endTime = promotionObject.getLong("endTime");
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getStatusBoostFactor() {
        return statusBoostFactor;
    }

    @Override
    public float getStatusPointsMultiplier() {
        return statusPointsMultiplier;
    }

    @Override
    public float getRewardCreditsMultiplier() {
        return rewardCreditsMultiplier;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    /**
     * A promotion is active from startTime inclusive to endTime exclusive, compared with the
     * device clock.
     */
    @Override
    public boolean isActive() {
        long currentTimestamp = oneRewardModelService.getCurrentTime();
        return startTime <= currentTimestamp && currentTimestamp < endTime;
    }

    /**
     * Seconds left, measured against estimated server time; the value turns negative once the
     * promotion has ended.
     */
    @Override
    public long getTimeTillFinish() {
        return getEndTime() - oneRewardModelService.getCurrentTimestampOnServer();
    }

    /**
     * On the obsolete API, reads category + "Factor" and adds 1, so a factor of 1 becomes
     * multiplier 2. Otherwise reads category + "Multiplier" unchanged. Either way, the stored
     * value is a multiplier.
     */
    private float getPromotionMultiplier(final JSONObject promotionObject, final String category, final boolean isObsoleteApi) throws JSONException {
        final String fieldName = isObsoleteApi ? "Factor" : "Multiplier";
        float rawMultiplier = (float) promotionObject.getDouble(category + fieldName);
        return isObsoleteApi ? rawMultiplier + 1.0f : rawMultiplier;
    }
}
