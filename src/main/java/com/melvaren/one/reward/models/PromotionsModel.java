/*
 * Builds the promotion list from an optional JSON array and aggregates the active promotions.
 * STATUS_BOOST entries give a boost flag and a summed boost factor, and SP_MULTIPLIER and
 * RC_MULTIPLIER entries give combined multipliers. An entry that fails to parse is logged and
 * dropped instead of failing the whole response.
 */
package com.melvaren.one.reward.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class PromotionsModel extends BaseResponseModel implements IPromotionsModel {

    private final List<IPromotionModel> promotions;
    private final IOneRewardModelService modelService;

    /**
     * A null array gives an empty list. A null service throws IllegalArgumentException before
     * anything is parsed.
     */
    PromotionsModel(JSONArray promotionsObject, IOneRewardModelService modelService) {
        if (modelService == null) {
            throw new IllegalArgumentException("modelService must be not null.");
        }
        this.modelService = modelService;

        int promotionCount = promotionsObject != null ? promotionsObject.length() : 0;
        List<IPromotionModel> tmpPromotions = new ArrayList<IPromotionModel>();
        for (int i = 0; i < promotionCount; i++) {
            PromotionModel model = null;
            try {
                model = new PromotionModel(promotionsObject.getJSONObject(i), modelService);
            } catch (JSONException exception) {
                // The message numbers promotions from 1.
                String message = "Can't parse promotion #" + (i + 1) + "." + exception.getMessage();
                modelService.log(message, "PromotionsModel");
            }

            if (model != null) {
                tmpPromotions.add(model);
            }
        }

        promotions = tmpPromotions;
    }

    @Override
    public List<IPromotionModel> getPromotions() {
        return promotions;
    }

    /**
     * True as soon as any STATUS_BOOST promotion is active now.
     */
    @Override
    public boolean isStatusBoostActive() {
        for (IPromotionModel promotion : getPromotions()) {
            if ("STATUS_BOOST".equals(promotion.getType()) && promotion.isActive()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sums the factors of active boosts, giving 0 when none is active.
     */
    @Override
    public int getStatusBoostPromotionsFactor() {
        int factor = 0;
        for (IPromotionModel promotion : getPromotions()) {
            if ("STATUS_BOOST".equals(promotion.getType()) && promotion.isActive()) {
                factor += promotion.getStatusBoostFactor();
            }
        }

        return factor;
    }

    /**
     * Combines active status-point multipliers. On the obsolete API it adds each excess over 1, so
     * 2.0 and 3.0 give 1 + 1 + 2 = 4.0; otherwise it multiplies them, giving 6.0. With no active
     * promotion the result is 1.0.
     */
    @Override
    public float getMultiplyStatusPointsPromotionsMultiplier() {
        float multiplier = 1.0f;

        final boolean isObsoleteApi = modelService.isObsoleteApi();

        for (IPromotionModel promotion : getPromotions()) {
            if ("SP_MULTIPLIER".equals(promotion.getType()) && promotion.isActive()) {
                if (isObsoleteApi) {
                    final float factor = promotion.getStatusPointsMultiplier() - 1.0f;
                    multiplier += factor;
                } else {
                    multiplier *= promotion.getStatusPointsMultiplier();
                }
            }
        }

        return multiplier;
    }

    /**
     * Uses the same combining rules as the status-point version, but for reward credits.
     */
    @Override
    public float getMultiplyRewardCreditsPromotionsMultiplier() {
        float multiplier = 1.0f;

        final boolean isObsoleteApi = modelService.isObsoleteApi();

        for (IPromotionModel promotion : getPromotions()) {
            if ("RC_MULTIPLIER".equals(promotion.getType()) && promotion.isActive()) {
                if (isObsoleteApi) {
                    final float factor = promotion.getRewardCreditsMultiplier() - 1.0f;
                    multiplier += factor;
                } else {
                    multiplier *= promotion.getRewardCreditsMultiplier();
                }
            }
        }

        return multiplier;
    }
}
