/*
 * Checks the reward rules that models built from widgetData.json apply: which price bracket gives
 * which status-point base rate, where reward credits stop growing, and how promotion multipliers
 * combine. Each test reads the fixture through Wait.json, may edit the JSON, and builds a fresh
 * OneRewardResponseModel through model(), which stamps the current time first. The promotions test
 * reuses one JSONObject, so its second model sees the first edits as well as the later ones.
 */
package com.melvaren.one.reward.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class RewardRulesTest {

    /**
     * Adds a timestamp in epoch seconds, as RewardsBackend does to the widget data it serves, and
     * hands the model both the object and its text; the caller's JSONObject is changed in place.
     */
    private static OneRewardResponseModel model(JSONObject json) throws Exception {
        json.put("timestamp", System.currentTimeMillis() / 1000);
        return new OneRewardResponseModel(json, json.toString());
    }

    @Test
    public void pricesFallIntoTheirBracketsAndTheLastCatchesTheRest() throws Exception {
        IBonusMultiplierModel points = model(Wait.json("widgetData.json")).getExchangeRate().getStatusPoints();
        // Expects 4.99 to fall in the first bracket (rate 10) and 5 in the next (rate 20); 250
        // still gets 20, so the last bracket takes every higher price.
        assertEquals(10f, points.getBaseRateForPrice(4.99f), 0);
        assertEquals(20f, points.getBaseRateForPrice(5f), 0);
        assertEquals(20f, points.getBaseRateForPrice(250f), 0);
        // The first rate includes 0 but excludes 5, so its upper bound is exclusive.
        assertTrue(points.getRates().get(0).isPriceInBound(0f));
        assertFalse(points.getRates().get(0).isPriceInBound(5f));

        JSONObject noRates = new JSONObject("{\"bonusMultiplier\":1,\"rates\":[]}");
        BonusMultiplierModel empty = new BonusMultiplierModel(noRates, new OneRewardModelService());
        // With no rates no base rate is found, giving null, and the value for a price falls back
        // to 0.
        assertNull(empty.getBaseRateForPrice(1f));
        assertEquals(0, empty.getValueForPrice(1f));
    }

    @Test
    public void rewardCreditsStopAtTheCap() throws Exception {
        IExchangeRateModel rate = model(Wait.json("widgetData.json")).getExchangeRate();
        // Both 50 and 80 give 150: past the cap a larger amount no longer raises the credits.
        assertEquals(150, rate.getRewardCreditsForAmount(50f));
        assertEquals(150, rate.getRewardCreditsForAmount(80f));
        // BoolWrapper is an out-parameter; it starts true so the test shows that the call
        // overwrites it with false when 50 is not over the cap.
        BoolWrapper overCap = new BoolWrapper();
        overCap.value = true;
        assertEquals(150, rate.getRewardCreditsForAmount(50f, overCap));
        assertFalse(overCap.value);
        // Half a unit more still gives 150 but now reports the amount as over the cap.
        assertEquals(150, rate.getRewardCreditsForAmount(50.5f, overCap));
        assertTrue(overCap.value);
    }

    /**
     * Builds one promotion's JSON text with a chosen type, multiplier field and end time; the
     * double is concatenated as Java prints it, so 3 becomes 3.0.
     */
    private static String promotion(String type, String field, double value, long end) {
        return "{\"id\":\"p\",\"type\":\"" + type + "\",\"name\":\"n\",\"description\":\"d\",\"" + field + "\":" + value
                + ",\"startTime\":0,\"endTime\":" + end + "}";
    }

    @Test
    public void promotionsMultiplyUnderTheNewApiAndAddUnderTheOld() throws Exception {
        long future = 4102444800L;
        JSONObject json = Wait.json("widgetData.json");
        // Five promotions: two running 1.5 status-point ones of different types, a 3x one that
        // ended at second 1, a running 2x reward-credit one, and a credit one with its value under
        // wrongField.
        json.put("promotions", new JSONArray("[" + promotion("SP_MULTIPLIER", "statusPointsMultiplier", 1.5, future)
                + "," + promotion("DOUBLE_SP", "statusPointsMultiplier", 1.5, future)
                + "," + promotion("SP_MULTIPLIER", "statusPointsMultiplier", 3, 1)
                + "," + promotion("RC_MULTIPLIER", "rewardCreditsMultiplier", 2, future)
                + "," + promotion("RC_MULTIPLIER", "wrongField", 2, future) + "]"));
        IPromotionsModel current = model(json).getPromotionsModel();
        // The model keeps four of the five promotions.
        assertEquals(4, current.getPromotions().size());
        // Both running status-point promotions count, DOUBLE_SP included, and multiply: 1.5 × 1.5
        // = 2.25; the ended 3x one adds nothing.
        assertEquals(2.25f, current.getMultiplyStatusPointsPromotionsMultiplier(), 0.0001f);
        // The credits multiplier comes out at 2, the value of the one promotion with
        // rewardCreditsMultiplier.
        assertEquals(2f, current.getMultiplyRewardCreditsPromotionsMultiplier(), 0.0001f);
        // None of these promotions is a status boost, so the boost is off and its factor is 0.
        assertFalse(current.isStatusBoostActive());
        assertEquals(0, current.getStatusBoostPromotionsFactor());

        // Version 1.1 selects the older rules, where promotions carry statusPointsFactor and add:
        // 1 + 0.5 + 0.5 = 2.
        json.put("oneApiVersion", "1.1");
        json.getJSONObject("status").put("statusPointsCurrent", 300);
        json.put("promotions", new JSONArray("[" + promotion("SP_MULTIPLIER", "statusPointsFactor", 0.5, future)
                + "," + promotion("SP_MULTIPLIER", "statusPointsFactor", 0.5, future) + "]"));
        IPromotionsModel obsolete = model(json).getPromotionsModel();
        assertEquals(2f, obsolete.getMultiplyStatusPointsPromotionsMultiplier(), 0.0001f);
        // With no credit promotion the credits multiplier stays at the neutral 1.
        assertEquals(1f, obsolete.getMultiplyRewardCreditsPromotionsMultiplier(), 0.0001f);
    }
}
