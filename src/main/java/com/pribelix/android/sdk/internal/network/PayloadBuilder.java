package com.pribelix.android.sdk.internal.network;

import android.content.pm.PackageManager;
import android.location.Location;

import com.pribelix.android.sdk.internal.location.geo.LocationSettings;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Constructs JSONObject payloads for request methods
 */
public class PayloadBuilder
{
	/**
	 * The volatile modifier makes the double-checked lock in getInstance publish a fully built
	 * instance to other threads.
	 */
	private static volatile PayloadBuilder instance  = null;
	private Settings settings;

	/**
	 * The settings argument is used only on the first call; later calls return the existing
	 * instance and ignore whatever settings they pass.
	 */
	public static PayloadBuilder getInstance( Settings settings )
	{
		if ( instance != null )
			return instance;
		synchronized ( PayloadBuilder.class )
		{
			if ( instance != null )
				return instance;
			instance = new PayloadBuilder( settings );
			return instance;
		}
	}

	/**
	 * Constructor that initializes settings that are relevant to construct payloads
	 *
	 * @param settings
	 *            Settings object with information about device and application
	 */
	public PayloadBuilder( Settings settings )
	{
		this.settings = settings;
	}


	/**
	 * Constructs request json object for geolocation events
	 * @param segmentId
	 *            id of the geo region segment
	 * @param geoFenceRegionEnvent
	 *            geofence transition type, 1 meaning enter, anything else exit
	 * @return request json object
	 * @throws JSONException
	 *             if json is malformed
	 */
	public JSONObject constructGeoContentRequest( String segmentId, int geoFenceRegionEnvent ) throws JSONException
	{
		JSONObject jsonPayload = new JSONObject();
		jsonPayload.put( "getContent", true );
		JSONObject geoRegion = new JSONObject();
		geoRegion.put( "segmentId", segmentId );
		// Only 1 maps to "enter"; every other value, including 0 and negative numbers, is sent as
		// "exit".
		String geoFenceRegionEventParam = ( geoFenceRegionEnvent == 1 )
				? "enter"
				: "exit";
		geoRegion.put( "status", geoFenceRegionEventParam );
		jsonPayload.put( "geoRegion", geoRegion );

		insertBasicDeviceData( jsonPayload );

		return jsonPayload;
	}

	public JSONObject constructGetInterstitialBodyContent() throws JSONException
	{
		JSONObject jsonPayload = new JSONObject();
		jsonPayload.put( "getContent", true );

		Map<Object, Object> interstitialData = new HashMap<>();
		insertTimezone( interstitialData );

		// The timezone is placed in a map first and the map is then wrapped as JSON, so the
		// portfolio keys are added to the same object afterwards.
		JSONObject interstitialObject = new JSONObject( interstitialData );
		insertPortfolioAppKeyAndPortfolioTrackingId( interstitialObject );

		jsonPayload.put( "interstitial", interstitialObject );

		return jsonPayload;
	}

	/**
	 * Constructs the JSONObject containing the device related information
	 * that is required in the Feed request.
	 *
	 * @return JSONObject with device information, or null on failure
	 */
	public JSONObject constructDeviceJsonObject()
	{
		JSONObject jObjectDevice = null;
		try
		{
			jObjectDevice = new JSONObject();
			jObjectDevice.put( "os_name", settings.getOsName() );
			jObjectDevice.put( "manufacturer", settings.getManufacturer() );
			jObjectDevice.put( "type", settings.getDeviceType() );
			jObjectDevice.put( "version", settings.getDeviceVersion() );
			jObjectDevice.put( "os_version", settings.getOsVersion() );
		}
		catch ( JSONException je )
		{
			// A failure returns null rather than a partial object, so callers must check for null
			// before using the result.
			jObjectDevice = null;
		}
		return jObjectDevice;
	}

