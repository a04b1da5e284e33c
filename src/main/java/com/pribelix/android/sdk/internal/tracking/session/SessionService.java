/*
 * Tracks app sessions from activity resume and pause callbacks and posts session start, session
 * end and tracking-id change payloads over HTTP. A shared counter of resumes minus pauses arms a
 * delayed end-of-session execution when it reaches zero. A later resume either cancels that timer
 * to continue the session or closes the old session and starts a new one, depending on the elapsed
 * time and whether the app was opened from a push. The pHash kept in Settings is swapped with
 * lastpHash so that each payload carries the hash for its own session. Tracking-id setters store
 * the new id, then post it, re-register the device token and broadcast the change.
 */
package com.pribelix.android.sdk.internal.tracking.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pribelix.android.sdk.OlAndroidLibrary;
import com.pribelix.android.sdk.ServiceReceiver;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.content.interstitial.InterstitialService;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/*
 *  Handles the tracking and naming of the session-related callbacks.
 */
public class SessionService {
    /**
     * Broadcast action sent after a tracking id or portfolio tracking id replaces a non-empty
     * previous value; the new id rides in the "TRACKINGID" extra.
     */
    public static final String TRACKING_ID_CHANGED_BROADCAST_NAME = "com.pribelix.android.sdk.TRACKING_ID_CHANGED";

    /**
     * Broadcast action sent, with no extras, each time startSession runs.
     */
    public static final String SESSION_STARTED_BROADCAST_NAME = "com.pribelix.android.sdk.SESSION_STARTED";

    /**
     * Shared builder used only for the sessionStart and sessionEnd payloads; other methods build a
     * fresh one to read device info.
     */
    private PayloadBuilder payloadBuilder;
    private static SessionService instance = null;
    /**
     * Set by startSession; getSessionLength and startEndSessionTimer dereference it, so a session
     * must have started before either runs.
     */
    private Date startSessionDate;

    private Date endSessionDate;
    /**
     * Epoch milliseconds of the last resume or pause, compared against the 20000 ms window in
     * handleOnResume.
     */
    private Long lastActivityTimestamp;
    /**
     * Epoch milliseconds at which the end-of-session timer was last armed, compared against the
     * 10000 ms window in startSecondNewSession.
     */
    private Long timerInProgressTimestamp;
    /**
     * pHash to restore when a resume continues the current session instead of starting a new one.
     */
    private String lastpHash = "";

    private final SessionState state = new SessionState();

    /**
     * Set by registerIntent when the push extras carry a pHash, and cleared each time the
     * end-of-session timer is armed.
     */
    private boolean openedFromPush = false;

    // Settings/State tracking.
    private int counter = 0;

    /**
     * Number of startSession calls made by this instance.
     */
    private int startedSessions = 0;

    /**
     * True between a session start and the arming of the end-of-session timer.
     */
    private boolean sessionInProgress = false;

    private HttpClient httpClient;
    private Settings settings;
    private Context context;
    private InterstitialService interstitialService;

    public SessionService(Settings settings, HttpClient httpClient, InterstitialService interstitialService) {
        context = settings.getContext();
        this.settings = settings;
        this.httpClient = httpClient;
        this.interstitialService = interstitialService;
        payloadBuilder = new PayloadBuilder(settings);
    }

    /**
     * Lazily builds the single instance from the context-based Settings and HttpClient; later
     * calls return it and ignore their context.
     */
    public static synchronized SessionService sessionService(Context context) {
        Settings settings;
        HttpClient httpClient;
        if (instance == null) {
            settings = Settings.getInstance(context);
            httpClient = HttpClient.getInstance(context);
            InterstitialService interstitialService = new InterstitialService(settings, httpClient);
            instance = new SessionService(settings, httpClient, interstitialService);
        }
        return instance;
    }

    /**
     * The current activity is stored first so that the device info built here and the app-open
     * interstitial both see it.
     */
    public void registerResume(Activity currentActivity) {
        settings.setCurrentActivity(currentActivity);
        PayloadBuilder pb = new PayloadBuilder(settings);
        JSONObject deviceInfo = pb.constructDeviceJsonObject();
        handleOnResume(deviceInfo);
    }

    public void registerPause(Activity currentActivity) {
        handleOnPause();
    }

