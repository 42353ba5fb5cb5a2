/*
 * Stand-in for Google Play Services, which no registry here serves: a plain stand-in for the
 * device's services, with only the members that the push SDK calls.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/** Reads a transition that GeofencingApi.fire sent. */
public class GeofencingEvent {

    static final String TRANSITION = "gms.geofence.transition";
    static final String LOCATION = "gms.geofence.location";
    static final String REQUEST_IDS = "gms.geofence.request_ids";

    private final int transition;
    private final Location location;
    private final List<Geofence> geofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(TRANSITION, -1);
        location = intent.getParcelableExtra(LOCATION);
        for (String id : intent.getStringArrayExtra(REQUEST_IDS))
            geofences.add(new Geofence.Builder().setRequestId(id).build());
    }

    /** Null for an intent that carries no transition. */
    public static GeofencingEvent fromIntent(Intent intent) {
        return intent.hasExtra(TRANSITION) ? new GeofencingEvent(intent) : null;
    }

    public boolean hasError() {
        // Never an error here, while real events report one, for example when location is turned
        // off.
        return false;
    }

    public int getErrorCode() {
        return -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public Location getTriggeringLocation() {
        return location;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }
}