	/**
	 * Constructs payload for feed request.
	 *
	 * @param deviceJsonObject
	 *            JSON object with device information
	 * @param pHash
	 *            phash needed to be sent with the feed
	 *
	 * @param sessionLength
	 *            session length
	 *
	 * @param averageSessionLength
	 *            average session length
	 *
	 * @return JSONObject - object representation of the feed payload
	 */
	public JSONObject constructPayloadObject( JSONObject deviceJsonObject, String pHash, int sessionLength, int averageSessionLength )
	{
		// Unlike the register builders, a JSON failure here is only logged and the partly filled
		// object is still returned.
		JSONObject jObjectData = new JSONObject();

		try
		{
			jObjectData.put( "platform", settings.getPlatform() );
			jObjectData.put( "device", deviceJsonObject );
			jObjectData.put( "phash", pHash );
			jObjectData.put( "app_version", settings.getAppVersion() );
			jObjectData.put( "app_build", settings.getAppVersionName() );
			jObjectData.put( "device_id", settings.getDeviceUuid() );
			jObjectData.put( "app_key", settings.getAppKey() );
			jObjectData.put( "tracking_id", settings.getTrackingId() );
			// getPreviousTrackingId is dereferenced directly, so it must return "" rather than
			// null when no previous id exists, or a NullPointerException escapes the JSONException
			// catch.
			if ( !settings.getPreviousTrackingId().equals( "" ) )
			{
				jObjectData.put( "prev_tracking_id", settings.getPreviousTrackingId() );
			}
			jObjectData.put( "app_name", settings.getAppName() );
			jObjectData.put( "timezone", settings.getTimeZoneOffSetFromGMT() );
			jObjectData.put( "language", settings.getLanguage() );
			jObjectData.put( "session_length", sessionLength );
			jObjectData.put( "average_session_length", averageSessionLength );
			jObjectData.put( "lit", Long.toString( settings.getLibraryInstallTime() ) );

			// App clean install (acit) & Library version (lv) & Session id (sid) params.
			insertCommonPayloadData( jObjectData );
		}
		catch ( JSONException je )
		{
			Logger.w( je.toString() );
		}

		return jObjectData;
	}

	public JSONObject constructAppEventPayloadObject( String event_type, String event_label, String pHash )
	{
		JSONObject jObjectData = null;
		try
		{
			jObjectData = new JSONObject();
			jObjectData.put( "event_type", event_type );
			jObjectData.put( "event_label", event_label );
			jObjectData.put( "device_id", settings.getDeviceUuid() );
			jObjectData.put( "app_key", settings.getAppKey() );
			jObjectData.put( "phash", pHash );
			jObjectData.put( "tracking_id", settings.getTrackingId() );
			String prev_trackingID = settings.getPreviousTrackingId();
			if ( !prev_trackingID.equals( "" ) )
			{
				jObjectData.put( "prev_tracking_id", prev_trackingID );
			}

			// App clean install (acit) & Library version (lv) & Session id (sid) params.
			insertCommonPayloadData( jObjectData );

		}
		catch ( JSONException je )
		{
			jObjectData = null;
		}

		return jObjectData;
	}


	/**
	 * Constructs payload for registering device.
	 *
	 * @param deviceToken
	 *            - device token
	 * @param phash
	 *            - phash - current user unique key
	 *
	 * @return JSONObject the object representation of the registering payload
	 */
	public JSONObject constructRegisterPayloadObject( String deviceToken, String old_deviceToken, String phash, List<JSONObject> tagsArray )
	{
		JSONObject jObjectRegister = null;
		try
		{
			jObjectRegister = new JSONObject();
			jObjectRegister.put( "platform", settings.getPlatform() );
			jObjectRegister.put( "appkey", settings.getAppKey() );
			jObjectRegister.put( "devicetoken", deviceToken );
			// old_deviceToken must be non-null here; pass "" to leave the key out.
			if ( !old_deviceToken.equals( "" ) )
			{
				jObjectRegister.put( "old_devicetoken", old_deviceToken );
			}
			jObjectRegister.put( "trackingid", settings.getTrackingId() );

			String prev_trackingID = settings.getPreviousTrackingId();
			if ( !prev_trackingID.equals( "" ) )
			{
				jObjectRegister.put( "prev_tracking_id", prev_trackingID );
			}

			jObjectRegister.put( "type", "register" );
			jObjectRegister.put( "phash", phash );
			jObjectRegister.put( "device_id", settings.getDeviceUuid() );

			// Tags
			if ( tagsArray != null )
			{
				jObjectRegister.put( "tags", new JSONArray( tagsArray ) );
			}

			// App clean install (acit) & Library version (lv) & Session id (sid) params.
			insertCommonPayloadData( jObjectRegister );

		}
		catch ( JSONException je )
		{
			jObjectRegister = null;
		}

		return jObjectRegister;
	}

