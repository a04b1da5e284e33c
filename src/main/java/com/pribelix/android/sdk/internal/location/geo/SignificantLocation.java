/*
 * Keeps two fused-location subscriptions that deliver updates to ServiceReceiver through pending
 * intents. One fires after the device moves significantDistanceMeters, and the other every
 * significantTimeSeconds. Each has its own GoogleApiClient whose onConnected configures its
 * subscription, and connectIfNotConnected either reconfigures a connected client at once or starts
 * a connection. Configuring removes the previous request for the same intent and re-requests only
 * if LocationSettings says updates are registered, so clearing that flag and reconfiguring turns
 * the updates off. Settings are read at configure time, so new values apply from the next
 * configure.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pribelix.android.sdk.ServiceReceiver;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.log.Logger;

public class SignificantLocation {
    private static final String SIGNIFICANT_DISTANCE_TAG = "SignificantDistance";
    private static final String SIGNIFICANT_TIME_TAG = "SignificantTime";
    LocationSettings locationSettings;
    private GoogleApiClient significantDistanceClient;
    private GoogleApiClient significantTimeClient;
    Context context;

    public SignificantLocation(Context context, LocationSettings locationSettings) {

        this.locationSettings = locationSettings;
        this.context = context;
        // Building a client does not connect it; the updates are set up only after
        // connectIfNotConnected starts the connection and onConnected runs.
        significantDistanceClient = GeoHelper.buildGoogleApiClient(context, new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                GeoHelper.logOnConnected(SIGNIFICANT_DISTANCE_TAG);
                configureSignificantDistanceUpdates();
            }

            @Override
            public void onConnectionSuspended(int cause) {
                GeoHelper.logOnConnectionSuspended(SIGNIFICANT_DISTANCE_TAG, cause);
            }
        }, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                GeoHelper.logOnConnectionFailed(SIGNIFICANT_DISTANCE_TAG, connectionResult);
            }
        });

        significantTimeClient = GeoHelper.buildGoogleApiClient(context, new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                GeoHelper.logOnConnected(SIGNIFICANT_TIME_TAG);
                configureSignificantTimeUpdates();

            }

            @Override
            public void onConnectionSuspended(int cause) {
                GeoHelper.logOnConnectionSuspended(SIGNIFICANT_TIME_TAG, cause);
            }
        }, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                GeoHelper.logOnConnectionFailed(SIGNIFICANT_TIME_TAG, connectionResult);
            }
        });


    }

    /**
     * A client that is still connecting is left alone, because its onConnected will configure it.
     * A connected client is reconfigured straight away, replacing its request with one built from
     * the current settings.
     */
    void connectIfNotConnected() {
        if (significantDistanceClient.isConnected()) {
            configureSignificantDistanceUpdates();
        } else if (!significantDistanceClient.isConnecting()) {
            significantDistanceClient.connect();
        }

        if (significantTimeClient.isConnected()) {
            configureSignificantTimeUpdates();
        } else if (!significantTimeClient.isConnecting()) {
            significantTimeClient.connect();
        }
    }

    void configureSignificantDistanceUpdates() {
        // Without fine-location permission nothing is removed or requested, so any existing
        // updates stay as they were.
        if (ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The intent is found by its action string; remove and request use the same action, so
            // the removal targets the earlier request.
            PendingIntent sigDistanceReceiverIntent = Utils.createPendingIntent(context, "com.pribelix.android.sdk.location.geo.significantdistance", ServiceReceiver.class);
            // remove any old requests
            PendingResult<Status> result = LocationServices.FusedLocationApi.removeLocationUpdates(significantDistanceClient, sigDistanceReceiverIntent);
            result.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    // Runs whatever the removal status is, and reads the flag when the callback
                    // fires, not when configure was called.
                    if (locationSettings.isLocationUpdatesRegistered()) {
                        LocationRequest significantDistanceRequest = LocationRequest.create();
                        significantDistanceRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                        // With the default of 1000, an update is delivered only after about a
                        // kilometre of movement, at balanced power.
                        significantDistanceRequest.setSmallestDisplacement(locationSettings.significantDistanceMeters);
                        try {
                            LocationServices.FusedLocationApi.requestLocationUpdates(significantDistanceClient, significantDistanceRequest, sigDistanceReceiverIntent);
                        } catch (SecurityException e) {
                            Logger.w("Locations have been disabled by user ");
                        }

                    }

                }
            });
        }

    }

    void configureSignificantTimeUpdates() {
        if (ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Uses its own action string, so this request and the distance request can be removed
            // independently.
            final PendingIntent sigTimeReceiverIntent = Utils.createPendingIntent(context, "com.pribelix.android.sdk.location.geo.significanttime", ServiceReceiver.class);
            // remove any old requests; as for distance updates, the new request waits for the removal
            PendingResult<Status> result = LocationServices.FusedLocationApi.removeLocationUpdates(significantTimeClient, sigTimeReceiverIntent);
            result.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (locationSettings.isLocationUpdatesRegistered()) {
                        LocationRequest significantTimeRequest = LocationRequest.create();
                        significantTimeRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                        // Seconds are converted to milliseconds; with the default 86400, both the
                        // interval and the fastest interval are 86,400,000 ms, so updates come at
                        // most about once a day.
                        significantTimeRequest.setInterval(locationSettings.significantTimeSeconds * 1000);
                        significantTimeRequest.setFastestInterval(locationSettings.significantTimeSeconds * 1000);
                        try {
                            LocationServices.FusedLocationApi.requestLocationUpdates(significantTimeClient, significantTimeRequest, sigTimeReceiverIntent);
                        } catch (SecurityException e) {
                            // Only logged; the earlier request has already been removed, so no
                            // time updates arrive until the next configure succeeds.
                            Logger.w("Locations have been disabled by user ");
                        }
                    }
                }
            });
        }
    }
}
