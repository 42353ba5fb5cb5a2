package com.melrerel.geo;

import com.melrerel.geo.model.RegionTransitionReport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's own service, told of each crossing. */
public class AppGeoService extends AbsGeofenceIntentService {

    /**
     * Static, so each service instance adds to one list, which the geofencing tests clear before
     * each test.
     */
    static final List<RegionTransitionReport> received = new CopyOnWriteArrayList<>();

    @Override
    public void onHandleGeoData(RegionTransitionReport transitionData) {
        received.add(transitionData);
    }
}