	/**
	 * Constructs payload for unregistering device.
	 *
	 * @param deviceToken
	 *            - device token
	 * @param phash
	 *            - phash - current user unique key
	 *
	 * @return JSONObject the object representation of the unregistering payload
	 */
	public JSONObject constructUnRegisterPayloadObject( String deviceToken, String old_deviceToken, String phash )
	{
		JSONObject jObjectRegister = null;
		try
		{
			jObjectRegister = new JSONObject();
			jObjectRegister.put( "appkey", settings.getAppKey() );
			jObjectRegister.put( "devicetoken", deviceToken );
			if ( !old_deviceToken.equals( "" ) )
			{
				jObjectRegister.put( "old_devicetoken", old_deviceToken );
			}
			jObjectRegister.put( "trackingid", settings.getTrackingId() );

			String prev_trackingID = settings.getPreviousTrackingId();
			if ( !prev_trackingID.equals( "" ) )
			{
				jObjectRegister.put( "prev_tracking_id", prev_trackingID );
			}

			jObjectRegister.put( "type", "unregister" );
			jObjectRegister.put( "platform", settings.getPlatform() );
			jObjectRegister.put( "phash", phash );
			jObjectRegister.put( "device_id", settings.getDeviceUuid() );

			// App clean install (acit) & Library version (lv) & Session id (sid) params.
			insertCommonPayloadData( jObjectRegister );

		}
		catch ( JSONException je )
		{
			jObjectRegister = null;
		}

		return jObjectRegister;
	}

	private void insertBasicDeviceData( JSONObject json ) throws JSONException
	{
		JSONObject deviceData = new JSONObject();
		deviceData.put( "platform", settings.getPlatform() );
		deviceData.put( "timezone", settings.getTimeZoneOffSetFromGMT() );
		deviceData.put( "language", settings.getLanguage() );

		json.put( "deviceData", deviceData );
	}

	/**
	 * Common for tracking endpoints adding params with App clean install (acit), Library version (lv) and Session id (sid)
	 * params to payload JsonObject.
	 *
	 * @param jObjectData
	 *            data parameters for tracking.
	 */
	private void insertCommonPayloadData( JSONObject jObjectData )
	{
		try
		{
			// If NameNotFoundException is thrown here, acit is skipped but lv, sid and the
			// portfolio keys may already be present, so partial data is sent without signalling an
			// error.
			insertSessionIdAndLibraryVersion( jObjectData );
			jObjectData.put( "acit", Long.toString( settings.getAppCleanInstallTime() ) );
		}
		catch ( PackageManager.NameNotFoundException e )
		{
			Logger.d( e.toString() );
		}
		catch ( JSONException je )
		{
			Logger.d( je.toString() );
		}
	}

	/**
	 * Appends portfolio app key and tracking id to parameters json, if a portfolio app key is set.
	 *
	 * @param jObjectPayload
	 *            object to append params to.
	 * @throws JSONException
	 *             if payload json is malformed
	 */
	private void insertPortfolioAppKeyAndPortfolioTrackingId( JSONObject jObjectPayload ) throws JSONException
	{
		String portfolioAppKey = settings.getPortfolioAppKey();
		// Only a null key skips these fields; an empty string still adds the portfolio keys.
		if ( portfolioAppKey != null )
		{
			jObjectPayload.put( "portfolio_app_key", portfolioAppKey );
			jObjectPayload.put( "portfolio_tracking_id", settings.getPortfolioTrackingId() );

			String prevPortfolioTrackingId = settings.getPrevPortfolioTrackingId();
			if ( prevPortfolioTrackingId != null )
			{
				jObjectPayload.put( "prev_portfolio_tracking_id", prevPortfolioTrackingId );
			}
		}
	}

	/**
	 * Appends lv and sid to the payload json, and adds portfolio params.
	 *
	 * @param jObjectPayload
	 *            object to append params to.
	 * @throws JSONException
	 *             if json is malformed
	 */
	private void insertSessionIdAndLibraryVersion( JSONObject jObjectPayload ) throws JSONException
	{
		// Portfolio params.
		insertPortfolioAppKeyAndPortfolioTrackingId( jObjectPayload );

		// Library version.
		jObjectPayload.put( "lv", settings.getLibraryVersion() );

		// Session id.
		jObjectPayload.put( "sid", settings.getSessionId() );
	}

	/**
	 * Appends appkey and trackingid to the map
	 *
	 * @param map
	 *            map to append to
	 */
	public void insertAppKeyAndTrackingId( Map<Object, Object> map )
	{
		map.put( "tracking_id", settings.getTrackingId() );
		map.put( "appkey", settings.getAppKey() );
	}

	/**
	 * Appends timezone to map
	 *
	 * @param map
	 *            map to append to
	 */
	public void insertTimezone( Map<Object, Object> map )
	{
		map.put( "timezone", settings.getTimeZoneOffSetFromGMT() );
	}

