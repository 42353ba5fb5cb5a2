/*
 * Declares a set of promotions with a status-boost flag, a boost factor, and point and credit
 * multipliers for the set.
 */
package com.melvaren.one.reward.models;

import java.util.List;

public interface IPromotionsModel {
    List<IPromotionModel> getPromotions();

    boolean isStatusBoostActive();

    int getStatusBoostPromotionsFactor();

    float getMultiplyStatusPointsPromotionsMultiplier();

    float getMultiplyRewardCreditsPromotionsMultiplier();
}
