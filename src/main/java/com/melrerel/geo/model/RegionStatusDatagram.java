/*
 * Holds the payload of one region crossing report and serialises it to the JSON object sent to the
 * server.
 */
package com.melrerel.geo.model;

import com.melrerel.utils.Utils;

import org.json.JSONObject;

public class RegionStatusDatagram {

	public static final String REGION_STATUS_EVENT_TYPE = "event_type";
	public static final String REGION_STATUS_ALIAS = "alias";
	public static final String REGION_STATUS_REGION_ID = "region_id";
	public static final String REGION_STATUS_TIME_STAMP = "timeStamp";
	public static final String REGION_STATUS_TIME_ZONE = "time_zone";

	// 0 = enter, 1 = exit
	int eventType;
	/**
	 * The geo version read when the crossing was handled.
	 */
	int version;
	long appId;
	String alias;
	/**
	 * Local time in the form yyyy-MM-dd'T'HH:mm:ss, with no offset; timeZone holds the zone ID.
	 */
	String timeStamp;
	String timeZone;
	long regionId;
	
	public RegionStatusDatagram(int eventType, long appId, int version,
			String alias, String timeStamp,String timeZone,long regionId) {
		this.eventType = eventType;
		this.appId = appId;
		this.version = version;
		this.alias = alias;
		this.timeStamp = timeStamp;
		this.timeZone = timeZone;
		this.regionId = regionId;
	}
	
	/**
	 * Returns null if building the object fails; "application_id" and "version" are written as
	 * literal keys, and the rest use the constants.
	 */
	public JSONObject toJson() {
		JSONObject jsonResult = null;

		try {
			jsonResult = new JSONObject();
			jsonResult.put("application_id", appId);
			jsonResult.put("version", version);
			jsonResult.put(REGION_STATUS_REGION_ID, regionId);
			jsonResult.put(REGION_STATUS_ALIAS, alias);
			jsonResult.put(REGION_STATUS_EVENT_TYPE, eventType);	
			jsonResult.put(REGION_STATUS_TIME_STAMP, timeStamp);
			jsonResult.put(REGION_STATUS_TIME_ZONE,timeZone);
			
		} catch (Exception e) {
			Utils.DebugException(e);
			jsonResult = null;
		}
		return jsonResult;
	}
	
	
}
