package com.melrerel.geo;

import android.Manifest;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.melrerel.geo.model.Region;
import com.melrerel.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MelrerelGeofencingManager extends IntentService implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		ResultCallback<Status> {

	private static final String STOP_REQUEST_FLAG = "MelrerelGeofencingManager.STOP_REQUEST_FLAG";

	public static final String TAG = MelrerelGeofencingManager.class
			.getSimpleName();

	public static final String GEOFENCE_TAG = "apx_geofence_";
	/**
	 * 3 * 24 * 60 * 60 * 1000 = 259200000, which fits in int, so the int arithmetic does not
	 * overflow before widening.
	 */
	private static final long GEODATA_MAX_VALID_AGE_MILLIS = 3 * 24 * 60 * 60 * 1000 /*3 days in milliseconds*/ ;

	private GoogleApiClient mGoogleApiClient;

	static final String BOOT_COMPLETE = "MelrerelGeofencingManager.BOOT_COMPLETE";

	public MelrerelGeofencingManager() {
		super(TAG);
	}

	/**
	 * Will Start the Geofencing Service, you should provide a callback Service
	 * that will be called by the Melrerel when a region transition occur.
	 *
	 * @param context
	 *            Any context
	 * @param callbackService
	 *            You should implement a service, that extends
	 *            AbsGeofenceIntentService, that will be invoked when the user
	 *            enters/exists regions you set up in your Melrerel user panel
	 * @return true if client has permission to use Location Service.
	 */
	public static boolean startGeofencing(Context context,
                                          Class<? extends AbsGeofenceIntentService> callbackService) {
		// A null callback keeps whatever class name was stored earlier instead of clearing it.
		if (callbackService != null) {
			String callbackClassName = callbackService.getCanonicalName();
			GeoDataDb.getInstance(context)
					.setClientCallbackClass(callbackClassName);
		}

		return startGeofencing(context);
	}

	/**
	 * Will Start the Geofencing Service, you should make sure you called the
	 * startGeofencing(Context context, Class<? extends
	 * AbsGeofenceIntentService> callbackService) at least once before calling
	 * this method.
	 *
	 * @param context
	 *            Any context
	 * @return true if client has permission to use Location Service.
	 */
	public static boolean startGeofencing(Context context) {
		boolean isPermissionGranted;

		if (!isGeoPermissionsGranted(context)) {
			Utils.Error("Cannot start Geofencing Service, Permission ACCESS_FINE_LOCATION missing");
			isPermissionGranted = false;
		} else {
			// Only refetches when the stored update date is over three days old; a stop request
			// resets the date to zero so the next start always refetches.
			if (isRegionsDataTooOld(context)) {
				Intent startMonitoringIntent = new Intent(context,
						MelrerelGeofencingManager.class);
				context.startService(startMonitoringIntent);
			} else {
				Utils.Debug("geofencing update is not needed");
			}

			isPermissionGranted = true;
		}
		return isPermissionGranted;
	}

	/**
	 * Will cancel the Geofencing Service
	 *
	 * @param context
	 *            Any context
	 */
	public static void stopGeofencing(Context context) {
		Intent stopMonitoringIntent = new Intent(context,
				MelrerelGeofencingManager.class);
		stopMonitoringIntent.putExtra(STOP_REQUEST_FLAG, true);
		context.startService(stopMonitoringIntent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		GeoDataDb geoDataDb = GeoDataDb.getInstance(this);
		String action = intent.getAction();

		// After boot, geofences registered with Play Services are gone, so the stored regions are
		// re-added without asking the server; version 0 means nothing was ever loaded or
		// monitoring was stopped.
		if (BOOT_COMPLETE.equals(action)) {
			int lastLoadedVersion = geoDataDb.getGeoVersion();
			if (lastLoadedVersion > 0) {
				List<Region> regions = geoDataDb.getRegions();
				monitorRegions(regions);
			}
		} else {
			boolean isStopRequest = intent.getBooleanExtra(STOP_REQUEST_FLAG,
					false);

			if (isStopRequest) {
				// Version and date are reset before the removal attempt, so even if the removal
				// fails, the next start refetches everything.
				geoDataDb.setGeoVersion(0);
				geoDataDb.setGeoDataUpdateDate(new Date(0));
				clearAllMonitoredRegions();
			} else {
				int lastLoadedVersion = geoDataDb.getGeoVersion();

				// The server gets the last loaded version; the regions are applied only when a
				// strictly newer version comes back, and null means the request or its response
				// failed.
				GeoFencingAPI.RegionsData regionsData = GeoFencingAPI.getRegions(lastLoadedVersion);
				if (regionsData != null && regionsData.version > lastLoadedVersion) {
					updateRegions(regionsData.regions, regionsData.version);
					Log.d(TAG, "geofences registered");
				}
			}
		}
	}

	/**
	 * This function adds new geofence markers, to the new regions, if regions
	 * are changed that currently being monitored. if monitored regions exist
	 * that are not in the list that is passed to this function, those regions
	 * will be removed.
	 */
	private void updateRegions(List<Region> regionsToMonitor, int version) {
		GeoDataDb geoDataDb = GeoDataDb.getInstance(this);
		List<Region> currentMonitoredRegions = geoDataDb.getRegions();

		List<Region> regionsToAdd = getRegionsToAdd(currentMonitoredRegions,
				regionsToMonitor);
		List<String> regionsIdsToRemove = getRegionIdsToRemove(
				currentMonitoredRegions, regionsToMonitor);

		// Removal runs before adding, and its outcome does not gate the database update; only the
		// add result does.
		clearMonitoredRegions(regionsIdsToRemove);

		boolean isMonitorSuccess = monitorRegions(regionsToAdd);

		if (isMonitorSuccess) {
			// Skipped when Play Services cannot connect, so the old version stays stored and the
			// same update is retried on the next fetch.
			updateRegionsDb(regionsToMonitor, version);
		}
	}

	/**
	 * This function will update the Geofence database with new list of
	 * regions and version
	 *
	 * @param regions
	 *            - list of regions
	 * @param version
	 *            - version
	 */
	private void updateRegionsDb(List<Region> regions, int version) {
		GeoDataDb geoData = GeoDataDb.getInstance(this);
		geoData.setRegions(regions);
		geoData.setGeoVersion(version);

		Date now = Calendar.getInstance().getTime();
		geoData.setGeoDataUpdateDate(now);
	}

	/**
	 * gets a new list of regions, find the ones that were not previously
	 * registered in GeofencingApi, and return them.
	 *
	 * @param currentMonitoredRegions
	 *            - list of the current registered regions in GeofencingApi
	 * @param regionsToMonitor
	 *            -new list of regions from the server
	 * @return list of regions to add to GeofencingApi
	 */
	private List<Region> getRegionsToAdd(List<Region> currentMonitoredRegions,
	                                     List<Region> regionsToMonitor) {
		List<Region> newRegionsToAdd = new ArrayList<>();
		for (Region region : regionsToMonitor) {
			// Relies on Region.equals; a region that changed but compares equal is not re-added.
			if (currentMonitoredRegions.contains(region) == false) {
				newRegionsToAdd.add(region);
			}
		}

		return newRegionsToAdd;
	}

	/**
	 * gets a new list of regions, find the ones, in current GeofencingApi that
	 * are not in the new list, and builds an array of String Ids of the ones
	 * not in the list.
	 *
	 * @param currentMonitoredRegions
	 *            - list of the current registered regions in GeofencingApi
	 * @param newRegionsToMonitor
	 *            - new list of regions from the server
	 * @return list of IDs of regions to remove from GeofencingApi
	 */
	private List<String> getRegionIdsToRemove(
			List<Region> currentMonitoredRegions,
			List<Region> newRegionsToMonitor) {
		List<String> idsToRemove;

		// getRegions never returns null, so this branch only guards against other callers.
		if (currentMonitoredRegions == null) {
			// no regions currently set, nothing to do
			idsToRemove = null;
		} else {
			idsToRemove = new ArrayList<>();

			// Mutates the caller's list, which is safe here only because it is a fresh list read
			// from prefs and getRegionsToAdd has already used it.
			currentMonitoredRegions.removeAll(newRegionsToMonitor);
			for (Region regionToRemove : currentMonitoredRegions) {
				long id = regionToRemove.id;
				String idString = String.valueOf(id);
				idsToRemove.add(idString);
			}
		}
		return idsToRemove;
	}

	private void clearMonitoredRegions(List<String> regionsIdsToRemove) {
		// Null or empty input skips connecting to Play Services entirely.
		if (regionsIdsToRemove != null && regionsIdsToRemove.size() != 0) {
			ConnectionResult connectionResult = connectToGoogleApiClient();

			if (connectionResult.isSuccess()) {
				LocationServices.GeofencingApi.removeGeofences(
						mGoogleApiClient, regionsIdsToRemove);
			} else {
				Log.e(TAG, "failed removing geofences");
			}
		}
	}

	/**
	 * this function removes all registered geofence monitoring
	 */
	private void clearAllMonitoredRegions() {
		ConnectionResult connectionResult = connectToGoogleApiClient();
		if (connectionResult.isSuccess()) {
			// Removes every geofence registered with this service's PendingIntent, not just the
			// ids stored in prefs.
			LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient,
					getGeofenceIntentService());

			GeoDataDb geoData = GeoDataDb.getInstance(this);
			// The stored regions and version are cleared only after a successful connection.
			geoData.setRegions(null);
			geoData.setGeoVersion(0);
		} else {
			Log.e(TAG, "failed removing geofences");
		}
	}

	private static boolean isGeoPermissionsGranted(Context context) {
		boolean result;

		String pkgName = context.getPackageName();
		String fineLocation = Manifest.permission.ACCESS_FINE_LOCATION;
		int permissionCode = context.getPackageManager().checkPermission(
				fineLocation, pkgName);
		result = (permissionCode == PackageManager.PERMISSION_GRANTED);

		return result;
	}

	/**
	 * A date never set reads as epoch 0, so the data counts as too old and a fetch happens on the
	 * first start.
	 */
	private static boolean isRegionsDataTooOld(Context context) {
		Date updateDate = GeoDataDb.getInstance(context).getGeoDataUpdateDate();
		Date now = Calendar.getInstance().getTime();
		long nowMilli = now.getTime();
		long updateDateMilli = updateDate.getTime();
		return (nowMilli - updateDateMilli) > GEODATA_MAX_VALID_AGE_MILLIS;
	}

	private boolean monitorRegions(List<Region> regions) {
		boolean result = true;
		// An empty or null list counts as success so the database is still updated to the new
		// version.
		if (regions != null && regions.size() != 0) {
			ConnectionResult connectionResult = connectToGoogleApiClient();

			if (connectionResult.isSuccess()) {

				List<Geofence> geoFencesList = new ArrayList<>();

				for (Region region : regions) {
					Geofence geoFence = region.toGeofence();
					geoFencesList.add(geoFence);
				}

				GeofencingRequest request = buildGeofencingRequest(geoFencesList);

				// Success here means the request was sent; the real add result only reaches
				// onResult and is only logged.
				LocationServices.GeofencingApi.addGeofences(mGoogleApiClient,
						request, getGeofenceIntentService()).setResultCallback(
						this);
			} else {
				Log.e(TAG, "cannot connect to play services. error code: "
						+ connectionResult.getErrorCode());
				result = false;
			}
		}
		return result;
	}

	/**
	 * Creates a PendingIntent that runs an IntentService when triggered
	 */
	private PendingIntent getGeofenceIntentService() {
		Intent intent = new Intent(this,
				GeofenceTransitionsIntentService.class);
		// using FLAG_UPDATE_CURRENT, so that we get the same pending intent
		// back when calling
		// again later using it in .removeGeofences or .requestGeofences
		return PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/*
     * Specify geofences and initial triggers
     */
	private GeofencingRequest buildGeofencingRequest(List<Geofence> geoFences) {
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

		builder.addGeofences(geoFences);
		// INITIAL_TRIGGER_ENTER fires an enter event for regions the device is already inside when
		// they are added.
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

		Log.d(TAG, "getGeofencingRequest , GeoFences size :" + geoFences.size());
		return builder.build();
	}

	/**
	 * Builds a GoogleApiClient, connects it blocking and returns the connection result.
	 */
	private ConnectionResult connectToGoogleApiClient() {
		Log.i(TAG, "buildGoogleApiClient called");

		// Builds a new client on every call and replaces the field; it blocks, so this must only
		// run on the worker thread.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

		return mGoogleApiClient.blockingConnect();
	}

	/**
	 * {@link ResultCallback} called as a result from addGeofences.
	 */
	@Override
	public void onResult(Status status) {
		Log.d(TAG, "Geofence Request StatusCodes: "
				+ GeofenceStatusCodes.getStatusCodeString(status
				.getStatusCode()));
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.w(TAG, "Play Services connection failed: " + result.toString());
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.w(TAG, "Play Services connected");
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "Play Services connection suspended: " + cause);
	}
}
