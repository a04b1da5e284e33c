package com.pribelix.android.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.pribelix.android.sdk.exception.LibraryException;
import com.pribelix.android.sdk.internal.handlers.BootHandler;
import com.pribelix.android.sdk.internal.handlers.GMCServiceHandler;
import com.pribelix.android.sdk.internal.handlers.LocalNotificationHandler;
import com.pribelix.android.sdk.internal.handlers.ServiceHandler;
import com.pribelix.android.sdk.internal.handlers.SessionServiceHandler;
import com.pribelix.android.sdk.internal.handlers.geo.GeoPollAlarmReceiver;
import com.pribelix.android.sdk.internal.handlers.geo.GeoSignificantDistanceHandler;
import com.pribelix.android.sdk.internal.handlers.geo.GeoTransitionHandler;
import com.pribelix.android.sdk.internal.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A Service to handle requests from the Receiver class.
 */
public class OLService extends Service {

    /** Action for Session Service Intent */
    public final static String SESSION_ACTION = "com.pribelix.action.session";

    /** Action for Google GCMListener Service Intent */
    public final static String GCM_ACTION = "com.google.android.c2dm.intent.RECEIVE";

    /** Action for Local Notification Service Intent */
    public final static String LOCAL_ACTION = "com.pribelix.action.local";

    /** Action for Boot Service Intent */
    public final static String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";

    /** Action for Geo Transition Service Intent */
    public final static String GEO_TRANSITION_ACTION = "com.pribelix.android.sdk.location.geo.transition";

    /** Action for Geo Poll Alarm Receiver Intent */
    public final static String GEO_POLL_ALARM_ACTION = "com.pribelix.android.sdk.location.geo.alarm";
    
    /** Action for Geo Poll GeoSignificantDistanceHandler Intent */
    public final static String GEO_SIGNIFICANT_DISTANCE_ACTION = "com.pribelix.android.sdk.location.geo.significantdistance";
    
    /** Action for Geo Poll GeoSignificantDistanceHandler Intent */
    public final static String GEO_SIGNIFICANT_TIME_ACTION = "com.pribelix.android.sdk.location.geo.significanttime";
    
    

    /** Mapping for service actions to Service ServiceHandler objects */
    private final Map<String, Class<? extends ServiceHandler>> serviceMap = new HashMap<String, Class<? extends ServiceHandler>>();
    
    /**
     * One worker thread per available processor, fixed for the process lifetime.
     */
    private static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();

    final ExecutorService executeService =  Executors.newFixedThreadPool(NUMBER_OF_CORES);
    
    /**
     * Public constructor
     */
    public OLService() {
    }

    /**
     * Package-private constructor that registers one action; onCreate still adds the default
     * entries, replacing it if the action matches.
     */
    OLService(String intentAction, Class<? extends ServiceHandler> handler) {
       serviceMap.put(intentAction, handler);
    }

    /** Lets the handlers already running finish; a recreated service has its own pool. */
    @Override
    public void onDestroy() {
        executeService.shutdown();
        super.onDestroy();
    }

    /**
     * Binds each supported intent action to the ServiceHandler class
     * that processes it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        serviceMap.put(SESSION_ACTION, SessionServiceHandler.class);
        serviceMap.put(GCM_ACTION, GMCServiceHandler.class);
        serviceMap.put(LOCAL_ACTION, LocalNotificationHandler.class);
        serviceMap.put(GEO_TRANSITION_ACTION, GeoTransitionHandler.class);
        serviceMap.put(GEO_SIGNIFICANT_DISTANCE_ACTION, GeoSignificantDistanceHandler.class);
        serviceMap.put(GEO_POLL_ALARM_ACTION, GeoPollAlarmReceiver.class);
        // The time-based and distance-based actions share one handler class.
        serviceMap.put(GEO_SIGNIFICANT_TIME_ACTION, GeoSignificantDistanceHandler.class);
        serviceMap.put(BOOT_ACTION, BootHandler.class);
    }

    /**
     * Looks up the handler for the intent's action and runs it on the
     * executor's worker threads. The wakeful intent is completed once the
     * handler finishes or when no handler could be started.
     * 
     * @param intent The Intent describing the work to process
     */
    protected void onHandleIntent(final Intent intent) {
        try {
            final String action = intent.getAction();
            
            Logger.v("OLService Called with action " + action);
            
            final Class<? extends ServiceHandler> handlerClass =
                    serviceMap.get(action);

            if (handlerClass == null) {
                throw new LibraryException(
                        "No service handler class found for action:" + action);
            }
            
            // A fresh handler instance per intent, so handlers keep no state between runs. The
            // class needs an accessible no-argument constructor or the outer catch releases the
            // wake lock.
            final ServiceHandler handler = handlerClass.newInstance();
            // The worker gets its own copy of the intent, while the original is kept only to
            // release the wake lock through completeWakefulIntent.
            final Intent threadSafeIntent = new Intent(intent);

            executeService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.handleIntent(OLService.this, threadSafeIntent);
                    } catch (Exception e) {
                        Logger.e("Error whilst handling service.", e);
                    } finally {
                        // The finally clause releases the wake lock whether the handler succeeds
                        // or throws; skipping it would leave the device held awake.
                        ServiceReceiver.completeWakefulIntent(intent);
                    }
                }
            });

        } catch (Exception e) {
            // Reached for an unknown action or a failed instantiation; the wake lock is released
            // here because no worker will run. A null intent makes getAction throw and also lands
            // here.
            Logger.e("Error running service handler.", e);
            ServiceReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Nullable Bind method
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onHandleIntent(intent);

		// Work already queued on the executor is not redelivered if the process is killed.
		return START_NOT_STICKY;
	}
}
