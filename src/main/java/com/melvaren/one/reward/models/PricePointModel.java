/*
 * One price band with lower and upper bounds and a base rate, all read as floats; membership is
 * tested in whole cents.
 */
package com.melvaren.one.reward.models;

import org.json.JSONException;
import org.json.JSONObject;

class PricePointModel extends BaseResponseModel implements IPricePointModel {

    private final float lowerBound;
    private final float upperBound;
    private final float baseRate;

    PricePointModel(JSONObject pricePointObject) throws JSONException {
        super(pricePointObject);

        this.lowerBound = getFloatValue(pricePointObject, "lowerBound");
        this.upperBound = getFloatValue(pricePointObject, "upperBound");
        this.baseRate = getFloatValue(pricePointObject, "baseRate");
    }

    @Override
    public float getLowerBound() {
        return lowerBound;
    }

    @Override
    public float getUpperBound() {
        return upperBound;
    }

    @Override
    public float getBaseRate() {
        return baseRate;
    }

    /**
     * Converts the price and both bounds to integer cents, adding 0.1 before truncation to absorb
     * float error; both bounds are inclusive. Example: price 4.99 becomes 499, which lies inside
     * bounds 0.99 to 4.99 (99 to 499).
     */
    @Override
    public boolean isPriceInBound(float price) {
        int priceI = (int) (price * 100 + 0.1f);

        return priceI >= (int) (100 * lowerBound + 0.1f) && priceI <= (int) (100 * upperBound + 0.1f);
    }
}
