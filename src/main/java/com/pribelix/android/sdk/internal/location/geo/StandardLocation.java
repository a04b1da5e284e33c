/*
 * Drives location polling with a daily cap and a back-off delay between polls, using two Google
 * API clients: one registers for fused location updates once it connects, and the other removes
 * them once it connects. A poll reads the back-off index into currentPollBackOffSeconds, counts
 * the poll and advances the index, then requests updates if the day's count is within
 * maxGpsRequestsPerDay. Stopping removes the updates and, for regular polls, sets an alarm that
 * fires after the current back-off; startup polls never set one. The listener and the startup flag
 * are shared fields, so the stop step acts on whatever the last doPoll stored.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pribelix.android.sdk.ServiceReceiver;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.log.Logger;

/**
 * Polling that uses LocationUpdates
 */

public class StandardLocation {

    /**
     * Updates are asked for every 1000 ms while registered, and accepted as often as every 500 ms.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private Context context;
    private LocationSettings locationSettings;
    private LocationListener mLocListener;
    /**
     * Both clients are only built here; they connect lazily in doPoll and stopLocationRequest, and
     * their onConnected callbacks carry out the deferred request or removal.
     */
    private GoogleApiClient startLocationUpdates;
    private GoogleApiClient stopLocationUpdates;
    /**
     * Set by each doPoll and read by the stop and connection-failure paths to decide whether a
     * follow-up poll is scheduled.
     */
    private boolean isStartupPoll;

