/*
 * Reads the status points granted per level-up from an optional appRewards object. The value
 * defaults to zero when the object, its levelUp child or the statusPoints field is absent.
 */
package com.melvaren.one.reward.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the no-argument base constructor, so a null JSON object is accepted instead of rejected.
 */
class AppRewardsModel extends BaseResponseModel implements IAppRewardsModel {
    private final long statusPointsPerLevelUp;

    AppRewardsModel(JSONObject appRewardsObject) throws JSONException {
        long tmpStatusPointsPerLevelUp = 0;
        if (appRewardsObject != null) {
            JSONObject levelUpObject = appRewardsObject.optJSONObject("levelUp");
            if (levelUpObject != null) {
                tmpStatusPointsPerLevelUp = levelUpObject.optLong("statusPoints", 0);
            }
        }
        statusPointsPerLevelUp = tmpStatusPointsPerLevelUp;
    }

    @Override
    public long getStatusPointsPerLevelUp() {
        return statusPointsPerLevelUp;
    }

    /**
     * Returns the same value as getStatusPointsPerLevelUp under a second interface name.
     */
    @Override
    public long getLevelUpStatusPoints() {
        return getStatusPointsPerLevelUp();
    }
}