    public void setTrackingIdWithPortfolioTrackingId(String trackingId, String portfolioTrackingId) {
        setTrackingId(trackingId);
        setPortfolioTrackingId(portfolioTrackingId);
    }

    /**
     * An empty lpHash leaves the stored pHash unchanged, yet a session is still started with the
     * old one.
     */
    public void appSessionStart(final String lpHash) {
        pushPhashForTracking(lpHash);
        trackLastPhashOpen();
    }

    /**
     * Ends the session explicitly, measuring from startSessionDate to now and posting with the
     * pHash currently in Settings.
     */
    public void appSessionEnd() {
        PayloadBuilder payloadBuilder = new PayloadBuilder(settings);
        JSONObject deviceInfo = payloadBuilder.constructDeviceJsonObject();
        endSessionDate = new Date();
        int sessionTime = getSessionLength();
        int averageSessionTime = SessionUtils.getAverageSessionLength(settings, startSessionDate, endSessionDate);
        sessionEnd(deviceInfo, settings.getPhash(), sessionTime, averageSessionTime);
    }

    /**
     * Saves the outgoing pHash in lastpHash before replacing it; an empty value is only logged.
     */
    public void pushPhashForTracking(String lpHash) {
        if (lpHash.length() > 0) {
            lastpHash = settings.getPhash();
            settings.setPhash(lpHash);
        } else {
            Logger.e("OlAndroidLibrary: pHash empty or nil Error: pHash must not be nil or empty ");
        }
    }

    public void trackLastPhashOpen() {
        PayloadBuilder payloadBuilder = new PayloadBuilder(settings);
        JSONObject deviceInfo = payloadBuilder.constructDeviceJsonObject();
        int sessionTime = 0;
        int averageSessionTime = 0;

        startSession(deviceInfo, sessionTime, averageSessionTime);
    }

