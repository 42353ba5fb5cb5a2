/*
 * Holds an immutable circular region from server JSON and turns it into a Play Services geofence
 * that never expires and fires on both enter and exit. Its request ID is the bare numeric region
 * ID. Equality and hashing use the ID alone, and longitude is read from and written to the "lng"
 * key.
 */
package com.melrerel.geo.model;

import com.melrerel.utils.Utils;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Region {
	
	public final long id;
	public final double lat;
	public final double lon;
	public final long radius;
	public final String name;

	public static final String ID = "id";
	public static final String LAT = "lat";
	public static final String LON = "lng";
	public static final String RADIUS = "radius";
	public static final String NAME = "name";
	
	public Region(long id, double lat, double lon, long radius, String name) {
		this.id = id;
		this.lat = lat;
		this.lon = lon;
		this.radius = radius;
		// A null or empty name becomes "region_" plus the ID, for example ID 7 gives "region_7".
		this.name = name == null || "".equals(name) ? "region_" + this.id: name;
	}

	/**
	 * Returns null if id, lat, lng or radius is missing or not a number; name is optional, and a
	 * missing name gives "", which the constructor replaces.
	 */
	public static Region createFromJSON(JSONObject json) {
		Region region = null;
		try {
			long id = json.getLong(ID);
			double lat = json.getDouble(LAT);
			double lon = json.getDouble(LON);
			long radius = json.getLong(RADIUS);
			String name = json.optString(NAME);
			region = new Region(id, lat, lon, radius, name);
		} catch (Exception e) {
			Utils.DebugException(e);
		}

		return region;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}
	
	public JSONObject toJson() {

		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put(ID, id);
			json.put(LAT, lat);
			json.put(LON, lon);
			json.put(RADIUS, radius);
			json.put(NAME, name);			
		} catch (JSONException e) {
			Utils.Warn("Cannot create JSON representation of GeoData");
			// JSONObject.put throws for NaN or infinite doubles, so such coordinates yield null
			// here and toString then throws.
			json = null;
		}

		return json;
	}

	/**
	 * Null results from createFromJSON are still added, so the list can hold nulls; elements that
	 * are not JSON objects are skipped.
	 */
	public static List<Region> parseRegionsListFromJson(JSONArray regions) {
		
		ArrayList<Region> arrayOfRegions = new ArrayList<Region>();
		
		int arraySize = regions.length();
		for (int i = 0; i < arraySize; i++)
		{
			try {
				JSONObject regionJsonObj = regions.getJSONObject(i);				
				Region region = Region.createFromJSON(regionJsonObj);
				arrayOfRegions.add(region);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return arrayOfRegions;
	}
	
	/**
	 * The radius is passed as metres to setCircularRegion, and the request ID is the plain ID
	 * string, which the transitions service reads back as a long.
	 */
	public Geofence toGeofence() {
		return new Geofence.Builder()
		        .setRequestId(String.valueOf(id))
		        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
		        .setCircularRegion(lat, lon, radius)
				.setExpirationDuration(Geofence.NEVER_EXPIRE)
		        .build();
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof Region))
			return false;
		else 
			return this.id == ((Region)o).id;
	}

	// From the ID alone, as equals is.
	@Override
	public int hashCode() {
		return Long.valueOf(id).hashCode();
	}
}
