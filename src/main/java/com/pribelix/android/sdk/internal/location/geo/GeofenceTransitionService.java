/*
 * Handles a geofencing event by turning its ENTER or EXIT transition and triggering fence ids into
 * work for the active geo mode. In Mode1 the ids go to the Mode1 location monitor, whose
 * transition-state check decides whether a one-off location fix is requested and fed back to the
 * Mode1 service. Any other mode forwards the transition to the Mode2 service to send a message.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationListener;
import com.pribelix.android.sdk.internal.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeofenceTransitionService {

    private final GeoLocationService geoService;

    public GeofenceTransitionService(GeoLocationService service) {
        geoService = service;
    }

    public void processEvent(GeofencingEvent geofencingEvent) {

        int transitionType = geofencingEvent.getGeofenceTransition();

        // Only ENTER and EXIT transitions are handled.
        if ( (transitionType != Geofence.GEOFENCE_TRANSITION_ENTER)
                && (transitionType != Geofence.GEOFENCE_TRANSITION_EXIT) ) {
            // DWELL and any other value stop here without touching transition state.
            Logger.e("An invalid transition occured:" + transitionType);
            return;
        }

        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

        String[] geofenceIds = new String[triggeringGeofences.size()];

        // Request ids keep the event's order; the comma-joined form below is used only for the log
        // line.
        for (int fenceIndex =0 ; fenceIndex < triggeringGeofences.size(); fenceIndex++) {
            geofenceIds[fenceIndex] = triggeringGeofences.get(fenceIndex).getRequestId();
        }

        LocationSettings locSettings = geoService.getLocationSettings();

        String ids = TextUtils.join(",", geofenceIds);
        final String transitionName = GeofenceTransitionState.transitionAsString(transitionType);

        Logger.d("Geo transition: " + transitionName + ", with ids: " + ids);

        // Copied because Arrays.asList returns a fixed-size view; the callee gets a resizable
        // list.
        List<String> geoFenceIdList = new ArrayList<String>(Arrays.asList(geofenceIds));

        if (locSettings.geoMode == LocationSettings.GeoMode.Mode1) {

            Logger.d("Geo Mode 1 transition");

            final GeoMode1Service geoMode1Service = geoService.getMode1Service();

            // The monitor checks these ids against the stored geofences and returns whether a
            // fresh fix is wanted; if so, one standard location request starts and its result goes
            // to receivedLocation with true.
            boolean shouldRequestLocationFix = geoMode1Service.getLocationMonitor().updateTransitionStates(geoFenceIdList, transitionType, locSettings.restoreGeofences());
            if ( shouldRequestLocationFix ) {
                geoMode1Service.getStandardLocation().start(new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        geoMode1Service.receivedLocation(location, true);
                    }
                });
            }
        }
        else {

            // Every mode other than Mode1 takes this path.
            Logger.d("Geo Mode 2 transition");

            GeoMode2Service mode2Message = geoService.getMode2Service();
            mode2Message.sendMessageForTransition(transitionType, geoFenceIdList);
        }

    }
}
