/*
 * Declares a bonus multiplier, its price-banded rates, and base-rate or value lookups by price.
 */
package com.melvaren.one.reward.models;

import java.util.ArrayList;

public interface IBonusMultiplierModel {
    float getBonusMultiplier();

    ArrayList<IPricePointModel> getRates();

    /**
     * Boxed Float, so the lookup can return null.
     */
    Float getBaseRateForPrice(float price);

    int getValueForPrice(float price);
}
