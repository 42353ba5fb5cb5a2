/*
 * Describes one region crossing together with the location that triggered it. The transitions
 * service builds it from a Location and passes its JSON string to the client callback, and
 * createFromJsonString parses that string back. Longitude uses the "lon" key here, not the "lng"
 * key used by Region. getTransitionType gives the direction as "enter" or "exit" rather than a
 * boolean.
 */
package com.melrerel.geo.model;

import android.location.Location;

import com.melrerel.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionTransitionReport {

	private static final String ID = "id";
	private static final String LAT = "lat";
	private static final String LON = "lon";
	private static final String TRANSITION_TYPE = "transitionTypeIsEnter";
	private static final String PROVIDER = "provider";
	private static final String ALTITUDE = "altitude";
	private static final String SPEED = "speed";
	private static final String BEARING = "bearing";
	private static final String ACCURACY = "accuracy";
	public static final String TRANSITION_ENTER = "enter";
	public static final String TRANSITION_EXIT = "exit";

	private final long regionId;
	private final boolean transitionTypeIsEnter;
	private final double lon;
	private final double lat;
	private final String provider;
	private final double altitude;
	private final double speed;
	private final double bearing;
	private final double accuracy;

	/**
	 * Package-private; the public path in is the Location constructor or the JSON factories.
	 */
	RegionTransitionReport(long regionId, boolean isEnter, double lon, double lat, 
			String provider, double altitude, double speed, double bearing, double accuracy) {
		super();
		this.regionId = regionId;
		this.transitionTypeIsEnter = isEnter;
		this.lon = lon;
		this.lat = lat;
		this.provider = provider;
		this.altitude = altitude;
		this.speed = speed;
		this.bearing = bearing;
		this.accuracy = accuracy;
	}

	/**
	 * 
	 * @param regionID - the id of the crossed region
	 * @param isEnter - if the crossing event is enter (true) or exit (false)
	 * @param location - the location from which the crossing has been reported
	 */
	public RegionTransitionReport(long regionID, boolean isEnter, Location location) {
		// The location must be non-null. Speed, bearing and accuracy are floats on Location and
		// are widened to double.
		this(regionID, isEnter, location.getLongitude(), location.getLatitude(), location.getProvider(),
				location.getAltitude(), location.getSpeed(), location.getBearing(), location.getAccuracy());
	}

	public static RegionTransitionReport createFromJson(JSONObject geoData) {
		// Missing fields fall back to defaults: an ID of 0, 0 for the numbers (NaN would make toJSON
		// fail), false (exit) for the transition and "" for the provider.
		long regionId = geoData.optLong(ID);
		double lon = geoData.optDouble(LON, 0);
		double lat = geoData.optDouble(LAT, 0);
		// A missing key gives false, which reads as an exit.
		boolean rawTransitionType = geoData.optBoolean(TRANSITION_TYPE);
		String provider = geoData.optString(PROVIDER);
		double altitude = geoData.optDouble(ALTITUDE, 0);
		double speed = geoData.optDouble(SPEED, 0);
		double bearing = geoData.optDouble(BEARING, 0);
		double accuracy = geoData.optDouble(ACCURACY, 0);

		return new RegionTransitionReport(regionId, rawTransitionType, lon, lat,
				provider, altitude, speed, bearing, accuracy);
	}

	/**
	 * Returns null only for text that is not a JSON object; valid JSON with missing fields still
	 * gives a report with the defaults.
	 */
	public static RegionTransitionReport createFromJsonString(String jsonString) {
		RegionTransitionReport result = null;
		try {
			JSONObject json = new JSONObject(jsonString);
			result = RegionTransitionReport.createFromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}

	/**
	 * Returns null if a value is NaN or infinite, since JSONObject.put rejects such doubles;
	 * toString then throws.
	 */
	public JSONObject toJSON() {

		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put(ID, regionId);
			json.put(LAT, lat);
			json.put(LON, lon);
			json.put(TRANSITION_TYPE, transitionTypeIsEnter);
			json.put(PROVIDER, provider);
			json.put(ALTITUDE, altitude);
			json.put(SPEED, speed);
			json.put(BEARING, bearing);
			json.put(ACCURACY, accuracy);
		} catch (JSONException e) {
			Utils.Warn("Cannot create JSON represntation of GeoData");
			json = null;
		}

		return json;
	}
	
	public long getRegionId() {
		return regionId;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}

	/**
	 * Maps the stored boolean to TRANSITION_ENTER or TRANSITION_EXIT.
	 */
	public String getTransitionType() {
		return transitionTypeIsEnter? TRANSITION_ENTER: TRANSITION_EXIT;
	}

	public String getProvider() {
		return provider;
	}

	public double getAltitude() {
		return altitude;
	}

	public double getSpeed() {
		return speed;
	}

	public double getBearing() {
		return bearing;
	}

	public double getAccuracy() {
		return accuracy;
	}
}
