package com.pribelix.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import com.pribelix.android.sdk.content.interstitial.Placement;
import com.pribelix.android.sdk.exception.InvalidOptionsException;
import com.pribelix.android.sdk.exception.LibraryException;
import com.pribelix.android.sdk.exception.LibraryInitialisationException;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.config.ConfigService;
import com.pribelix.android.sdk.internal.content.interstitial.InterstitialService;
import com.pribelix.android.sdk.internal.location.geo.GeoLocationService;
import com.pribelix.android.sdk.internal.location.geo.LocationSettings;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.notification.local.LocalNotificationService;
import com.pribelix.android.sdk.internal.notification.remote.RemoteNotificationService;
import com.pribelix.android.sdk.internal.settings.DeviceUuidService;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.android.sdk.internal.settings.Validation;
import com.pribelix.android.sdk.internal.tracking.event.EventService;
import com.pribelix.android.sdk.internal.tracking.session.SessionService;
import com.pribelix.android.sdk.internal.tracking.tag.TagService;
import com.pribelix.android.sdk.tracking.tag.TagType;

import java.util.List;

import org.json.JSONObject;

/**
 * Process-wide entry point to the SDK. It holds one instance per process, which owns the services
 * and forwards each public call to one of them.
 */
public class OlAndroidLibrary {
    public static final String PUSH_INTENT_EXTRAS_ACTION_KEY = "ol_ac";
	public static final String TEST_CONTEXT_CLASS_NAME = "com.pribelix.android.sdk.test.TestContext";

	/**
	 * Created lazily by init or getInstance and never cleared, so its services live for as long as
	 * the process does.
	 */
	private static OlAndroidLibrary instance;
	public boolean disableAutoActivityTracking;

    public String getVersion(Context context){
		Settings settings = Settings.getInstance(context);
		return settings.getLibraryVersion();
	}

	private boolean testMode = false;
	/** Set once the lifecycle callbacks are registered, so a later init does not add a second set. */
	private boolean lifecycleCallbacksRegistered = false;

	//SERVICES
	private InterstitialService interstitialService;
	private GeoLocationService geoService;
	private SessionService sessionService;
	private RemoteNotificationService remoteNotificationService;
	private LocalNotificationService localNotificationService;
	private TagService tagService;
	private EventService eventService;
	private ConfigService configService;

	/**
	 * Services are built in dependency order. The session service needs the interstitial service,
	 * and the tag service needs the session service, so reordering these lines would pass null
	 * collaborators.
	 */
	private OlAndroidLibrary(Context context){

        String sdkVersion = "OLAL-"+getVersion(context);
		Logger.d("OLAndroidLibrary Version: "+sdkVersion);
		// Runs before any service is built, so testMode is already fixed when registerResume and
		// registerPause read it.
		checkIfTestMode(context);
		logDeviceInfo();
		Settings settings = Settings.getInstance(context);
		HttpClient networkClient = HttpClient.getInstance(context);
		interstitialService = new InterstitialService(settings, networkClient);
		geoService = GeoLocationService.geoLocationService(context);
		sessionService = new SessionService(settings, networkClient, interstitialService);
		remoteNotificationService = new RemoteNotificationService(settings, networkClient);
		localNotificationService = new LocalNotificationService(settings);
		tagService = new TagService(settings, networkClient, sessionService);
		eventService = new EventService(settings, networkClient);
		configService = ConfigService.getInstance(settings, HttpClient.getInstance(context));

	}

