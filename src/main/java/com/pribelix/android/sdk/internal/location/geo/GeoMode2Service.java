/*
 * Mode 2 handling, where locations are only deduplicated and passed to the inherited geofence
 * processing, and messages are driven by transitions instead. sendMessageForTransition checks each
 * geofence id against the shared GeofenceTransitionState, loads the stored geofence and posts a
 * geo content request. When the response carries a message, a local notification is built from it.
 * The transition state for a geofence is updated only once a response body arrives, whether or not
 * it holds a usable message.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.notification.MessageBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoMode2Service extends GeoModeBase {
    
	public static GeoMode2Service geoLocationService(Context context){
    	Settings settings = Settings.getInstance(context);
    	HttpClient httpClient = HttpClient.getInstance(context);
    	LocationSettings locationSettings = new LocationSettings(settings.getContext());
    	new StandardLocation(settings.getContext(), locationSettings);
    	LocationMonitor locationMonitor = LocationMonitor.getInstance(settings, locationSettings);
    	return new GeoMode2Service(locationSettings, settings, httpClient, locationMonitor);
    }
    
	public GeoMode2Service(LocationSettings locationSettings, Settings settings, HttpClient httpClient, LocationMonitor locationMonitor) {
    	this.locationSettings = locationSettings;
    	// The transition state is read from the location settings once, at construction, and
    	// shared with the response callbacks.
    	this.transition = locationSettings.getGeofenceTransitionState();
    	this.settings = settings;
    	this.httpClient = httpClient;
    	this.locationMonitor = locationMonitor;
    	this.geofenceApi = new GeofenceApi(settings, httpClient, locationSettings, locationMonitor);
    	
    }

	private final GeofenceTransitionState transition;
	private final Settings settings;
	private final HttpClient httpClient;
	
	/**
	 * Synchronized so the check against the last evaluation and its update happen together.
	 * Freshness and accuracy are not checked in this mode.
	 */
	public synchronized void receivedLocation(Location location){
		Logger.v("onLocationChanged: " + location.toString());
		//avoid processing same location twice
		Location lastEvaluatedLocation = locationSettings.getLastEvaluation();
		if (lastEvaluatedLocation == null || !locationsAreEqual(lastEvaluatedLocation,location)) {
			locationSettings.setLastEvaluation(location);
			this.processLocationForUpdatingGeofences(location);
		}
	}
	
	@Override
	public void registerLocationUpdates(boolean register) {
		if (register) {
			locationMonitor.start();
		} else {
			locationMonitor.stop();
		}
		
	}

	/**
	 * The int parameter transition shadows the field, so inside this method this.transition is the
	 * state object and transition is the transition type.
	 */
	public void sendMessageForTransition(int transition, List<String> geoFenceIdList)
	{
		for(String geoFenceID : geoFenceIdList)
		{
			// Ids whose state check fails are skipped without a request.
			if(this.transition.hasStateTriggeredWithinTimeFrame(geoFenceID, transition))
			{
				transitionTriggered(geoFenceID, transition);
			}
		}
	}
	
	private void transitionTriggered(String geoFenceId, int transition) {
		
		SimpleGeofence geoFence = locationSettings.loadGeoFence(geoFenceId);
		// A geofence id with no stored geofence is logged and skipped, and its transition state is
		// left unchanged.
		if (geoFence == null) {
			Logger.w("Geofence " + geoFenceId + " not found");
		} else {
			sendMessage(geoFence, transition);
		}
	}
	
	public void sendMessage(final SimpleGeofence geoFence, final int transition)
	{
		try
		{
			Logger.d("Request message for geo fence " + geoFence.getName());
			PayloadBuilder payloadBuilder = new PayloadBuilder(settings);
			JSONObject payload = payloadBuilder.constructGeoContentRequest(geoFence.getSegworksId(), transition);
			String geoContentRequestUrl = PribelixEndpoints.getGeoContentUrl(settings.getAppKey(), settings.getTrackingId());
			// The local copy gives the callback the state object, since the name transition there
			// means the int parameter.
			final GeofenceTransitionState thisTransition = this.transition;
			this.httpClient.httpPost(geoContentRequestUrl, payload, new HttpResponseHandler(){
				
				@Override
	            public void onFailure(IOException e) {
	            	Logger.e("Get geo response failure: " + e);
	            }
				
				@Override
	            public void onError(String response, int statusCode) {
					Logger.e("Get geo response error code: " + statusCode + ": " + response);
	            }
				
				@Override
	            public void onResponse(String response) {
					try {					
						
						JSONObject responseObject = new JSONObject(response);
						// A missing or empty "message" ends without a notification, but the
						// finally block still records the transition.
						if (!responseObject.has("message") || "".equals(responseObject.getString("message"))) {
							Logger.d("No GEO message in response.");
							return;
						}
						JSONObject message = responseObject.getJSONObject("message");
						sendLocalNotification(message);
					} catch (JSONException e) {
						Logger.e("Get interstitial, error parsing json response: " + e);
					} finally {
						// Runs after any response body, including unparseable ones. onFailure and
						// onError skip it, so that transition stays unrecorded.
						thisTransition.updateTransactionStateForRegion(geoFence.getId(), transition);
					}
	            }
			});
			
		} catch (JSONException e){
			
			Logger.e("Error: " + e );
		} catch (UnsupportedEncodingException e) {
			Logger.e("Geo Mode 2, failed to construct url: " + e);
		}
	}
	

	
	public void sendLocalNotification(JSONObject message) throws JSONException{
		// optString yields an empty string when pushtext or phash is absent.
		String pushText = message.optString("pushtext");
		String phash = message.optString("phash");
		
		// 'messagecontent' may be absent, in which case there is no metadata
		String sMetaData = message.optString("messagecontent", null);
		if (sMetaData != null) {
			// Percent-decodes the content before it is passed to the message builder.
			sMetaData = Uri.decode(sMetaData);
		}
		
		MessageBuilder messageUtil = new MessageBuilder(settings, HttpClient.getInstance(settings.getContext()));
		messageUtil.buildMessage(pushText, sMetaData, phash);
	}

}