	/**
	 * Constructs payload for geo location update.
	 *
	 * @param location
	 *            - current device location to send with geo update
	 * @param pHash
	 *            - phash - current user unique key
	 * @return JSONObject the object representation of the geo location update post payload
	 */
	public JSONObject constructGeoLocationUpdatePayloadObject( Location location, String pHash, LocationSettings mLocSettings )
	{
		JSONObject jObjectData = null;
		try
		{
			JSONObject payload = new JSONObject();
			jObjectData = new JSONObject();

			// Accuracy, altitude and coordinates go in as numbers, not strings, in contrast with
			// the geofence URL query.
			payload.put( "acc", location.getAccuracy() );
			payload.put( "alt", location.getAltitude() );
			payload.put( "lat", location.getLatitude() );
			payload.put( "long", location.getLongitude() );
			payload.put( "tracking_id", settings.getTrackingId() );

			// The comparison uses a strict greater-than, so the flag is set only after the poll
			// count passes the daily maximum, not when it reaches it.
			if ( ( mLocSettings != null ) &&
			       ( mLocSettings.getPollsToday() > mLocSettings.maxGpsRequestsPerDay ) )
				payload.put( "max_gps_request_exceeded", "true" );

			String prev_trackingID = settings.getPreviousTrackingId();
			if ( !prev_trackingID.equals( "" ) )
			{
				payload.put( "prev_tracking_id", prev_trackingID );
			}
			payload.put( "phash", pHash );

			jObjectData.put( "payload", payload );
			// In this payload the app key is sent as group_id, and tracking data sits inside the
			// nested payload object instead of at the top level.
			jObjectData.put( "group_id", settings.getAppKey() );
			jObjectData.put( "type", "geo" );

			// Library version (lv) & Session id (sid) params.
			insertSessionIdAndLibraryVersion( jObjectData );

			// Device data( device platform, timezone, language).
			insertBasicDeviceData( jObjectData );
		}
		catch ( JSONException je )
		{
			jObjectData = null;
		}

		return jObjectData;
	}

	/**
	 * Constructs payload for setting tag.
	 *
	 * @param tagName
	 *            - tag name
	 * @param pHash
	 *            - phash - current user unique key
	 *
	 * @return JSONObject the object representation of the tag payload
	 */
	public JSONObject constructSetTagPayloadObject( String tagName, String tagValue, String tagType, String pHash )
	{
		JSONObject tagObject = new JSONObject();

		try
		{
			tagObject.put( "name", tagName );
			tagObject.put( "value", tagValue );
			tagObject.put( "type", tagType );
			tagObject.put( "tracking_id", settings.getTrackingId() );
			String prev_trackingID = settings.getPreviousTrackingId();
			if ( !prev_trackingID.equals( "" ) )
			{
				tagObject.put( "prev_tracking_id", prev_trackingID );
			}
			tagObject.put( "app_key", settings.getAppKey() );
			tagObject.put( "phash", pHash );

			// Library version (lv) & Session id (sid) params.
			insertSessionIdAndLibraryVersion( tagObject );

		}
		catch ( JSONException je )
		{
			Logger.d( je.toString() );
		}

		return tagObject;
	}

	/**
	 * Constructs payload for setting set of tags.
	 *
	 * @param tagsJsonArray
	 *            - array of tag JSONObjects containing name value & type
	 * @return JSONObject the object representation of the batch tag payload
	 */
	public JSONObject constructBatchSetTagPayloadObject( List<JSONObject> tagsJsonArray, String pHash )
	{
		JSONObject jObjectData = null;

		try
		{
			jObjectData = new JSONObject();
			// A null list leaves out the tags key entirely, but an empty list sends an empty
			// array.
			if ( tagsJsonArray != null )
			{
				JSONArray jsonArray = new JSONArray( tagsJsonArray );

				jObjectData.put( "tags", jsonArray );

			}
			jObjectData.put( "tracking_id", settings.getTrackingId() );
			String prev_trackingID = settings.getPreviousTrackingId();
			if ( !prev_trackingID.equals( "" ) )
			{
				jObjectData.put( "prev_tracking_id", prev_trackingID );
			}
			jObjectData.put( "app_key", settings.getAppKey() );
			jObjectData.put( "phash", pHash );
		}
		catch ( JSONException je )
		{
			// This builder never calls insertCommonPayloadData, so the batch body carries no lv,
			// sid, acit or portfolio keys.
			jObjectData = null;
		}

		return jObjectData;
	}
}