	/**
	 * Validates the arguments, stores settings, checks that the manifest declares the required
	 * components, then starts the config load and registration. Any failed check throws before
	 * later settings are written. A null options object fails on the app-key check with a
	 * NullPointerException, not an InvalidOptionsException.
	 */
	public static synchronized void init(Application application, Options options) throws LibraryInitialisationException, InvalidOptionsException {
        Logger.d("OlAndroidLibrary: Initialising library with options...");
		
		if(application == null) {
			throw new InvalidOptionsException("Application cannot be null.");			
		}
		
		if(!Validation.isValidAppKey(options.appKey)){
			throw new InvalidOptionsException("App key is empty or invalid length.");
		}
		
        final Context applicationContext = application.getApplicationContext();

        // A second call to init reuses the existing instance but still rewrites every setting
        // below. This is how a new app key or icon takes effect on the next init.
        if (instance == null) {
            instance = new OlAndroidLibrary(applicationContext);
        }
		Settings settings = Settings.getInstance(applicationContext);
		// The app key is stored before any later check can throw, so getInstance stops rejecting
		// calls even if init fails further down.
		settings.setAppKey(options.appKey);

        try {
            if (!Utils.validateReceiverInManifest(applicationContext, ServiceReceiver.class)) {
                throw new LibraryException("The \"ServiceReceiver\" receiver was not found in the manifest: " + ServiceReceiver.class.getName());
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new LibraryException(e.toString());
        }
        try {
            if (!Utils.validateServiceInManifest(applicationContext, OLService.class)) {
                throw new LibraryException("The \"OLService\" service was not found in the manifest: " + OLService.class.getName());
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new LibraryException(e.toString());
        }
		// In test mode the GCM receiver lookup is skipped. In normal mode a missing receiver only
		// logs a warning and init carries on.
		try{
			if(!instance.testMode){
				boolean foundReciver = Utils.checkForReciver(applicationContext,
						"com.google.android.c2dm.intent.RECEIVE", application.getPackageName());
				if(!foundReciver){
					Logger.w("No GMC Reciver found in application.");
				}
			}

		}catch(PackageManager.NameNotFoundException e){
			throw new LibraryException(e.toString());
		}

        //App Icon
        int appIcon = options.appIcon;
		// On API 21 and above, a positive silhouette icon replaces appIcon. Any negative result,
		// such as the default -1, falls back to the application's own icon. For example, appIcon
		// -1 with silhouette 0 on API 23 uses the app icon, while silhouette 0x7f020001 uses the
		// silhouette.
		boolean isLollipopOrNewer = Build.VERSION.SDK_INT >= 21;
        if(isLollipopOrNewer && options.appIconSilhouette > 0){
            appIcon = options.appIconSilhouette;
        }
        if(appIcon < 0){
            appIcon=Utils.getApplicationIcon(applicationContext);
            Logger.v("Using application app icon");
            if(isLollipopOrNewer){
                Logger.d("Using application icon for lollipop");
            }
        }
        settings.setAppIcon(appIcon);

        // The value -1 means unset. This also means an opaque white ARGB colour (0xFFFFFFFF == -1)
        // can never be stored as a background colour.
        if(options.appIconBackgroundColor!=-1) {
            settings.setIconBackgroundColor(options.appIconBackgroundColor);
        }

        //Notification Activity
        String notifActivity;
        // An explicit activity class takes priority. Otherwise the launcher activity is looked up,
        // and a lookup failure aborts init.
        if(options.notificationActivity!=null){
            notifActivity=options.notificationActivity.getName();
        }else{
            try{
                notifActivity = Utils.getDefaultActivity(applicationContext);
            }catch(PackageManager.NameNotFoundException e){
                throw new LibraryException(e.toString());
            }
        }
        settings.setNotificationActivity(notifActivity);

        //Verify the manifest
		try {
			// This runs even when a custom notification activity was given, so the app must still
			// resolve a default activity or init throws.
			Utils.getDefaultActivity(applicationContext);
		}catch(PackageManager.NameNotFoundException e){
			throw new LibraryException(e.toString());
		}

        // The handler runs when the config has loaded. Geo updates start only if the config
        // loaded, GEO is enabled and a GEO block exists. Any failure in that path is logged and
        // swallowed, so it never reaches init's caller.
        instance.configService.loadConfig(
                new ConfigService.ConfigCompletionHandler() {
                    @Override
                    public void completedWithStatus(ConfigService.ConfigCompletionStatus status) {
                        if (status != ConfigService.ConfigCompletionStatus.ConfigError) {
                            try {
                                if (!instance.configService.serviceEnabled(ConfigService.ConfigServiceType.GEO)) {
                                    return;
                                }

                                JSONObject geoDataConfig = instance.configService.serviceConfig(ConfigService.ConfigServiceType.GEO);
                                if (geoDataConfig == null) {
                                    return;
                                }

                                LocationSettings locationSettings = new LocationSettings(applicationContext);
                                locationSettings.assignGeoDataConfig(geoDataConfig);
                                locationSettings.saveGeoDataConfig(geoDataConfig);
                                instance.geoService.registerLocationUpdates(true);
                            } catch (Exception e) {
                                Logger.w("Exception caught in geo config: " + e);
                            }
                            // Logged only on the success path. The early returns above skip this
                            // line, and ConfigError logs nothing.
                            Logger.d("Loaded config with status " + status);
                        }
                    }
            }, settings.isQuickLaunch());

		if(options.portfolioAppKey !=null){
			// The old portfolio key is reset before the new one is set. A null option leaves the
			// stored key untouched.
			settings.resetPortfolioAppKey();	
			settings.setPortfolioAppKey(options.portfolioAppKey);
		}

		if(options.trackingId !=null){
			settings.setTrackingId(options.trackingId);	
		}

		if(options.portfolioTrackingId !=null){
			settings.setPortfolioTrackingId(options.portfolioTrackingId);
		}

		// Registration needs a non-empty sender ID and is skipped in quick-launch mode.
		if (options.gcmSenderId != null && !"".equals(options.gcmSenderId) && !settings.isQuickLaunch()) {
			instance.registerDevice(options.gcmSenderId, options.registrationTags);
		}

		if(options.appOpenInterstitialIntent !=null){
			instance.registerForAppOpenInterstitial(options.appOpenInterstitialIntent);
		}

		instance.setDisableAutoActivityTracking(options.disableAutoActivityTracking);
		// Lifecycle callbacks exist from API 14. When they are registered, registerResume and
		// registerPause become no-ops outside test mode.
		if (Build.VERSION.SDK_INT >= 14 && !instance.isDisableAutoActivityTracking() && !instance.lifecycleCallbacksRegistered) {
			application.registerActivityLifecycleCallbacks(new OlActivityLifecycleCallbacks());		
			instance.lifecycleCallbacksRegistered = true;
		}


		Logger.d("OlAndroidLibrary: Library has been initialised.");
	}
	
	/**
	 * Only the stored app key is checked, not whether init ran in this process. A key kept from an
	 * earlier run lets this create an instance without redoing init's manifest checks or config
	 * load.
	 */
	public static synchronized OlAndroidLibrary getInstance(Context context) {		
		Settings settings = Settings.getInstance(context.getApplicationContext());
		if(settings.getAppKey() == null){
			throw new LibraryInitialisationException("Please initialise the library before accessing it.");				
		}	
		
		if(instance==null){
			instance = new OlAndroidLibrary(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Test mode is enabled only when the test context class is on the classpath and the given
	 * context is an instance of it. A missing class is silently ignored.
	 */
	private void checkIfTestMode(Context context){
		try{
			Class testContextClass = Class.forName(TEST_CONTEXT_CLASS_NAME);
			if(context!=null && testContextClass.isInstance(context))
				testMode=true;

		}catch(ClassNotFoundException e){}
	}

	public static boolean isInitialised(){
		return instance!=null;
	}

	/**
	 * Registers the interstitial that is displayed when the application is opened
	 * @param intent - This is the intent used to launch the interstitial class
	 */
	public void registerForAppOpenInterstitial(Intent intent){
		interstitialService.registerForAppOpen(intent);
	}

	/**
	 * Opens the interstitial for a particular placement
	 * @param placementName - The placement where the interstitial should appear
	 * @param intent - This is the intent used to launch the interstitial class
	 */
	public void displayInterstitial(Placement placementName, Intent intent, Activity currentActivity){
		interstitialService.usePlacement(placementName, intent, currentActivity);
	}

	/**
	 * Sends a geo location update
	 * @param location
	 */
	@Deprecated
	public void geoLocationUpdate(Location location){
		// Goes through the mode-1 sub-service rather than the geo service itself.
		geoService.getMode1Service().geoLocationUpdate(location);
	}

	/**
	 * Turns the library's own management of location updates on or off
	 * @param enableLocationUpdates set to true if you want to register the location updates
	 */
	@Deprecated
	public void registerLocationUpdates(boolean enableLocationUpdates){
		geoService.registerLocationUpdates(enableLocationUpdates);		
	}

	/**
	 * Registers the device for push notifications using a GCM sender ID
	 */
	public void registerDevice(String senderId) {
		remoteNotificationService.registerDevice(senderId, null);
	}

	/**
	 * Registers the device for push notifications using a GCM sender ID, with additional tags
	 * 
	 * @param senderId
	 * @param tags
	 */
	@Deprecated
	public void registerDevice(String senderId, List<JSONObject> tags) {
		remoteNotificationService.registerDevice(senderId, tags);
	}	


	/**
	 * Unregisters this device.
	 */
	public void unregisterDevice(){
		remoteNotificationService.unregisterUser(null);
	}

	/**
	 * Register a GCM device token for GCM pushes
	 * @param gcmDeviceToken
	 */
	public void registerDeviceWithToken(String gcmDeviceToken){
		remoteNotificationService.registerDeviceForToken(gcmDeviceToken);
	}

	/**
	 * Register a GCM device token for GCM pushes
	 * @param gcmDeviceToken
	 * 
	 * @param tags
	 */
	@Deprecated
	public void registerDeviceWithToken(String gcmDeviceToken, List<JSONObject> tags){
		remoteNotificationService.registerDeviceForToken(gcmDeviceToken, tags);
	}

	/**
	 * Un-register a device token.
	 * @param deviceToken this is the gcm appInstance ID
	 */
	public void unregisterDeviceWithToken(String deviceToken){
		remoteNotificationService.unregisterUser(deviceToken);
	}

	/**
	 * Requests the split test variant of a notification message
	 * @param notificationMsgText The notification message text
	 * @param campaignToken The campaign token
	 * @param responseHandler This specifies what to do with the response key
	 */
	public void splitTestNotification(String notificationMsgText, String campaignToken, OLAndroidAsyncResponseHandler responseHandler){
		remoteNotificationService.splitTestNotification(notificationMsgText, campaignToken, responseHandler);
	}
	
	/**
	 * Schedules a new pending local notification
	 * @param notificationMessage - The message that is going to be displayed on the push notification
	 * @param campaignName - The campaign name that is going to be compared with the other campaigns for the same device
	 * @param delayInMilliseconds - The number of milliseconds to schedule the notification to be pushed
	 */
	public String scheduleLocalNotification(String notificationMessage, String campaignName, long delayInMilliseconds) {		
		// Passing a null activity and icon -1 selects the service defaults.
		return localNotificationService.scheduleLocalNotification(notificationMessage, campaignName, delayInMilliseconds, null, -1);
	}

	/**
	 * Schedules a new pending local notification
	 * @param notificationMessage - The message that is going to be displayed on the push notification
	 * @param campaignName - The campaign name that is going to be compared with the other campaigns for the same device
	 * @param delayInMilliseconds - The number of milliseconds to schedule the notification to be pushed
	 * @param activityOnNotificationOpen - Defines the name of the activity to be launched when the local notification is opened
	 *
	 */
	public String scheduleLocalNotification(String notificationMessage, String campaignName, long delayInMilliseconds, Class<? extends Activity> activityOnNotificationOpen, int smallIconId) {
		return localNotificationService.scheduleLocalNotification(notificationMessage, campaignName, delayInMilliseconds, activityOnNotificationOpen,smallIconId);
	}

	public String scheduleLocalNotification(String notificationMessage, String campaignName, long delayInMilliseconds, String metadata, Class<? extends Activity> activityOnNotificationOpen, int smallIconId) {
		return localNotificationService.scheduleLocalNotification(notificationMessage, campaignName, delayInMilliseconds, metadata, activityOnNotificationOpen,smallIconId);
	}

	public String scheduleLocalNotification(Intent notificationIntent, String notificationMessage, String campaignName, long delayInMilliseconds, String metadata, Class<? extends Activity> activityOnNotificationOpen, int smallIconId) {
		return localNotificationService.scheduleLocalNotification(notificationIntent,notificationMessage, campaignName, delayInMilliseconds, metadata, activityOnNotificationOpen,smallIconId);
	}

	public void rescheduleLocalNotification(String notificationPostId, long delayInMilliseconds){
		localNotificationService.rescheduleLocalNotification(notificationPostId, delayInMilliseconds);
	}

	public void rescheduleLocalNotification(String notificationPostId, Intent notificationIntent, long delayInMilliseconds){
		localNotificationService.rescheduleLocalNotification(notificationPostId, notificationIntent, delayInMilliseconds);
	}

	public void cancelScheduledLocalNotification(String campaignName) {
		localNotificationService.cancelScheduledLocalNotification(campaignName);
	}

	/**
	 * In this method and the ones below, the Intent parameter shadows the field of the same name,
	 * so the field is reached through this.
	 */
	public void cancelScheduledLocalNotification(String campaignName, Intent localNotificationService) {
		this.localNotificationService.cancelScheduledLocalNotification(campaignName, localNotificationService);
	}

	public void clearAllPendingNotifications() {
		localNotificationService.clearAllPendingNotifications();
	}

	public void cancelAllScheduledLocalNotifications(Intent localNotificationService) {
		this.localNotificationService.cancelAllScheduledLocalNotifications(localNotificationService);
	}
	
	
	
	public void cancelAllScheduledLocalNotifications() {
		localNotificationService.cancelAllScheduledLocalNotifications();
	}

	public void clearAllScheduledLocalNotifications(Intent localNotificationService) {
		this.localNotificationService.clearAllScheduledLocalNotifications(localNotificationService);
	}

	/**
	 * Registers an activity resume; only takes effect in test mode, below API 14 or when auto-activity tracking is disabled.
	 * @param activity
	 */
	public void registerResume(Activity activity){
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (testMode || currentapiVersion < 14 || isDisableAutoActivityTracking()) {		
			sessionService.registerResume(activity);
		}
	}

	/**
	 * Registers an activity pause; only takes effect in test mode, below API 14 or when auto-activity tracking is disabled.
	 */
	public void registerPause(Activity activity){
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (testMode || currentapiVersion < 14 || isDisableAutoActivityTracking()) {		
			sessionService.registerPause(activity);
		}
	}

	/**
	 * A more sophisticated way of setting tracking id, use this to set the individual tracking ID	
	 * @param trackingId tracking id
	 * @param portfolioTrackingId portfolio tracking id
	 */
	public void setTrackingIdWithPortfolioTrackingId(String trackingId, String portfolioTrackingId){
		sessionService.setTrackingIdWithPortfolioTrackingId(trackingId, portfolioTrackingId);
	}

	public void setTrackingID(String trackingID){
		sessionService.setTrackingId(trackingID);
	}

	/**
	 * Starts tracking a session with a session hash.
	 * @param sessionHash
	 */
	@Deprecated
	public void appSessionStart(String sessionHash){
		sessionService.appSessionStart(sessionHash);
	}

	/**
	 * Ends the currently open session tracking.
	 */
	@Deprecated
	public void appSessionEnd(){
		sessionService.appSessionEnd();
	}
	
	/**
	 * Use this method to explicitly set the Phash for session tracking
	 */
	public void pushPhashForTracking(String sessionHash){
		sessionService.pushPhashForTracking(sessionHash);
	}

	/**
	 * No longer has any effect.
	 */
	@Deprecated
	public void trackLastPhashOpen(){
	}

	/**
	 * Passes the intent the application was opened with to session tracking
	 * @param intent
	 */
	public void registerIntent(Intent intent){
		sessionService.registerIntent(intent);
	}

	/**
	 * @return should return true if auto-activity tracking has been disabled
	 */
	public boolean isDisableAutoActivityTracking() {
		// Read by init after the value is copied from Options, and checked on every manual resume
		// or pause call.
		return disableAutoActivityTracking;
	}

	/**
	 * @param disableAutoActivityTracking set to true if you wish to disable auto-activity tracking if this functionality is not of interest in your application
	 */
	public void setDisableAutoActivityTracking(boolean disableAutoActivityTracking) {
		this.disableAutoActivityTracking = disableAutoActivityTracking;
	}

	/**
     * @return should return true if a session has been started
     */
    public boolean isSessionInProgress(){
        return sessionService.isSessionInProgress();
    }

	public String getAppKey(){
		return sessionService.getAppKey();
	}

	public String getTrackingId(){
		return sessionService.getTrackingId();
	}

	public String getPortfolioAppKey(){
		return sessionService.getPortfolioAppKey();
	}

	public String getPortfolioTrackingId(){
		return sessionService.getPortfolioTrackingId();
	}

	public String getDeviceId(){
		return sessionService.getDeviceId();
	}

	public String getDeviceToken(){
		return sessionService.getDeviceToken();
	}


	/**
	 * Makes a background asynchronous call to the server to get the tag value
	 * @param tagName The name of the tag (Key)
	 * @param responseHandler the handler defines what to do with the response
	 */
	public void getTagValue(String tagName, OLAndroidAsyncResponseHandler responseHandler){
		tagService.getTagValue(tagName, responseHandler);
	}

	/**
	 * Deletes all tags associated with this device
	 */
	public void deleteAllTags(){
		tagService.deleteTagAll();
	}

	/**
	 * Sets the tag value
	 * @param tagName
	 * @param tagValue
	 * @param tagType Defines the tag type
	 */
	public void setTagValue(String tagName, String tagValue, TagType tagType){
		tagService.setTagValue(tagName, tagValue, tagType);
	}

	/**
	 * Sets multiple tag values in a single call. The tags are defined as list of JSON Configuration Objects
	 * @param tags
	 */
	public void batchSetTag(List<JSONObject> tags){
		tagService.batchSetTag(tags);
	}

	/**
	 * Register an app event, no pHash will be sent with this overload call.	
	 * @param eventType The type of the event
	 * @param eventLabel The label of the event
	 */
	public void registerAppEvent(String eventType, String eventLabel){
		eventService.registerAppEvent(eventType, eventLabel);
	}

	/**
	 * Register an app event
	 * @param eventType The type of the event
	 * @param eventLabel The label of the event
	 * @param phash The phash to associate this event with
	 */
	public void registerAppEvent(String eventType, String eventLabel, String phash){
		eventService.registerAppEvent(eventType, eventLabel, phash);
	}

	/**
	 * Registers an app event for a particular clients device.
	 *
	 * @param clientsOwnDeviceId This is the device ID to which the event is associated.
	 * @param eventType The type of the event
	 * @param eventLabel The label of the event
	 */
	public void registerAppEventForDevice(String clientsOwnDeviceId, String eventType, String eventLabel){
		eventService.registerAppEventForDevice(clientsOwnDeviceId, eventType, eventLabel);
	}

	/**
	 * Registers an app event for a particular clients device.
	 * @param clientsOwnDeviceUUID The device's unique ID
	 * @param eventType The type of the event
	 * @param eventLabel The label of the event
	 * @param phash The phash to associate the event with
	 */
	public void registerAppEventForDevice(String clientsOwnDeviceUUID, String eventType, String eventLabel, String phash){
		eventService.registerAppEventForDevice(clientsOwnDeviceUUID, eventType, eventLabel, phash);
	}

	/**
	 * Logs the device build information
	 */
	private void logDeviceInfo(){
		Logger.d("OlAndroidLibrary: ----------- Device Info -------------");
		Logger.d("OlAndroidLibrary: Device Board:"+Build.BOARD);
		Logger.d("OlAndroidLibrary: Device Bootloader:"+Build.BOOTLOADER);
		Logger.d("OlAndroidLibrary: Device Brand:"+Build.BRAND);
		Logger.d("OlAndroidLibrary: Device CPU ABI:"+Build.CPU_ABI);
		Logger.d("OlAndroidLibrary: Device Name:"+Build.DEVICE);		
		Logger.d("OlAndroidLibrary: Device Display:"+Build.DISPLAY);
		Logger.d("OlAndroidLibrary: Device Fingerprint:"+Build.FINGERPRINT);
		Logger.d("OlAndroidLibrary: Device Hardware:"+Build.HARDWARE);
		Logger.d("OlAndroidLibrary: Device HOST:"+Build.HOST);
		Logger.d("OlAndroidLibrary: Device Build ID:"+Build.ID);
		Logger.d("OlAndroidLibrary: Device Manufacturer:"+Build.MANUFACTURER);
		Logger.d("OlAndroidLibrary: Device Model:"+Build.MODEL);
		Logger.d("OlAndroidLibrary: Device Product:"+Build.PRODUCT);
		Logger.d("OlAndroidLibrary: Device Tags:"+Build.TAGS);
		Logger.d("OlAndroidLibrary: Device Type:"+Build.TYPE);
		Logger.d("OlAndroidLibrary: Device User:"+Build.USER);
		Logger.d("OlAndroidLibrary: Device Code Name:"+Build.VERSION.CODENAME);
		Logger.d("OlAndroidLibrary: Device Release:"+Build.VERSION.RELEASE);
		Logger.d("OlAndroidLibrary: ----------- Device Info -------------");
	}

	//GETTER FOR SERVICES

	InterstitialService getInterstitialService() {
		return interstitialService;
	}

	/**
	 * Despite the name, this returns the whole geo service, not its mode-1 sub-service.
	 */
	GeoLocationService getGeoMode1Service() {
		return geoService;
	}

	SessionService getSessionService() {
		return sessionService;
	}

	RemoteNotificationService getRemoteNotificationService() {
		return remoteNotificationService;
	}

	TagService getTagService() {
		return tagService;
	}

    LocalNotificationService getLocalNotificationService() {
        return localNotificationService;
    }

    EventService getEventService() {
        return eventService;
    }
    
    public String getOLID(Context context) {
    	// The hash is derived from the device UUID with an empty extra input, so it is the same on
    	// every call for a given device.
    	return DeviceUuidService.generateHashDeviceUUID("", context);
    }

	/**
	 * Values stored under PUSH_INTENT_EXTRAS_ACTION_KEY in push intent extras. toString returns
	 * the short wire code, not the constant name.
	 */
	public enum PUSH_INTENT_EXTRAS_ACTION_VALUE {
		RICH_INBOX("ri"),
		INTERSTITIAL("int");

		private final String value;

		PUSH_INTENT_EXTRAS_ACTION_VALUE(String string) {
			value = string;
		}

		@Override
		public String toString() {
			return value;
		}
	}
}
