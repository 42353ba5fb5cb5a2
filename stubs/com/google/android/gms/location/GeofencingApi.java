/*
 * Stand-in for Google Play Services, which no registry here serves: a plain stand-in for the
 * device's services, with only the members that the push SDK calls.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the geofences it is given, each with the intent to send on its transitions; fire() plays
 * a transition, as the device would when it crosses them.
 */
public class GeofencingApi {

    private final Map<String, PendingIntent> geofences = new ConcurrentHashMap<>();

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
        for (Geofence geofence : request.geofences)
            geofences.put(geofence.getRequestId(), intent);
        // Always status 0, while real adds can fail, for example with location turned off.
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        geofences.keySet().removeAll(requestIds);
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent intent) {
        geofences.values().removeIf(intent::equals);
        return new PendingResult<>(new Status(0));
    }

    /** The request ids of the geofences being monitored. */
    public Set<String> monitored() {
        return geofences.keySet();
    }

    /** Sends a transition of monitored geofences at a location to the intent they were added with. */
    public void fire(Context context, int transition, Location location, String... requestIds) throws PendingIntent.CanceledException {
        Intent event = new Intent()
                .putExtra(GeofencingEvent.TRANSITION, transition)
                .putExtra(GeofencingEvent.LOCATION, location)
                .putExtra(GeofencingEvent.REQUEST_IDS, requestIds);
        geofences.get(requestIds[0]).send(context, 0, event);
    }
}
