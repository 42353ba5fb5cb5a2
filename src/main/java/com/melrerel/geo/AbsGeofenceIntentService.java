/*
 * Base class for app-supplied services that receive region transitions. Each queued intent's JSON
 * string under the Geo_Data extra is parsed into a RegionTransitionReport and passed to the
 * subclass's onHandleGeoData on the IntentService worker thread.
 */
package com.melrerel.geo;

import android.app.IntentService;
import android.content.Intent;

import com.melrerel.geo.model.RegionTransitionReport;
import com.melrerel.utils.Utils;

public abstract class AbsGeofenceIntentService extends IntentService {
	private static final String THREAD_NAME = "GeoDataIntentService";
	static final String GEO_DATA_KEY = "Geo_Data";

	public AbsGeofenceIntentService() {
		super(THREAD_NAME);
	}

	@Override
	final protected void onHandleIntent(Intent intent) {
		String geoDataObject = intent.getStringExtra(GEO_DATA_KEY);
		if (geoDataObject != null) {
			RegionTransitionReport transitionData =
					RegionTransitionReport.createFromJsonString(geoDataObject);
			onHandleGeoData(transitionData);
		} else {
			Utils.Warn("No Geo Data was found in intent, nothing to report");
		}
	}

	public abstract void onHandleGeoData(RegionTransitionReport transitionData);

}
