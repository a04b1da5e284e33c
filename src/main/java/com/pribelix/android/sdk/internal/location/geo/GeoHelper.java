/*
 * Static helpers around the Google Play services location API: building and connecting a
 * GoogleApiClient, logging its connection events, and fetching either the last known location or a
 * fresh, accurate one. Each fetch method builds its own client, connects it, does its work in
 * onConnected and disconnects it, handing the result to a LocationCallback. A failed connection
 * reports null to that callback. Connection callbacks run asynchronously, so callers get results
 * only through the callback, never as a return value.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pribelix.android.sdk.internal.log.Logger;

import java.util.Calendar;

public class GeoHelper {
	
	public interface LocationCallback {
		void onLocation(Location location);
	}
	
	/**
	 * Both listeners are registered before the client is returned, but callers must still call
	 * connect() themselves, as getAccurateLocation and getLastLocation do.
	 */
	public static GoogleApiClient buildGoogleApiClient(Context context, GoogleApiClient.ConnectionCallbacks connectionCallBack, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
		// build a GoogleApiClient for location services
		return new GoogleApiClient.Builder(context)
			.addConnectionCallbacks(connectionCallBack)
			.addOnConnectionFailedListener(onConnectionFailedListener)
			.addApi(LocationServices.API)
			.build();
	}
	
	
	public interface GoogleApiWrapper {
		public void connected(GoogleApiClient apiClient);
	}
	
	/**
	 * The connection callbacks are registered after build() so they can refer to the final
	 * googleApiClient variable, and they are in place before connect(), so onConnected cannot be
	 * missed. callingObject is used only for its simple class name in the log lines. On success
	 * the connected client is handed to locationServiceApi.
	 */
	public static void connectLocationServices(Context context, final Object callingObject, final GoogleApiWrapper locationServiceApi) {
		final GoogleApiClient googleApiClient  = new GoogleApiClient.Builder(context)
			.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
				@Override
				public void onConnectionFailed(ConnectionResult result) {
					logOnConnectionFailed(callingObject.getClass().getSimpleName(), result);
				}
			})
			.addApi(LocationServices.API)
			.build();
		
		googleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			
			@Override
			public void onConnected(Bundle arg0) {
				logOnConnected(callingObject.getClass().getSimpleName());
				locationServiceApi.connected(googleApiClient);
			}
			
			@Override
			public void onConnectionSuspended(int i) {
				logOnConnectionSuspended(callingObject.getClass().getSimpleName(), i);
			}
		});
		
		googleApiClient.connect();
	}
	
	public static void logOnConnected(String apiClient) {
		Logger.v(apiClient + " connected");
	}

	public static void logOnConnectionSuspended(String apiClient, int errorCode) {
		Logger.v(apiClient + " connection suspended, error code:" + errorCode);
	}
	
	public static void logOnConnectionFailed(String apiClient, ConnectionResult connectionResult) {
		Logger.d(apiClient + " connection failed:" + connectionResult);
	}
	
	
    /**
     * A location counts as fresh when it is under 5 s old. From API 17 on, ages are compared on
     * the elapsed-realtime clock, which wall-clock changes do not shift; older devices compare the
     * location's UTC time with the current wall clock. Example: a location stamped at 100 s of
     * elapsed realtime is fresh at 104 s (104 < 105) and stale at 105 s.
     */
    private static boolean isFreshLocation(Location location) {
        boolean isFresh;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	//	only accept locations less than 5s old
        	long ageInNanos = location.getElapsedRealtimeNanos();
        	long currentTimeNanos = SystemClock.elapsedRealtimeNanos();
			// Integer division truncates the logged age to whole seconds, so an age of 4.9 s logs
			// as 4.
			Logger.v("Location age " + (currentTimeNanos - ageInNanos)/1000000000 + " seconds old");

        	isFresh = currentTimeNanos < (ageInNanos + LOCATION_EXPIRY_NANOSECONDS);
        } else {
        	long ageInMillis = location.getTime();
        	long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        	isFresh = currentTimeMillis < (ageInMillis + LOCATION_EXPIRY_MILLISECONDS);
        }
        
        return isFresh;
    }
    
    private static final long LOCATION_EXPIRY_MILLISECONDS = (long)(5 * 1e3);
    private static final long LOCATION_EXPIRY_NANOSECONDS = (long)(5 * 1e9);
	

	/**
	 * Requests high-accuracy updates once per second for up to 60 s and reports the first fix that
	 * is fresh and within 66 m. If no such fix arrives before expiry, the callback is never
	 * invoked and the client is released; it is invoked with null only when the connection fails.
	 */
	public static void getAccurateLocation(Context context, final LocationCallback callback) {
		// A one-element array lets the anonymous callbacks reach the client, which is only
		// assigned after buildGoogleApiClient returns and so cannot be captured as a final local.
		final GoogleApiClient client[] = new GoogleApiClient[1];
		client[0] = buildGoogleApiClient(context, new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle bundle) {
		        LocationRequest locationRequest = new LocationRequest();
		        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		        locationRequest.setInterval(1000);
		        locationRequest.setFastestInterval(1000);
		        locationRequest.setExpirationDuration(60 * 1000);
		        final LocationListener listener = new LocationListener(){
		        	@Override
					public void onLocationChanged(final Location location) {
		        		// The negated comparison accepts an accuracy of exactly 66 m. A fresh 40 m
		        		// location passes, while a fresh 70 m location is ignored and updates keep
		        		// coming.
		        		if (isFreshLocation(location) && !(location.getAccuracy() > 66)) {
		        			// Here this is the listener itself, so only this request is removed.
		        			// The client is disconnected and the callback fires only after the
		        			// removal result arrives.
		        			PendingResult<Status> res = LocationServices.FusedLocationApi.removeLocationUpdates(client[0], this);
		        			res.setResultCallback(new ResultCallback<Status>() {
								@Override
								public void onResult(Status status) {
									client[0].disconnect();
									callback.onLocation(location);
								}
							});
		        			
						}
		        	}
		        };
		        LocationServices.FusedLocationApi.requestLocationUpdates(client[0], locationRequest, listener);
		        // When the request expires without such a fix, the listener is removed and the client released.
		        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
		        	@Override
		        	public void run() {
		        		// After a successful delivery the client is already disconnected, so this
		        		// check skips a second removal and disconnect.
		        		if (client[0].isConnected()) {
		        			LocationServices.FusedLocationApi.removeLocationUpdates(client[0], listener);
		        			client[0].disconnect();
		        		}
		        	}
		        }, 60 * 1000);
			}
			
			@Override
			public void onConnectionSuspended(int i) {
			}
		},new GoogleApiClient.OnConnectionFailedListener() {
			
			@Override
			public void onConnectionFailed(ConnectionResult connectionResult) {
				// On a failed connection no update is requested, and the caller receives null.
				callback.onLocation(null);
			}
		}); 
		
		client[0].connect();
	}

	public static void getLastLocation(Context context, final LocationCallback callback) {
		final GoogleApiClient[] client = new GoogleApiClient[1];
		client[0] = buildGoogleApiClient(context, new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle bundle) {
				// getLastLocation can return null when no location is cached, and that null is
				// passed on unchanged. The callback runs before the client is disconnected.
				final Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(client[0]);
				callback.onLocation(lastLocation);
				client[0].disconnect();
			}
			
			@Override
			public void onConnectionSuspended(int i) {
			}
		},new GoogleApiClient.OnConnectionFailedListener() {
			
			@Override
			public void onConnectionFailed(ConnectionResult connectionResult) {
				callback.onLocation(null);
			}
		}); 
		
		client[0].connect();
	}
	
}