    public StandardLocation(Context context, LocationSettings locationSettings) {
        this.context = context;
        this.locationSettings = locationSettings;


        startLocationUpdates = GeoHelper.buildGoogleApiClient(context, new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
                GeoHelper.logOnConnected("startLocationUpdates");
                requestLocationUpdates();
            }

            @Override
            public void onConnectionSuspended(int cause) {
                GeoHelper.logOnConnectionSuspended("startLocationUpdates", cause);
            }
        }, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                GeoHelper.logOnConnectionFailed("startLocationUpdates", result);
                // A failed connection still schedules the next regular poll so the cycle keeps
                // going; a startup poll schedules nothing.
                if (!isStartupPoll) {
                    schedulePoll();
                }
            }
        });

        stopLocationUpdates = GeoHelper.buildGoogleApiClient(context, new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
                GeoHelper.logOnConnected("stopLocationUpdates");
                removeUpdates();
            }

            @Override
            public void onConnectionSuspended(int cause) {
                GeoHelper.logOnConnectionSuspended("stopLocationUpdates", cause);
            }
        }, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                GeoHelper.logOnConnectionFailed("stopLocationUpdates", result);
            }
        });

    }

    public void start(LocationListener locationListener) {
        // Resetting to 0 makes the first poll use the first back-off value, e.g. with
        // pollingBackoff [30, 60, 120] the first wait is 30 seconds.
        locationSettings.setPollBackOffIndex(0);
        poll(locationListener);
    }

    public void continuePolling(LocationListener locationListener) {
        poll(locationListener);
    }

    private void poll(LocationListener locationListener) {
        int pollbackoffIndex = locationSettings.getPollBackOffIndex();
        // Must run before doPoll, because incrementPolls then moves the index on; with [30, 60,
        // 120], successive polls after start wait 30, 60, 120, 120 seconds.
        assignCurrentPollbackoff(pollbackoffIndex);
        Logger.d("Current poll back off index:" + pollbackoffIndex + " with value:" + locationSettings.currentPollBackOffSeconds);
        doPoll(locationListener, false);
    }

    /**
     * Skips the back-off lookup and keeps whatever currentPollBackOffSeconds already holds, but
     * still counts toward the daily limit and advances the index.
     */
    void startupPoll(LocationListener locationListener) {
        doPoll(locationListener, true);
    }

    private void doPoll(LocationListener locationListener, boolean isStartupPoll) {
        this.isStartupPoll = isStartupPoll;
        int pollsToday = locationSettings.getPollsToday();
        // The count and index are stored even when the limit is already reached, so a rejected
        // poll still moves the back-off on.
        pollsToday = incrementPolls(pollsToday);

        // With the count already incremented, polls run while the new count is at most
        // maxGpsRequestsPerDay; for a limit of 3, counts 1, 2 and 3 poll and 4 does not.
        if (pollsToday <= locationSettings.maxGpsRequestsPerDay) {
            mLocListener = locationListener;
            // If the client is connected the request goes out now; otherwise connect() is called
            // and onConnected issues it, and a connection already in progress is left to finish.
            if (startLocationUpdates.isConnected()) {
                requestLocationUpdates();
            } else if (!startLocationUpdates.isConnecting()) {
                startLocationUpdates.connect();
            }
        }
    }

    private void removeUpdates() {
        // Removal is matched by listener, so it uses the same mLocListener that was registered
        // through the other client.
        LocationServices.FusedLocationApi.removeLocationUpdates(stopLocationUpdates, mLocListener);
        if (!isStartupPoll) {
            schedulePoll();
        }
    }

    public void stopLocationRequest() {
        if (stopLocationUpdates.isConnected()) {
            removeUpdates();
        } else if (!stopLocationUpdates.isConnecting()) {
            stopLocationUpdates.connect();
        }
    }

    /**
     * False for the last index and beyond; with an empty list the bound is -1, so it is false for
     * every non-negative index and the index never grows.
     */
    boolean isLessThanLastPollingIndex(int pollBackoffIndex) {
        return pollBackoffIndex < locationSettings.pollingBackoff.size() - 1;

    }

    void assignCurrentPollbackoff(int pollbackoffIndex) {
        // Out-of-range indexes are clamped: with three entries, index 5 uses entry 2 and stores 2
        // back; with no entries nothing changes.
        if (pollbackoffIndex < locationSettings.pollingBackoff.size()) {
            locationSettings.currentPollBackOffSeconds = locationSettings.pollingBackoff.get(pollbackoffIndex);
        } else if (locationSettings.pollingBackoff.size() > 0) {
            int lastPollingbackoffIndex = locationSettings.pollingBackoff.size() - 1;
            locationSettings.currentPollBackOffSeconds = locationSettings.pollingBackoff.get(lastPollingbackoffIndex);
            locationSettings.setPollBackOffIndex(lastPollingbackoffIndex);
        }
    }

    int incrementPolls(int pollsToday) {
        int pollBackoffIndex = locationSettings.getPollBackOffIndex();
        if (isLessThanLastPollingIndex(pollBackoffIndex)) {
            pollBackoffIndex++;
        }
        locationSettings.setPollBackOffIndex(pollBackoffIndex);
        pollsToday++;
        locationSettings.setCurrentNumberOfPolls(pollsToday);
        Logger.d("Current number of polls for today: " + pollsToday + " / " + locationSettings.maxGpsRequestsPerDay);
        return pollsToday;
    }

    /**
     * Synchronized because it is reached from both removeUpdates and the start client's failure
     * callback.
     */
    synchronized void schedulePoll() {
        if (locationSettings.isLocationUpdatesRegistered()) {
            // Schedules ServiceReceiver under this alarm name, with the back-off turned into
            // milliseconds, e.g. 60 seconds becomes 60000.
            Utils.delayRepeatingExecution(context, "com.pribelix.android.sdk.location.geo.alarm", ServiceReceiver.class, locationSettings.currentPollBackOffSeconds * 1000, new Bundle());
        } else {
            // When location updates are no longer registered, any pending alarm under the same
            // name is cancelled instead.
            deschedulePoll();
        }
    }
    void deschedulePoll() {
        Utils.unregisterDelayedExecution(context, "com.pribelix.android.sdk.location.geo.alarm", ServiceReceiver.class);
    }

    void requestLocationUpdates() {
        // Without fine location permission no request is made and nothing is logged.
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            try {
                LocationRequest mLocationRequest = LocationRequest.create();
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
                mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
                LocationServices.FusedLocationApi.requestLocationUpdates(startLocationUpdates, mLocationRequest, mLocListener);
            } catch (SecurityException e) {
                Logger.w("Locations have been disabled by user ");

            }
        }
    }

}
