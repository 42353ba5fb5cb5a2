/*
 * Reads a Total Rewards reply: a JSON object with a "header" holding the result code and message,
 * and a "body" holding the member fields. Nothing is cached; every getter looks its value up again
 * in the wrapped object.
 */
package com.melvaren.one.reward.models;

import org.json.JSONException;
import org.json.JSONObject;

public class TotalRewardsResponseModel {
	private JSONObject _obj;
	public String rawData;
	
	/**
	 * When obj is null, _obj is left null.
	 */
	public TotalRewardsResponseModel(JSONObject obj) {
		if (obj != null){
			_obj = obj;
		}
	}

	public int getResultCode() throws JSONException {			
		return _obj.getJSONObject("header").getInt("resultCode");		
	}

	public String getResultMessage() throws JSONException {		
		return _obj.getJSONObject("header").getString("resultMessage");
	}

	public String getFirstName() throws JSONException {		
		return _obj.getJSONObject("body").getString("firstName");
	}

	public String getLastName() throws JSONException {		
		return _obj.getJSONObject("body").getString("lastName");
	}

	public String getTierCode() throws JSONException {		
		return _obj.getJSONObject("body").getString("tierCode");
	}

	/**
	 * A missing or non-numeric balance reads as 0 instead of throwing, so the sum in
	 * getRewardCreditsBalance still works. For example, posted 120 with no unposted field gives
	 * 120.
	 */
	public int getPostedRCBalance() {		
		try {
			return _obj.getJSONObject("body").getInt("postedRCBalance");
		} catch (JSONException e) {
			return 0;
		}
	}

	public int getUnpostedRCBalance() {
		try {
			return _obj.getJSONObject("body").getInt("unpostedRCBalance");
		} catch (JSONException e) {
			return 0;
		}
	}

	public int getRewardCreditsBalance() {
		return getPostedRCBalance() + getUnpostedRCBalance();
	}

	/**
	 * True only when isIDVerified is exactly 1.
	 */
	public boolean getIsIDVerified() throws JSONException {
		return (_obj.getJSONObject("body").getInt("isIDVerified") == 1) ? true : false;	
	}
	
	public JSONObject getObj() {
		return _obj;
	}
}
