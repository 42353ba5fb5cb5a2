/*
 * Declares one promotion: identity and text, a status boost factor, point and credit multipliers,
 * start and end times, an active flag, and time left.
 */
package com.melvaren.one.reward.models;

public interface IPromotionModel {
    String getId();

    String getType();

    String getName();

    String getDescription();

    int getStatusBoostFactor();

    float getStatusPointsMultiplier();

    float getRewardCreditsMultiplier();

    long getStartTime();

    long getEndTime();

    boolean isActive();

    long getTimeTillFinish();
}
