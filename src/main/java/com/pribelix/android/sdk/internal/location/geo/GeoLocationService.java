/*
 * Front for the geolocation features. It holds the shared Settings, HttpClient, LocationSettings
 * and LocationMonitor and, on each call, builds a fresh mode 1 or mode 2 service from them
 * according to locationSettings.geoMode. Registering and location delivery are routed to that
 * mode's service, while unregistering and restoring act on the monitor directly.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.content.Context;
import android.location.Location;

import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.settings.Settings;

public class GeoLocationService {

    public GeoLocationService(Settings settings, HttpClient httpClient, LocationSettings locationSettings, LocationMonitor locationMonitor){
    	this.httpClient = httpClient;
    	this.settings = settings;
    	this.locationSettings = locationSettings;
    	this.locationMonitor = locationMonitor;
    }

    /**
     * The monitor comes from LocationMonitor.getInstance, while LocationSettings is created anew
     * here from the settings' context.
     */
    public static GeoLocationService geoLocationService(Context context) {
		Settings settings = Settings.getInstance(context);
		HttpClient httpClient = HttpClient.getInstance(context);
		LocationSettings locationSettings = new LocationSettings(settings.getContext());
		LocationMonitor locationMonitor = LocationMonitor.getInstance(settings, locationSettings);
		return new GeoLocationService(settings, httpClient, locationSettings, locationMonitor);		
    }
    
	private HttpClient httpClient;
	private Settings settings;
	private LocationSettings locationSettings;
	private LocationMonitor locationMonitor;
	
	/**
	 * @return the locationSettings
	 */
	public LocationSettings getLocationSettings() {
		return locationSettings;
	}

	public void registerLocationUpdates(boolean register) {
		if (register) {
			// Any geoMode other than Mode1 takes the mode 2 path.
			if (locationSettings.geoMode == LocationSettings.GeoMode.Mode1) {
				GeoMode1Service geoMode1 = getMode1Service();
				geoMode1.registerLocationUpdates(true);
			} else {
				GeoMode2Service mode2MessageService = getMode2Service();
				mode2MessageService.registerLocationUpdates(true);
			}
				
		} else {
			// Unregistering stops the shared monitor whichever mode is set, without going through
			// a mode service.
			locationMonitor.stop();
		}
	}

	/**
	 * A new service is built on every call. Per-instance state in GeoMode1Service, such as its
	 * retry counter and stoppedLocationRequest flag, therefore starts fresh for each location
	 * handled here.
	 */
	public GeoMode1Service getMode1Service() {
		StandardLocation standardLocation = new StandardLocation(settings.getContext(), locationSettings);
		GeofenceApi geofenceApi = new GeofenceApi(settings, httpClient, locationSettings, locationMonitor);
		GeoMode1Service geoMode1 = new GeoMode1Service(settings, httpClient, locationSettings, standardLocation, locationMonitor, geofenceApi);
		return geoMode1;
	}

	public GeoMode2Service getMode2Service() {
		GeoMode2Service mode2MessageService = new GeoMode2Service(locationSettings, settings, httpClient, locationMonitor);
		return mode2MessageService;
	}

	public void receivedLocation(Location location, boolean isStandardLocation) {
		if (locationSettings.geoMode == LocationSettings.GeoMode.Mode1) {
			GeoMode1Service geoMode1Service = getMode1Service();
			geoMode1Service.receivedLocation(location, isStandardLocation);
		} else {
			GeoMode2Service mode2MessageService = getMode2Service();
			mode2MessageService.receivedLocation(location);

		}
	}

	public void restoreRegistrationIfRequired() {
		// Restarts the monitor only when the settings record that updates were registered.
		if (locationSettings.isLocationUpdatesRegistered()) {
			locationMonitor.start();
		}
	}

}
