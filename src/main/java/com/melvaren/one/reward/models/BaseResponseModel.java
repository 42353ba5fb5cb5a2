/*
 * Shared base for the response models. The JSON constructor rejects a null object, and the helpers
 * read a required string or a float that must fit the float range, throwing JSONException
 * otherwise.
 */
package com.melvaren.one.reward.models;

import org.json.JSONException;
import org.json.JSONObject;

class BaseResponseModel {
    BaseResponseModel(JSONObject responseObject) throws JSONException {
        if (responseObject == null) {
            throw new JSONException("Passed responseObject must be not null.");
        }
    }

    /**
     * Lets subclasses that accept missing input skip the null check.
     */
    BaseResponseModel() {}

    protected String getMandatoryString(JSONObject responseObject, String key) throws JSONException {
        String result = responseObject.getString(key);
        if (result == null) {
            throw new JSONException("Response object not contains string value " + key + ".");
        }
        return result;
    }

    /**
     * Reads as double first, so a value above Float.MAX_VALUE is rejected instead of being cast to
     * infinity.
     */
    protected float getFloatValue(JSONObject responseObject, String key) throws JSONException {
        double rawValue = responseObject.getDouble(key);
        if (rawValue > Float.MAX_VALUE) {
            throw new JSONException("Value in " + key + " is exceed Float.MAX_VALUE.");
        }

        return (float) rawValue;
    }
}
