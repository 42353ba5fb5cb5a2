/*
 * Drives geofencing end to end against two things: the PushSdk backend, whose regions and version
 * setRegions controls, and the GeofencingApi double, which can fire crossings and list monitored
 * region ids. The code under test only asks Android to start services, so each step is followed by
 * runStartedService, which runs the next queued service as Android would. A crossing that is
 * reported shows up as a region_status report on the device and a call to AppGeoService. Reports
 * arrive asynchronously, so tests poll for them with Wait.until. setUp seeds regions 1 and 2 at
 * version 1 and registers; tearDown stops geofencing and runs the service that stopping queues.
 */
package com.melrerel.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.melrerel.PushSdk;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class GeofencingTest extends PushSdk {

    @Before
    public void setUp() throws Exception {
        // The list is static and outlives each test instance, so it is emptied first.
        AppGeoService.received.clear();
        setRegions(1, 1, 2);
        register();
    }

    @After
    public void tearDown() throws Exception {
        MelrerelGeofencingManager.stopGeofencing(context);
        runStartedService();
    }

    /**
     * Each region lies at latitude 32.0 plus its id and longitude 34.8, with radius 100, so region
     * 1 is centred at 33.0, 34.8, the point that cross uses.
     */
    private void setRegions(int version, long... ids) throws Exception {
        app.regions.clear();
        for (long id : ids)
            app.regions.add(new JSONObject().put("id", id).put("lat", 32.0 + id).put("lng", 34.8).put("radius", 100));
        app.regionsVersion = version;
    }

    // Runs the service that the code under test asked Android to start, as Android would.
    @SuppressWarnings("unchecked")
    private void runStartedService() throws Exception {
        // Takes the next queued start; with none queued it is null and the following line throws,
        // so every call must match a start.
        Intent intent = shadowOf(context).getNextStartedService();
        Class<? extends android.app.IntentService> service =
                (Class<? extends android.app.IntentService>) Class.forName(intent.getComponent().getClassName());
        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }

    private void cross(int transition, String region) throws Exception {
        Location location = new Location("gps");
        location.setLatitude(33.0);
        location.setLongitude(34.8);
        // fire hands the transition for this region id to the code under test, which queues a
        // service that the next line runs.
        LocationServices.GeofencingApi.fire(context, transition, location, region);
        runStartedService();
    }

    /**
     * Only region_status reports count; any other reports the device holds are skipped.
     */
    private List<JSONObject> regionReports() {
        List<JSONObject> reports = new CopyOnWriteArrayList<>();
        for (JSONObject report : app.devices.get(DEVICE).reports)
            if (report.optString("action").equals("region_status"))
                reports.add(report);
        return reports;
    }

    // Robolectric grants every permission that the app's manifest asks for, so a denied one is
    // taken out of the request.
    private void grantLocation(boolean granted) {
        String[] requested = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).requestedPermissions;
        // endsWith matches the name with or without the "not " prefix, so the permission can be
        // denied and then granted again in one test; granting writes the plain name back.
        for (int i = 0; i < requested.length; i++)
            if (requested[i].endsWith(Manifest.permission.ACCESS_FINE_LOCATION))
                requested[i] = (granted ? "" : "not ") + Manifest.permission.ACCESS_FINE_LOCATION;
    }

    @Test
    public void regionsAreMonitoredAndTheirCrossingsReported() throws Exception {
        grantLocation(false);
        // With the permission denied, start returns false and queues no service.
        assertFalse(MelrerelGeofencingManager.startGeofencing(context, AppGeoService.class));
        assertNull(shadowOf(context).getNextStartedService());
        grantLocation(true);
        assertTrue(MelrerelGeofencingManager.startGeofencing(context, AppGeoService.class));
        runStartedService();
        // Geofences are keyed by the region id as a string.
        assertEquals(Set.of("1", "2"), LocationServices.GeofencingApi.monitored());

        cross(Geofence.GEOFENCE_TRANSITION_ENTER, "1");
        // Handling a reported crossing queues one more service, which this runs.
        runStartedService();
        // The backend report is sent off the test thread, so it is polled for.
        Wait.until(() -> regionReports().size() == 1);
        cross(Geofence.GEOFENCE_TRANSITION_EXIT, "1");
        runStartedService();
        Wait.until(() -> regionReports().size() == 2);
        // event_type is 0 for the enter and 1 for the exit; the exit also carries region 1 and the
        // version 1 set in setUp.
        assertEquals(0, regionReports().get(0).getInt("event_type"));
        assertEquals(1, regionReports().get(1).getInt("event_type"));
        assertEquals(1, regionReports().get(1).getLong("region_id"));
        assertEquals(1, regionReports().get(1).getInt("version"));
        assertEquals("enter", AppGeoService.received.get(0).getTransitionType());
        assertEquals("exit", AppGeoService.received.get(1).getTransitionType());
        // The latitude is that of the crossing location, 33.0.
        assertEquals(33.0, AppGeoService.received.get(1).getLat(), 0);
        // Feeds AppGeoService directly a Geo_Data payload with no lat; the resulting report still
        // serialises lat, as 0.
        Robolectric.buildIntentService(AppGeoService.class, new Intent().putExtra("Geo_Data", "{\"id\":5}"))
                .create().handleIntent();
        assertEquals(0, new JSONObject(AppGeoService.received.get(2).toString()).getDouble("lat"), 0);

        MelrerelGeofencingManager.stopGeofencing(context);
        runStartedService();
        // Stopping removes every geofence and resets the stored region version to 0.
        assertTrue(LocationServices.GeofencingApi.monitored().isEmpty());
        assertEquals(0, GeoDataDb.getInstance(context).getGeoVersion());
    }

    @Test
    public void aDoubleCrossIsNotReported() throws Exception {
        MelrerelGeofencingManager.startGeofencing(context, AppGeoService.class);
        runStartedService();
        // This exit comes before any entry into region 2 and is not reported; only the first of
        // the two enters below is passed on, and the repeat queues no further service, as the
        // final assert checks.
        cross(Geofence.GEOFENCE_TRANSITION_EXIT, "2");
        cross(Geofence.GEOFENCE_TRANSITION_ENTER, "2");
        runStartedService();
        cross(Geofence.GEOFENCE_TRANSITION_ENTER, "2");
        Wait.until(() -> regionReports().size() == 1);
        // The absence of a second report cannot be polled for, so the test waits a moment before
        // counting.
        Thread.sleep(300);
        assertEquals(1, regionReports().size());
        assertEquals(1, AppGeoService.received.size());
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void onlyANewerVersionChangesTheRegions() throws Exception {
        MelrerelGeofencingManager.startGeofencing(context);
        runStartedService();

        // Region 3 is added but the version stays 1, so the monitored set below keeps only 1 and
        // 2.
        setRegions(1, 1, 2, 3);
        // Before each restart the stored update date is set to the epoch, leaving the version as
        // the one thing the test varies.
        GeoDataDb.getInstance(context).setGeoDataUpdateDate(new java.util.Date(0));
        MelrerelGeofencingManager.startGeofencing(context);
        runStartedService();
        assertEquals(Set.of("1", "2"), LocationServices.GeofencingApi.monitored());

        setRegions(2, 2, 3);
        GeoDataDb.getInstance(context).setGeoDataUpdateDate(new java.util.Date(0));
        MelrerelGeofencingManager.startGeofencing(context);
        runStartedService();
        // Version 2 is newer, so its list replaces the old one: region 1 is dropped, 3 is added
        // and the stored version becomes 2.
        assertEquals(Set.of("2", "3"), LocationServices.GeofencingApi.monitored());
        assertEquals(2, GeoDataDb.getInstance(context).getGeoVersion());

        LocationServices.GeofencingApi.removeGeofences(null, List.of("2", "3"));
        // The boot receiver queues a service that brings both removed geofences back.
        new BootCompletedReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        runStartedService();
        assertEquals(Set.of("2", "3"), LocationServices.GeofencingApi.monitored());
    }
}
