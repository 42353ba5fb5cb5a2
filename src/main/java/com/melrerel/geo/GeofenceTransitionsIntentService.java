/*
 * Receives Play Services geofencing events, keeps only enter and exit transitions, and checks each
 * triggering geofence against a stored map of which regions the device was last recorded inside.
 * Only a change of that state is acted on: a report datagram is queued on a single-thread executor
 * for the server, and if a client callback class is stored, a JSON transition report is sent to
 * that service. The map is loaded once per event, updated per geofence and saved once after the
 * loop. After any event that passes the intent checks, geofencing is started again through
 * MelrerelGeofencingManager.
 */
package com.melrerel.geo;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelManager;
import com.melrerel.geo.model.RegionStatusDatagram;
import com.melrerel.geo.model.RegionTransitionReport;
import com.melrerel.utils.Utils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GeofenceTransitionsIntentService extends IntentService {

	protected static final String TAG = "GeofenceTransition";
	private static final String GEO_VERSION_KEY = "geoVersion";
	private ExecutorService mNetworkRequestsQueue;
	private static final String TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Sets an identifier for the service
	 */
	public GeofenceTransitionsIntentService() {
		super(TAG);
		// One worker thread runs the queued reports one at a time in submission order, so the
		// network call does not hold up onHandleIntent.
		mNetworkRequestsQueue = Executors.newSingleThreadExecutor();
	}

	/**
	 * Region, direction and geo version are fixed when the report is queued; app ID, alias, time
	 * stamp and time zone are read only when it runs, so the time stamp is the time of sending,
	 * not of crossing.
	 */
	private static class RegionStatusReportRequest implements Runnable {

		private final boolean didEnter;
		private final long regionId;
		private final int geoVersion;

		public RegionStatusReportRequest(long regionId, boolean didEnter,int geoVersion) {
			this.regionId = regionId;
			this.didEnter = didEnter;
			this.geoVersion = geoVersion;
		}

		@Override @SuppressLint("SimpleDateFormat")
		public void run() {
			// 0 for enter and 1 for exit, the encoding RegionStatusDatagram documents.
			final int eventType = didEnter ? 0 : 1;
			final long appId = MelrerelManager.getAppId_V3();
			final String alias = Melrerel.getDeviceAlias();
			// A new formatter on each run, since SimpleDateFormat is not thread-safe; the pattern
			// has no offset, so the time is local wall-clock time and the zone ID is sent beside
			// it.
			final SimpleDateFormat sdf = new SimpleDateFormat(TIME_PATTERN);
			final String timeStamp = sdf.format(new Date());
			final String timeZone = TimeZone.getDefault().getID();
			final RegionStatusDatagram regionStatus = new RegionStatusDatagram(eventType, appId, geoVersion, alias,timeStamp,timeZone,regionId);
			JSONObject res = GeoFencingAPI.reportRegionCrossing(regionStatus,
					didEnter);
			// The server response is only logged; nothing is retried or stored.
			Log.d(TAG, "Geo event report response: " + res);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// None of the error paths below start geofencing again; only a valid event does.
		if (intent == null){
			onError("Geofence INTERNAL_ERROR (8)");
		} else {
			GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
			if (geofencingEvent == null) {
				onError("Empty event data");
			} else if (geofencingEvent.hasError()) {
				onError("Bad event data, error code:" + geofencingEvent.getErrorCode());
			} else {
				handleTransition(geofencingEvent);
				// Runs even when handleTransition drops the event as an unsupported transition or
				// an empty geofence list.
				MelrerelGeofencingManager.startGeofencing(this);
			}
		}
	}

	// Reports already submitted still run; the worker thread then ends.
	@Override
	public void onDestroy() {
		mNetworkRequestsQueue.shutdown();
		super.onDestroy();
	}

	/**
	 * Synchronized, so each event's load, update and save of the region map runs as one unit.
	 * Dwell or any other transition value is logged and dropped.
	 */
	private synchronized void handleTransition(GeofencingEvent geofencingEvent) {

		int geofenceTransition = geofencingEvent.getGeofenceTransition();
		Location triggeringLocation = geofencingEvent.getTriggeringLocation();
		
		Log.d(TAG, "handling transition (" + geofenceTransition + "), location: " + triggeringLocation);
		
		if (geofenceTransition != Geofence.GEOFENCE_TRANSITION_ENTER
				&& geofenceTransition != Geofence.GEOFENCE_TRANSITION_EXIT) {
			Log.e(TAG, "unsupported transition");
		} else {

			List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
			if (triggeringGeofences == null || triggeringGeofences.size() == 0) {
				Log.e(TAG, "Error - empty geofences list");
			} else {
				boolean didEnter = geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER;

				GeoDataDb store = GeoDataDb.getInstance(this);
				Map<String, Boolean> mapIdToInside = store.loadRegionsReportingMap();
				for (Geofence geofence : triggeringGeofences) {
					onGeofenceCrossed(geofence, triggeringLocation, didEnter, mapIdToInside);
				}
				
				// Saved once after every geofence is processed; if onGeofenceCrossed throws for
				// one geofence, none of this event's updates are saved.
				store.saveRegionsReportingMap(mapIdToInside);
			}
		}
	}

	private void onGeofenceCrossed(Geofence geofence, Location location, boolean didEnter, Map<String, Boolean> mapIdToInside) {
		
		// Stripping the prefix maps "apx_geofence_42" and "42" to the same key "42";
		// Region.toGeofence sets the bare ID, which passes through unchanged.
		String requestId = geofence.getRequestId().replace("apx_geofence_", "");
		Boolean wasInside = mapIdToInside.get(requestId);
		// A region with no stored state counts as outside, so a first enter is reported but a
		// first exit is treated as a double cross.
		if (wasInside == null)
			wasInside = false;
		// Throws NumberFormatException if the ID is not numeric once the prefix is removed.
		long id = Long.parseLong(requestId);
		
		// Acts only on a change: stored false with an enter reports; stored true with another
		// enter only logs a warning.
		if(didEnter != wasInside) {
			reportRegionStatusToServer(id, didEnter, location);			
			broadcastGeoEvent(id, didEnter, location);
		} else {
			Log.w(TAG, "geofence double cross");
		}
		
		// Written on every path, so the map always holds the last seen direction for each crossed
		// region.
		mapIdToInside.put(requestId, didEnter);
	}

	private void reportRegionStatusToServer(long regionId, boolean didEnter, Location location) {
		MelrerelManager.setmContext(getApplicationContext());
		// The geo version is read now, at crossing time, and carried in the queued report.
		int currentGeoVersion = GeoDataDb.getInstance(this).getGeoVersion();
		mNetworkRequestsQueue.submit(new RegionStatusReportRequest(regionId, didEnter,currentGeoVersion));
	}

	private void onError(String s) {
		Utils.Error("GeofenceTransitionGeo error: " + s);
	}

	private void broadcastGeoEvent(long regionID, boolean isEnter, Location location) {
		
		String geoClientCallbackClassName = GeoDataDb.getInstance(this).getClientCallbackClass();
		// A null stored class name means no client callback is registered.
		if (geoClientCallbackClassName != null) {
			RegionTransitionReport data = new RegionTransitionReport(regionID, isEnter, location);
			Intent geoCallbackIntentService = new Intent();
			// The explicit intent targets the stored class name inside this app's package, and the
			// "Geo_Data" extra carries the report as a JSON string that
			// RegionTransitionReport.createFromJsonString can parse back.
			geoCallbackIntentService.setClassName(this, geoClientCallbackClassName);
			String dataString = data.toString();
			geoCallbackIntentService.putExtra("Geo_Data", dataString);                
			this.startService(geoCallbackIntentService);
			Log.d(TAG, "called client geo callback IntentService: " + geoCallbackIntentService);
		} else {
			Log.d(TAG, "no client geo callback");			
		}
	}
}
