/*
 * Declares an exchange rate in one currency with an expiry, status-point and reward-credit
 * multipliers, and conversion of an amount into whole points or credits. One overload also sets an
 * overCap flag in a BoolWrapper.
 */
package com.melvaren.one.reward.models;

public interface IExchangeRateModel {
    long getExpiration();

    String getCurrency();

    IBonusMultiplierModel getStatusPoints();

    IBonusMultiplierModel getRewardCredits();

    boolean isExpired();

    int getStatusPointsForAmount(float amount);

    int getRewardCreditsForAmount(float amount);

    int getRewardCreditsForAmount(float amount, BoolWrapper overCap);

    boolean isExchangeRateExpired();
}
