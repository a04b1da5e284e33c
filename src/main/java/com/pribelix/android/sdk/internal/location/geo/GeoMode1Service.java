/*
 * Mode 1 location handling. Each fresh, not yet evaluated location is stored as the last
 * evaluation and passed to the inherited geofence processing, and accurate ones update the
 * monitor's geofence state. Locations from the standard location poll are also posted to the feed
 * endpoint. The poll is stopped once a location is accurate or the retry limit is passed, after
 * which this instance ignores further locations. A geofence change reported for a non-standard
 * location starts the standard poll, whose results come back here flagged as standard.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

import com.google.android.gms.location.LocationListener;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.util.Calendar;

import org.json.JSONObject;

public class GeoMode1Service extends GeoModeBase {
    
	public GeoMode1Service(Settings settings, HttpClient httpClient, LocationSettings locationSettings, StandardLocation standardLocation, LocationMonitor locationMonitor, GeofenceApi geofenceApi){
    	super();
    	this.httpClient = httpClient;
    	this.settings = settings;
    	this.locationSettings = locationSettings;
    	this.standardLocation = standardLocation;
    	this.locationMonitor = locationMonitor;
    	this.geofenceApi = geofenceApi;
    }
	
	/**
	 * The monitor is shared via LocationMonitor.getInstance, while the location settings, standard
	 * location and geofence API are new for each service.
	 */
	public static GeoMode1Service geoLocationService(Context context) {
		Settings settings = Settings.getInstance(context);
		LocationSettings locationSettings = new LocationSettings(settings.getContext());
		HttpClient httpClient = HttpClient.getInstance(context);
		StandardLocation standardLocation = new StandardLocation(settings.getContext(), locationSettings);
		LocationMonitor locationMonitor = LocationMonitor.getInstance(settings, locationSettings);
		GeofenceApi geofenceApi = new GeofenceApi(settings, httpClient, locationSettings, locationMonitor);
		return new GeoMode1Service(settings, httpClient, locationSettings, standardLocation, locationMonitor, geofenceApi);
    }

	private HttpClient httpClient;
	private Settings settings;
	private StandardLocation standardLocation;
	
	/**
	 * Counts standard locations handled since the last reset, so the poll can be given up after
	 * getMaxLocationRequestRetry inaccurate ones.
	 */
	private int numNewLocationsRetried;
	/**
	 * Once set, receivedLocation drops every later location for this instance; nothing in this
	 * class clears it.
	 */
	boolean stoppedLocationRequest;
	private static final long LOCATION_EXPIRY_MILLISECONDS = (long)(5 * 1e3);
    private static final long LOCATION_EXPIRY_NANOSECONDS = (long)(5 * 1e9);
	
    /** This function sends geo-location update to the Pribelix Feed API,	
     * using the location object supplied as a function parameter.
     * 
     */
    public void geoLocationUpdate(Location currentLocation) {
		Logger.d("OlAndroidLibrary: Geo-Location Update");
		
		PayloadBuilder payloadBuilder = new PayloadBuilder(settings);
		// The payload combines the location with the stored phash and the location settings.
		JSONObject payload = payloadBuilder.constructGeoLocationUpdatePayloadObject(currentLocation, settings.getPhash(), locationSettings);

		// Failures of the post are logged and swallowed, so a lost update is not sent again.
		try {
			httpClient.httpPost(PribelixEndpoints.feedUrl, payload);
		} catch (Exception e) {
			Logger.e("OlAndroidLibrary: ###ERROR### - Exception generated while making HTTP call to Pribelix.");
		}

	}

	@Override
	public void registerLocationUpdates(boolean register) {
		if (register) {
			locationMonitor.start();
			// startupPoll results are fed back flagged as standard, so they are posted and count
			// toward the retry limit.
			standardLocation.startupPoll(new LocationListener() {
					
					@Override
					public void onLocationChanged(Location location) {
						receivedLocation(location, true);
					}
				});
			
		} else {
			locationMonitor.stop();
		}

	}
	
	boolean isLocationAccurate(Location location) {
		// Accuracy is a radius, so smaller is better. A location equal to the desired accuracy
		// counts as accurate.
		return location.getAccuracy() <= locationSettings.getDesiredHorizontalAccuracy();
	}
	
	/**
	 * Synchronized because locations arrive from several listener callbacks, and the counter, flag
	 * and last evaluation are read and updated together.
	 */
	public synchronized void receivedLocation(Location location, boolean isStandardLocation) {
		Logger.v("onLocationChanged: " + location.toString());
		if (isFreshLocation(location) && !stoppedLocationRequest) {
			//avoid processing same location twice
			Location lastEvaluatedLocation = locationSettings.getLastEvaluation();
			if (lastEvaluatedLocation == null || !locationsAreEqual(lastEvaluatedLocation, location)) {
				// Stored before processing, so a location whose processing throws is still not
				// evaluated again.
				locationSettings.setLastEvaluation(location);
				try {
					this.processLocationForUpdatingGeofences(location);
					// In Mode2 the standard request is stopped right after geofence processing,
					// and nothing is posted or counted.
					if (locationSettings.geoMode == LocationSettings.GeoMode.Mode2) {
						standardLocation.stopLocationRequest();
					} else {
						//check location accuracy is good enough
						boolean isAccurateLocation = isLocationAccurate(location);						
						if (isAccurateLocation) {
							numNewLocationsRetried = 0;
							if (isStandardLocation) {
								//only send geolocation for standard location updates
								this.geoLocationUpdate(location);
							}
							// Only accurate locations reach the geofence state update. A reported
							// change resets the poll back-off for standard locations, or starts
							// standard polling for others.
							if (locationMonitor.updateGeofencesStateWithLocation(location)) {
								//if geofences have updated, reset poll back-off or start standard polling
								if (isStandardLocation) {
									locationSettings.setPollBackOffIndex(0);
								} else {
									standardLocation.start(new LocationListener() {
										
										@Override
										public void onLocationChanged(Location location) {
											receivedLocation(location, true);
										}
									});
								}
							}
						}
						
						//stop standard location once accurate or retries are exhausted
						if (isStandardLocation) {
							numNewLocationsRetried++;
							// Example with a limit of 3: three inaccurate standard locations leave
							// the counter at 3, and the fourth makes it 4 > 3, stopping the
							// request. An accurate location stops it at once.
							if (isAccurateLocation || numNewLocationsRetried > locationSettings.getMaxLocationRequestRetry()) {		
								numNewLocationsRetried = 0;
								standardLocation.stopLocationRequest();	
								stoppedLocationRequest = true;
							}
						}
					}
					
				} catch (Exception e) {
					// Exceptions are logged and not rethrown, so the caller's listener keeps
					// running and the last evaluation keeps the failed location.
					Logger.w("Exception caught when processing received location: " + e);
				}
			}
		}
	}

    
	/**
	 * Same 5 s freshness rule as in GeoHelper: the elapsed-realtime clock is used from API 17 on,
	 * and the wall clock before that.
	 */
	boolean isFreshLocation(Location location) {
        boolean isFresh;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	//	only accept locations less than 5s old
        	long ageInNanos = location.getElapsedRealtimeNanos();
        	long currentTimeNanos = SystemClock.elapsedRealtimeNanos();
			Logger.v("Location age " + (currentTimeNanos - ageInNanos)/1000000000 + " seconds old");

        	isFresh = currentTimeNanos < (ageInNanos + LOCATION_EXPIRY_NANOSECONDS);
        } else {
        	long ageInMillis = location.getTime();
        	long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        	isFresh = currentTimeMillis < (ageInMillis + LOCATION_EXPIRY_MILLISECONDS);
        }
        
        return isFresh;
    }

	public LocationSettings getLocationSettings() {
		return locationSettings;
	}

	public LocationMonitor getLocationMonitor() {
		return locationMonitor;
	}

	public StandardLocation getStandardLocation() {
		return standardLocation;
	}

}
