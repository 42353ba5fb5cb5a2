/*
 * Keeps geofencing state in its own SharedPreferences file, opened in multi-process and private
 * mode. It stores the regions list and the status map as JSON strings, plus the config version,
 * the last update time and a callback class name. Each getter reads straight from the prefs with a
 * default, and each setter writes with a synchronous commit. Callers reach the singleton through
 * getInstance, which first stores the given context. loadRegionsReportingMap and
 * saveRegionsReportingMap form a read-modify-write pair: a load arms a latch, and the next load
 * waits up to three seconds for a save to release it.
 */
package com.melrerel.geo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melrerel.geo.model.Region;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purpose of this Singleton, is to isolate the Geofence API's shared Prefs
 * from the rest of the Melrerel Shared Prefs.
 */
public enum GeoDataDb {

	INSTANCE;

	private static final String MELREREL_GEO_PREFS = "MELREREL_GEO_PREFS";
	private static final String GEO_DATA_UPDATE_UNIXTIME_PREFS_KEY = "GEO_DATA_UPDATE_UNIXTIME_PREFS_KEY";
	private static final String GEO_CALLBACK_CLASSNAME_PREFS_KEY = "GEO_CALLBACK_CLASSNAME_PREFS_KEY";
	private static final String GEO_VERSION_PREFS_KEY = "GEO_VERSION_PREFS_KEY";
	private static final String REGIONS_PREFS_KEY = "REGIONS_PREFS_KEY";
	private static final String REGIONS_STATUS_MAP_PREFS_KEY = "REGIONS_STATUS_MAP_PREFS_KEY";
	
	private static final String TAG = "GeoDataDb";
	private static final long MAX_WAITING_TIME_MILLIS = 3000;
	
	private CountDownLatch mMapLockedLatch;

	private Context mContext;


	/**
	 * Overwrites the shared context on every call, so every later prefs access uses the most
	 * recently passed context.
	 */
	static GeoDataDb getInstance(Context context) {
		INSTANCE.mContext = context;
		return INSTANCE;
	}

	Date getGeoDataUpdateDate() {
		long lastUpdate = getSharedPrefs().getLong(
				GEO_DATA_UPDATE_UNIXTIME_PREFS_KEY, 0);
		return new Date(lastUpdate);
	}

	void setGeoDataUpdateDate(Date date) {
		SharedPreferences sharedPrefs = getSharedPrefs();
		sharedPrefs.edit()
				.putLong(GEO_DATA_UPDATE_UNIXTIME_PREFS_KEY, date.getTime())
				.commit();
	}

	int getGeoVersion() {
		return getSharedPrefs().getInt(GEO_VERSION_PREFS_KEY,
				0);
	}

	void setGeoVersion(int newGeoVersion) {
		SharedPreferences sharedPrefs = getSharedPrefs();
		sharedPrefs.edit().putInt(GEO_VERSION_PREFS_KEY, newGeoVersion)
				.commit();

	}

	List<Region> getRegions() {
			List<Region> list;
			String regionsJsonString = getSharedPrefs().getString(
					REGIONS_PREFS_KEY, "[]");
			try {
				JSONArray regionsJson = new JSONArray(regionsJsonString);
				list = Region.parseRegionsListFromJson(regionsJson);
			} catch (JSONException e) {
				e.printStackTrace();
				list = new ArrayList<>();
			}

		return list;
	}

	void setRegions(List<Region> regions) {
			SharedPreferences.Editor editor = getSharedPrefs().edit();
			// Null removes the stored list, so a later getRegions falls back to the empty-array
			// default.
			if (regions == null) {
				editor.remove(REGIONS_PREFS_KEY).commit();
			} else {
				JSONArray regionsJson = new JSONArray();
				for (Region region : regions) {
					regionsJson.put(region.toJson());
				}
				editor.putString(REGIONS_PREFS_KEY, regionsJson.toString()).commit();
			}
	}
	
	void saveRegionsReportingMap(Map<String, Boolean> inputMap) {
		// Releases the latch armed by the preceding load. The field is cleared before the
		// count-down, so the next load does not wait on a latch that is already spent.
		if (mMapLockedLatch == null) {
			Log.w(TAG, "saving regions map,but no lock!");
		} else {
			CountDownLatch latch = mMapLockedLatch;
			mMapLockedLatch = null;
			latch.countDown();
		}

		SharedPreferences sharedPreferences = getSharedPrefs();
		JSONObject jsonObject = new JSONObject(inputMap);
		String jsonString = jsonObject.toString();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(REGIONS_STATUS_MAP_PREFS_KEY, jsonString);
		editor.commit();
	}
	
	synchronized Map<String,Boolean> loadRegionsReportingMap() {
		if (mMapLockedLatch != null) {
			try {
				// Waits up to MAX_WAITING_TIME_MILLIS (3000 ms) for the previous load's matching
				// save. On timeout or interrupt it only logs and proceeds.
				boolean isSaveFinishedBeforeTimeout = mMapLockedLatch.await(MAX_WAITING_TIME_MILLIS, TimeUnit.MILLISECONDS);
				if (!isSaveFinishedBeforeTimeout) {
					Log.w(TAG, "RegionsMap lock released because of timeout");
				}
			} catch (InterruptedException e) {
				Log.e(TAG, "Error: ", e);
			}
		}
		
		// Every load arms a fresh latch, so each load is expected to be followed by
		// saveRegionsReportingMap. Otherwise the next load stalls for the full timeout.
		mMapLockedLatch = new CountDownLatch(1);
		
		Map<String, Boolean> outputMap = new HashMap<String, Boolean>();
		SharedPreferences sharedPrefs = getSharedPrefs();
		
		try {
			String jsonString = sharedPrefs.getString(REGIONS_STATUS_MAP_PREFS_KEY,
					"{}");
			JSONObject jsonObject = new JSONObject(jsonString);
			Iterator<String> keysItr = jsonObject.keys();
			while (keysItr.hasNext()) {
				String key = keysItr.next();
				// Each value must be a JSON boolean. Any other type throws ClassCastException,
				// which the catch below swallows, returning only the entries read so far.
				Boolean value = (Boolean) jsonObject.get(key);
				outputMap.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outputMap;
	}

	private SharedPreferences getSharedPrefs() {
		// MODE_MULTI_PROCESS makes each call check the file for changes, so commits made from
		// another process are picked up.
		return mContext.getSharedPreferences(
				MELREREL_GEO_PREFS,
				Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
	}

	String getClientCallbackClass() {
		// Null when no callback class has been stored.
		return getSharedPrefs().getString(
				GEO_CALLBACK_CLASSNAME_PREFS_KEY,
				null);
	}

	void setClientCallbackClass(String geoCallbackClassname) {
		SharedPreferences sharedPrefs = getSharedPrefs();
		sharedPrefs.edit()
				.putString(GEO_CALLBACK_CLASSNAME_PREFS_KEY, geoCallbackClassname)
				.commit();
	}
}