    /**
     * Marks the app as opened from a push, which suppresses the app-open interstitial on the next
     * resume, and takes a pHash from the "p" extra. Values shorter than 6 characters are stored as
     * empty; a non-String extra throws on the cast and is caught and logged. The same intent is
     * returned.
     */
    public Intent registerIntent(Intent intent) {

        settings.setPushMessageOpened(true);

        // Kept so the pre-push pHash can be sent with the session closed in startSecondNewSession.
        if (settings.getPhash().length() > 0) {
            lastpHash = settings.getPhash();
        }

        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if ((bundle.get("p") != null)) {
                    String tempPhash = (String) bundle.get("p");

                    if (tempPhash.length() < 6) {
                        Logger.e("OlAndroidLibrary: ###ERROR### - InValid PHash Length - Discarding it - PHash=" + tempPhash);
                        tempPhash = "";
                    } else {
                        Logger.v("OlAndroidLibrary: Phash Found in Push - Phash=" + tempPhash);
                    }
                    settings.setPhash(tempPhash);
                    openedFromPush = true;
                } else {
                    Logger.d("OlAndroidLibrary: NO PHASH FOUND IN THE PUSH");
                }
            }
        } catch (Exception ex) {
            Logger.e("OlAndroidLibrary: Exception Caught - ", ex);
        }


        return intent;
    }


    public String getAppKey() {
        return settings.getAppKey();
    }

    public String getTrackingId() {
        return settings.getTrackingId();
    }

    public String getPortfolioAppKey() {
        return settings.getPortfolioAppKey();
    }

    public String getPortfolioTrackingId() {
        return settings.getPortfolioTrackingId();
    }

    public String getDeviceId() {
        return settings.getDeviceUuid();
    }
    public String getDeviceToken() {
        return settings.getDeviceToken();
    }

    public boolean isSessionInProgress() {
        return sessionInProgress;
    }

    /**
     * Stores any differing value, including an empty one, but notifies only when a non-empty
     * previous id is replaced.
     */
    public void setPortfolioTrackingId(String portfolioTrackingIdIn) {
        String prevPortfolioTrackingId = settings.getPortfolioTrackingId();

        if (!prevPortfolioTrackingId.equals(portfolioTrackingIdIn)) {
            settings.setPortfolioTrackingId(portfolioTrackingIdIn);

            if (prevPortfolioTrackingId.length() > 0) {
                settings.setPrevPortfolioTrackingId(prevPortfolioTrackingId);
                trackingIdWasChanged();
            }
        }
    }

    /**
     * Only a non-null, non-empty id that differs from the stored one is applied; the inbox sync
     * date is reset to the epoch. Notifications are skipped when the previous id was empty, as on
     * first assignment.
     */
    public void setTrackingId(String trackingIdIn) {
        if (isTrackingIdChanged(trackingIdIn)) {
            String previousTrackingId = settings.getTrackingId();
            settings.setTrackingId(trackingIdIn);
            // a new id resets the rich inbox sync date
            settings.setRichInboxSyncDate(new Date(0));

            if (previousTrackingId.length() > 0) {
                settings.setPreviousTrackingId(previousTrackingId);
                trackingIdWasChanged();
            }
        }
    }

    /**
     * Settings are updated for the session end only after the POST returns without throwing; any
     * exception is logged and swallowed.
     */
    public void sessionEnd(JSONObject deviceInfo,
                           String phash,
                           int sessionTime,
                           int averageSessionTime) {
        JSONObject payload = payloadBuilder.constructPayloadObject(deviceInfo, phash, sessionTime, averageSessionTime);
        try {
                httpClient.httpPostWithPayload(PribelixEndpoints.sessionEndUrl, payload);
                settings.updateSettingsForSessionEnd();
        } catch (Exception ex) {
            Logger.e("OlAndroidLibrary: sessionEnd exception caught", ex);
        }
    }

    /**
     * startSessionDate is set before the POST so later length calculations start from the moment
     * the session began.
     */
    private void startSession(JSONObject deviceInfo,
                                 int sessionTime,
                                 int averageSessionTime) {
        startSessionDate = new Date();
        broadcastSessionStart();
        sessionStart(deviceInfo, settings.getPhash(), sessionTime, averageSessionTime);
        startedSessions++;
    }

    /*
     *   ************************************************
     *                 Session Handling
     *   ************************************************
     */

    //ON RESUME
    private boolean handleOnResume(JSONObject deviceInfo) {
        // Returns true only when the last session is still within its window; the session-starting
        // paths return false. With a session running and no timer armed, a resume within 20000 ms
        // of the last activity keeps the session and restores lastpHash. A longer gap closes the
        // old session first, which makes the following check start a fresh one.
        boolean newSession = true;

        // The app-open interstitial is placed at most once, and never when the app was opened from
        // a push.
        if (!settings.isAppOpenInterstitialShown() && !settings.isPushMessageOpened()) {
            interstitialService.appOpenInterstitialPlacement(settings.getCurrentActivity());
            settings.setAppOpenInterstitialShown(true);
        }

        if (sessionInProgress && lastActivityTimestamp != null && !state.isTimerInProgress()) {
            Long curTimestamp = new Date().getTime();

            if (curTimestamp - lastActivityTimestamp <= 20000) {
                Logger.v("OlAndroidLibrary: Last Session still active. Not starting new session.");
                lastActivityTimestamp = new Date().getTime();
                settings.setPhash(lastpHash);

                return newSession;
            }

            endPreviousSession(deviceInfo);
        }

        // Reached with no session and no timer on first launch or after endPreviousSession; an
        // armed timer goes to startSecondNewSession instead, and the timer is then cancelled so
        // its delayed end never fires.
        if (!sessionInProgress && !state.isTimerInProgress()) {
            startFirstNewSession(deviceInfo);
        } else {
            startSecondNewSession(deviceInfo);

            if (state.isTimerInProgress()) {
                resetTimer();
            }
        }

        return false;
    }

    /**
     * Posts the end with the current pHash and clears counter, session flag and pending timer,
     * leaving state ready for startFirstNewSession.
     */
    private void endPreviousSession(JSONObject deviceInfo) {
        Logger.d("OlAndroidLibrary: Closing previous session (if any).");
        endSessionDate = new Date();
        int sessionTime_local = getSessionLength();
        int averageSessionTime_local = SessionUtils.getAverageSessionLength(settings, startSessionDate, endSessionDate);
        sessionEnd(deviceInfo, settings.getPhash(), sessionTime_local, averageSessionTime_local);
        counter = 0;
        sessionInProgress = false;
        state.setTimerInProgress(false);
        Utils.unregisterDelayedExecution(context, "com.pribelix.action.session", ServiceReceiver.class);
    }

    /**
     * Decides what a resume does while the end timer is armed, from the time since it was armed.
     * Example: timer armed at t=0, resume at t=4000 gives 4000 ≤ 10000, so without a push the same
     * session continues with lastpHash restored. At t=15000 a new session starts, with an empty
     * pHash unless the app was opened from a push.
     */
    private void startSecondNewSession(JSONObject deviceInfo) {
        counter++;
        sessionInProgress = true;
        if (timerInProgressTimestamp != null) {
            Long curTimestamp = new Date().getTime();
            int sessionTime_local = 0;
            int averageSessionTime_local = 0;
            if (curTimestamp - timerInProgressTimestamp > 10000) {
                // Without a push the pHash is cleared so the new session carries no hash from the
                // previous one.
                if (!openedFromPush) {
                    Logger.v("OlAndroidLibrary: STARTING SESSION (2)");
                    lastActivityTimestamp = new Date().getTime();
                    lastpHash = "";
                    settings.setPhash("");
                    startSession(deviceInfo, sessionTime_local, averageSessionTime_local);
                } else {
                    Logger.v("OlAndroidLibrary: STARTING SESSION (2) WITH NOTIFICATION");
                    lastActivityTimestamp = new Date().getTime();
                    startSession(deviceInfo, sessionTime_local, averageSessionTime_local);
                    lastpHash = settings.getPhash();
                }
            } else {
                // Within 10000 ms, a push-opened resume still splits sessions: the old session is
                // closed with the pre-push lastpHash, the push pHash is put back, and a new
                // session starts with it.
                if (!openedFromPush) {
                    Logger.v("OlAndroidLibrary: NO NEED TO START NEW SESSION");
                    settings.setPhash(lastpHash);
                } else {
                    Logger.d("OlAndroidLibrary: Closing previous session (if any).");
                    endSessionDate = new Date();
                    sessionTime_local = getSessionLength();
                    averageSessionTime_local = SessionUtils.getAverageSessionLength(settings, startSessionDate, endSessionDate);
                    String tmpPhash = settings.getPhash();
                    sessionEnd(deviceInfo, lastpHash, sessionTime_local, averageSessionTime_local);
                    // Restored because sessionEnd may update settings, and the push pHash must
                    // survive for the following startSession.
                    settings.setPhash(tmpPhash);
                    counter = 0;
                    state.setTimerInProgress(false);
                    Utils.unregisterDelayedExecution(context, "com.pribelix.action.session", ServiceReceiver.class);
                    Logger.d("OlAndroidLibrary: STARTING NEW SESSION (2) WITH NOTIFICATION");
                    lastActivityTimestamp = new Date().getTime();
                    sessionTime_local = 0;
                    averageSessionTime_local = 0;
                    startSession(deviceInfo, sessionTime_local, averageSessionTime_local);
                    lastpHash = settings.getPhash();
                }
            }
        }
    }

    /**
     * Starts a session with zero length values and cancels any pending end timer; lastpHash is
     * cleared so a quick resume later does not restore an old hash.
     */
    private void startFirstNewSession(JSONObject deviceInfo) {
        counter++;
        Logger.d("OlAndroidLibrary: STARTING NEW SESSION");
        lastActivityTimestamp = new Date().getTime();
        int sessionTime_local = 0;
        int averageSessionTime_local = 0;
        startSession(deviceInfo, sessionTime_local, averageSessionTime_local);
        sessionInProgress = true;
        state.setTimerInProgress(false);
        Utils.unregisterDelayedExecution(context, "com.pribelix.action.session", ServiceReceiver.class);
        lastpHash = "";
    }

    /**
     * The timer is armed only when every resumed activity has paused and no timer is already
     * running, so switching between activities does not end the session.
     */
    private void handleOnPause() {
        counter--;
        Logger.d("OlAndroidLibrary: SESSION STOP");
        lastActivityTimestamp = new Date().getTime();

        if (counter <= 0 && !state.isTimerInProgress()) {
            startEndSessionTimer();
        }
    }

    private void resetTimer() {
        Logger.d("OlAndroidLibrary: TIMER CANCELLED");
        state.setTimerInProgress(false);
        Utils.unregisterDelayedExecution(context, "com.pribelix.action.session", ServiceReceiver.class);
    }

    /**
     * Hands start date, end date and pHash to the delayed execution, which receives them as
     * extras. The session is then marked not in progress, the push flag is cleared, and the
     * current pHash is saved for a possible quick resume.
     */
    private void startEndSessionTimer() {
        Logger.d("OlAndroidLibrary: STARTING TIMER - Session will close if inactive for 10 secs.");
        endSessionDate = new Date();

        Bundle extras = new Bundle();
        extras.putLong("START_SESSION_DATE", startSessionDate.getTime());
        extras.putLong("END_SESSION_DATE", endSessionDate.getTime());
        extras.putString("PHASH", settings.getPhash());

        Utils.delayExecution(context, "com.pribelix.action.session", ServiceReceiver.class, 10000, extras);

        state.setTimerInProgress(true);
        sessionInProgress = false;
        timerInProgressTimestamp = new Date().getTime();
        openedFromPush = false;
        lastpHash = settings.getPhash();
    }

    /**
     * Whole seconds between start and end; TimeUnit conversion truncates, so 12750 ms gives 12.
     */
    private int getSessionLength() {
        long difference = endSessionDate.getTime() - startSessionDate.getTime();
        int seconds = (int) TimeUnit.SECONDS.convert(difference, TimeUnit.MILLISECONDS);

        return seconds;
    }


    /**
     * A failed POST is logged and swallowed, so callers still count the session as started.
     */
    private void sessionStart(JSONObject deviceInfo,
                              String phash,
                              int sessionTime,
                              int averageSessionTime) {
        JSONObject payload = payloadBuilder.constructPayloadObject(deviceInfo, phash, sessionTime, averageSessionTime);

        try {
            httpClient.httpPostWithPayload(PribelixEndpoints.sessionStartUrl, payload);
        } catch (Exception ex) {
            Logger.e("OlAndroidLibrary: sessionStart exception caught", ex);
        }
    }


    /*
     *   ************************************************
     *              TrackingId Handling
     *   ************************************************
     */

    private boolean isTrackingIdChanged(String tIdIn) {
        // False for null or empty input and for an id equal to the stored one.
        boolean isTrackingIdChanged = false;

        if (tIdIn != null && tIdIn.length() > 0) {
            String currentTrackingId = settings.getTrackingId();
            if (!tIdIn.equals(currentTrackingId)) {
                isTrackingIdChanged = true;
            }
        }

        return isTrackingIdChanged;
    }

    /**
     * Posts the change, re-registers the stored device token, then broadcasts, in that order.
     */
    private void trackingIdWasChanged() {
        postTrackingIdChange();
        registerDeviceForTrackingIdChange();
        broadCastTrackingIdChanged();
    }

    private void broadCastTrackingIdChanged() {
        Intent notify = new Intent(TRACKING_ID_CHANGED_BROADCAST_NAME);
        notify.putExtra("TRACKINGID", getTrackingId());
        context.sendBroadcast(notify);
    }

    private void broadcastSessionStart() {
        Intent startedLocalIntent = new Intent(SESSION_STARTED_BROADCAST_NAME);
        context.sendBroadcast(startedLocalIntent);
    }

    /**
     * The payload carries zero session length and zero average, with the current pHash.
     */
    private void postTrackingIdChange() {
        PayloadBuilder payloadBuilder = new PayloadBuilder(settings);
        JSONObject deviceInfo = payloadBuilder.constructDeviceJsonObject();
        int sessionTime = 0;
        int averageSessionTime = 0;
        JSONObject payload = payloadBuilder.constructPayloadObject(deviceInfo, settings.getPhash(), sessionTime, averageSessionTime);

        try {
            httpClient.httpPostWithPayload(PribelixEndpoints.trackingIdUrl, payload);
        } catch (Exception e) {
            Logger.e("OlAndroidLibrary: Exception Caught", e);
        }
    }

    /**
     * Re-registers only when a non-empty device token is stored; otherwise nothing happens.
     */
    private void registerDeviceForTrackingIdChange() {
        String deviceToken = settings.getDeviceToken();

        if (deviceToken != null && !deviceToken.isEmpty()) {
            OlAndroidLibrary.getInstance(context).registerDeviceWithToken(deviceToken);
        }
    }
}
