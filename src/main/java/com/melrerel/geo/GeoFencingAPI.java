/*
 * Talks to the server's V3 JSON endpoint for geofencing. getRegions asks for the region
 * configuration given the caller's current version, and reportRegionCrossing sends one region
 * status record. Each request wraps its action under "actions", with the device ID under "key". A
 * reply counts only when its metadata.error is false. Failures in building the request, making the
 * call or parsing the reply yield null instead of an exception.
 */
package com.melrerel.geo;

import android.util.Log;

import com.melrerel.MelrerelManager;
import com.melrerel.geo.model.Region;
import com.melrerel.geo.model.RegionStatusDatagram;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoFencingAPI {

	public static final String GEO_VERSION_PREFS_KEY = "geoVersion";
	public static final String GeoFencingAPI_TAG = GeoFencingAPI.class.getSimpleName();

	private final static String TAG = "ApopxeeGeoFencingApi";

	public static final String GEO_CONF = "geo_conf";
	public static final String GEO_GET_REGIONS = "get_regions";
	public static final String APP_ID_KEY = "application_id";
	public static final String CONF_VERSION_KEY = "version";

	public static RegionsData getRegions(int currentGeoVersion) {
		try {
			JSONObject request = new JSONObject();
			JSONObject actionRequest = new JSONObject();

			JSONObject actionPayload = new JSONObject();

			// With version 3, for example, the request becomes {actions: {get_regions:
			// {application_id: <app id>, version: 3}}, key: <device id>}.
			actionPayload
					.put(APP_ID_KEY, MelrerelManager.getAppId_V3())
					.put(CONF_VERSION_KEY, currentGeoVersion);

			request.put(GEO_GET_REGIONS, actionPayload);
			actionRequest.put("actions", request);
			actionRequest.put("key", MelrerelManager.getDeviceID());
			Log.d(GeoFencingAPI_TAG, "getRegions() Called : " + actionRequest);

			JSONObject responseFromServer = MelrerelManager.getClient().call_V3(
					actionRequest);

			if (responseIsValid(responseFromServer)) {
				Log.d(GeoFencingAPI_TAG,
						"getRegions() responseFromServer : "
								+ responseFromServer);
				return getRegionsFromPayload(responseFromServer);
			} else {
				Log.w(GeoFencingAPI_TAG, "bad regions data");
			}
		} catch (Exception e) {
			Log.e(TAG, "Error getting regions: ", e);
		}
		// Reached on an invalid reply or any exception, so callers must handle null.
		return null;
	}

	public static JSONObject reportRegionCrossing(
			RegionStatusDatagram statusObject, boolean didEnter) {

		JSONObject responseFromServer = null;
		JSONObject innerRegionStatusJSONObject = statusObject.toJson();
		JSONObject regionStatusJSONObject = new JSONObject();
		JSONObject regionStatusWrapperJSONObject;
		try {
			regionStatusWrapperJSONObject = new JSONObject();
			// The datagram's JSON is nested as {actions: {region_status: {...}}, key: <device
			// id>}.
			regionStatusJSONObject.put("region_status",
					innerRegionStatusJSONObject);
			regionStatusWrapperJSONObject.put("actions",
					regionStatusJSONObject);
			regionStatusWrapperJSONObject.put("key",
					MelrerelManager.getDeviceID());

			// call server api
			Log.d(GeoFencingAPI_TAG, "Report to Server : "
					+ regionStatusWrapperJSONObject.toString());
			responseFromServer = MelrerelManager.getClient().call_V3(
					regionStatusWrapperJSONObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}

		if (responseFromServer != null && responseIsValid(responseFromServer)) { // everything
																					// worked
																					// well
			Log.d(GeoFencingAPI_TAG,
					"got a correct response from server after sending Geofencing request");
		} else {
			Log.d(GeoFencingAPI_TAG,
					"got a bad response from server after sending Geofencing request");
			// An error reply is discarded, so callers see the same null as for a failed call.
			responseFromServer = null;
		}
		return responseFromServer;
	}

	public static RegionsData getRegionsFromPayload(JSONObject regionsObject) {
		RegionsData data = null;
		try {
			// Expects the shape {payload: {get_regions: {regions: [...], version: n}}}. Any
			// missing key or parse error leaves data null.
			JSONObject regionPayload = regionsObject
					.getJSONObject("payload")
					.getJSONObject(GEO_GET_REGIONS);
			JSONArray regions = regionPayload.getJSONArray("regions");
			List<Region> regionsList = Region.parseRegionsListFromJson(regions);

			int version = getVersion(regionPayload);
			data = new RegionsData(regionsList, version);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	private static boolean responseIsValid(JSONObject callResult) {
		if (callResult != null) {
			JSONObject jsonObject;
			try {
				jsonObject = callResult.getJSONObject("metadata");

				// A missing metadata object or error flag throws JSONException, which counts as
				// invalid.
				if (jsonObject.getBoolean("error") == false) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	private static int getVersion(JSONObject regionsObject) {
		// optInt returns 0 when the version key is absent or not numeric.
		return regionsObject.optInt(CONF_VERSION_KEY);
	}

	/**
	 * Pairs the parsed region list with the server's config version, as returned from
	 * getRegionsFromPayload.
	 */
	static class RegionsData {
		public final List<Region> regions;
		public final int version;

		RegionsData(List<Region> regions, int version) {
			this.regions = regions;
			this.version = version;
		}
	}
}
