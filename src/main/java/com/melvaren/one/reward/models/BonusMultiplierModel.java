/*
 * Holds one bonus multiplier and an ordered list of price-point rates parsed from JSON. It
 * converts a price into a point value by finding the applicable base rate and scaling it by the
 * price and by the multiplier plus one.
 */
package com.melvaren.one.reward.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BonusMultiplierModel extends BaseResponseModel implements IBonusMultiplierModel {

    private final float bonusMultiplier;
    private final ArrayList<IPricePointModel> rates;

    /**
     * Throws JSONException if bonusMultiplier or rates is missing or any rate entry fails to
     * parse. Rates keep their array order, which decides the lookup below.
     */
    BonusMultiplierModel(JSONObject bonusMultiplierObject, IOneRewardModelService modelService) throws JSONException {
        super(bonusMultiplierObject);

        bonusMultiplier = (float) bonusMultiplierObject.getDouble("bonusMultiplier");
        JSONArray ratesArray = bonusMultiplierObject.getJSONArray("rates");
        final int ratesCount = ratesArray.length();
        ArrayList<IPricePointModel> tmpRates = new ArrayList<IPricePointModel>();
        for (int i = 0; i < ratesCount; ++i) {
            tmpRates.add(new PricePointModel(ratesArray.getJSONObject(i)));
        }
        rates = tmpRates;
    }

    @Override
    public float getBonusMultiplier() {
        return bonusMultiplier;
    }

    /**
     * Returns a copy, so callers cannot change the stored list.
     */
    @Override
    public ArrayList<IPricePointModel> getRates() {
        return new ArrayList<IPricePointModel>(rates);
    }

    /**
     * Returns the base rate of the first point whose bounds contain the price. If none match, the
     * last point's rate is the fallback, so null comes back only when the list is empty.
     */
    @Override
    public Float getBaseRateForPrice(float price) {
        int ratesCount = rates.size();
        for (int i = 0; i < ratesCount; i++) {
            IPricePointModel pricePoint = rates.get(i);
            if (pricePoint.isPriceInBound(price) || i == ratesCount - 1) {
                return pricePoint.getBaseRate();
            }
        }

        return null;
    }

    /**
     * Example: base rate 10, price 4.99 and multiplier 0.5 give round(10 * 4.99 * 1.5) =
     * round(74.85) = 75. An empty rate list yields 0.
     */
    @Override
    public int getValueForPrice(float price) {
        Float baseRate = getBaseRateForPrice(price);
        if (baseRate == null) {
            return 0;
        }

        float baseRateF = baseRate.floatValue();

        return Math.round(baseRateF * price * (bonusMultiplier + 1));
    }

}
