package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.pribelix.android.sdk.OLService;
import com.pribelix.android.sdk.OlAndroidLibrary;
import com.pribelix.android.sdk.Options;
import com.pribelix.android.sdk.exception.InvalidOptionsException;
import com.google.android.gms.location.LocationServices;
import com.pribelix.android.sdk.internal.config.ConfigService;
import com.pribelix.android.sdk.internal.location.geo.LocationMonitor;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.android.sdk.internal.tracking.session.SessionService;
import com.pribelix.android.sdk.rich.view.RichCardDetailActivity;
import com.pribelix.android.sdk.rich.view.RichCardGridActivity;
import com.pribelix.interstitials.OLInterstitialActivity;
import com.pribelix.server.PribelixServer;

import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PribeLixTest
{
    static final String APP_KEY = "0123456789abcdef0123456789abcdef";

    private PribelixServer server;
    private GameRun run;

    /** Each test is a fresh install: the SDK's process-wide singletons and the manager's state start empty. */
    @Before
    public void freshInstall() throws Exception
    {
        // Static fields keep their values from one test to the next, so each SDK singleton is
        // dropped here. Without this, a key, session or registration from an earlier test would
        // carry over. The manager's string fields go back to empty, its flags to false and its tag
        // maps to new empty maps.
        for (Class<?> singleton : new Class<?>[] { OlAndroidLibrary.class, ConfigService.class, PayloadBuilder.class, HttpClient.class,
                Settings.class, SessionService.class })
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        for (String field : new String[] { "s_deviceToken", "s_bricknetId", "s_appKey", "s_pHash" })
            ReflectionHelpers.setStaticField(PribeLixManager.class, field, "");
        for (String field : new String[] { "s_registeredResume", "s_isCurrentlyRegistering", "s_hasOptedForRegistration", "s_trackingIdSet",
                "s_richMessagesFetched", "s_restorePhash" })
            ReflectionHelpers.setStaticField(PribeLixManager.class, field, false);
        ReflectionHelpers.setStaticField(PribeLixManager.class, "s_utilsRichMsg", null);
        ReflectionHelpers.setStaticField(PribeLixManager.class, "s_cachedTagMap", new HashMap<String, JSONObject>());
        ReflectionHelpers.setStaticField(PribeLixManager.class, "s_pendingTags", new HashMap<String, JSONObject>());
        // Clearing the monitor together with the location registrations keeps geofences and
        // polling set up by an earlier test from firing in this one.
        ReflectionHelpers.setStaticField(LocationMonitor.class, "s_instance", null);
        rebootLocationServices();
        server = PribelixServer.start();
        run = new GameRun();
    }

    /** Idles the main thread until the condition holds, for answers that come from the network or other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException
    {
        // Each round runs the main looper before checking, so answers posted to the main thread
        // are seen. This gives 1000 rounds with a 10 ms sleep, at least 10 s before the timeout.
        for (int i = 0; i < 1000; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private boolean receivedAt(String host, String path)
    {
        return server.received(host).stream().anyMatch(r -> r.path.equals(path));
    }

    private PribelixServer.Received last(String host, String path)
    {
        List<PribelixServer.Received> matching = server.received(host).stream().filter(r -> r.path.equals(path)).toList();
        // Throws if nothing matches, so callers first wait with receivedAt.
        return matching.get(matching.size() - 1);
    }

    private void startWithKey() throws Exception
    {
        PribeLixManager.SetAppKey(APP_KEY);
        // Waiting for the session request means later steps run against a started session.
        await(() -> receivedAt("api.vendor.example", "/0.8/session"));
    }

    private void registeredPlayer(String id) throws Exception
    {
        startWithKey();
        PribeLixManager.SetBricknetId(id);
        PribeLixManager.OptInForRegistration();
        // The device request marks registration as finished.
        await(() -> receivedAt("ws.vendor.example", "/v1/device"));
    }

    /** Runs the SDK's service with each intent its receiver was given, as the system would, one after the other. */
    private void runStartedService() throws Exception
    {
        Intent started;
        boolean ran = false;
        // getNextStartedService removes each intent it returns, so this drains the queue. Intents
        // for other services are dropped.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
        {
            if (started.getComponent().getClassName().equals(OLService.class.getName()))
            {
                OLService service = Robolectric.buildService(OLService.class, started).create().startCommand(0, 1).get();
                // The service does its work on this executor. shutdown lets queued jobs finish but
                // takes no new ones, and the wait of up to 5 s makes their notifications and
                // requests exist before the test asserts on them.
                java.util.concurrent.ExecutorService handling = ReflectionHelpers.getField(service, "executeService");
                handling.shutdown();
                handling.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
                ran = true;
            }
        }
        // Fails if nothing queued an OLService intent, for example when a broadcast was not
        // delivered.
        if (!ran)
            throw new AssertionError("OLService was not started");
    }

    private Notification notificationWithText(String text)
    {
        NotificationManager manager = (NotificationManager) run.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification shown : shadowOf(manager).getAllNotifications())
            if (text.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT))))
                return shown;
        return null;
    }

    @Test
    public void appKeyFetchesConfigStartsAndEndsTheSession() throws Exception
    {
        assertThrows(InvalidOptionsException.class, () -> PribeLixManager.SetAppKey("too-short"));
        // Cleared again so the valid key below starts from the same empty state that freshInstall
        // gives.
        ReflectionHelpers.setStaticField(OlAndroidLibrary.class, "instance", null);
        ReflectionHelpers.setStaticField(Settings.class, "instance", null);
        startWithKey();
        Options again = new Options();
        again.appKey = APP_KEY;
        OlAndroidLibrary.init(run.activity.getApplication(), again);
        // A repeated init with the same options must not add a second lifecycle callback, checked
        // against the Application's private list.
        OlAndroidLibrary.init(run.activity.getApplication(), again);
        List<?> callbacks = ReflectionHelpers.getField(run.activity.getApplication(), "mActivityLifecycleCallbacks");
        assertEquals(1, callbacks.stream().filter(c -> c.getClass().getSimpleName().equals("OlActivityLifecycleCallbacks")).count());
        assertTrue(receivedAt("config.vendor.example", "/config/application/android/" + APP_KEY));
        assertEquals(APP_KEY, last("api.vendor.example", "/0.8/session").body.getString("app_key"));

        run.controller.pause();
        AlarmManager alarms = (AlarmManager) run.activity.getSystemService(Context.ALARM_SERVICE);
        // Pausing schedules the end of the session at most 10000 ms ahead. Firing the alarm's
        // intent and idling delivers it to the receiver, which queues OLService.
        ShadowAlarmManager.ScheduledAlarm end = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(end.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime() <= 10000);
        end.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        await(() -> receivedAt("api.vendor.example", "/0.8/session/end"));
    }

    @Test
    public void bricknetIdIsSentAsTheTrackingIdAndTheDeviceRegistered() throws Exception
    {
        registeredPlayer("p1");
        await(() -> receivedAt("api.vendor.example", "/0.8/session/tracking_id"));

        assertEquals("p1", last("api.vendor.example", "/0.8/session/tracking_id").body.getString("tracking_id"));
        assertEquals("p1", last("ws.vendor.example", "/v1/device").body.getString("trackingid"));
        assertEquals("p1", PribeLixManager.GetBricknetId());
    }

    @Test
    public void optInRegistersAPushTokenAndKeepsRegistrationChoices() throws Exception
    {
        ConnectivityManager connectivity = (ConnectivityManager) run.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The first opt-in runs with no network. It must end, with s_isCurrentlyRegistering false
        // again, before the network is restored and the player registers a second time.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startWithKey();
        PribeLixManager.SetBricknetId("p2");
        PribeLixManager.OptInForRegistration();
        await(() -> !(Boolean) ReflectionHelpers.getStaticField(PribeLixManager.class, "s_isCurrentlyRegistering"));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // startWithKey inside this passes at once, since the first session request is already
        // recorded.
        registeredPlayer("p2");
        // An early device request may lack the token, so the wait is for one that carries it.
        await(() -> !last("ws.vendor.example", "/v1/device").body.optString("devicetoken").isEmpty());
        assertEquals("register", last("ws.vendor.example", "/v1/device").body.getString("type"));

        PribeLixManager.SetRegistrationChoice("news", 3);
        assertEquals(3, PribeLixManager.GetRegistrationChoice("news"));
        assertEquals(3, PribeLixManager.CheckAllRegistrationChoices());
    }

    @Test
    public void eventsReachTheServerWithTheSessionsPhash() throws Exception
    {
        startWithKey();
        PribeLixManager.SetBricknetId("p3");
        PribeLixManager.SetPhash("campaign-7");
        PribeLixManager.RegisterEvent("level_up", "5");
        await(() -> receivedAt("api.vendor.example", "/0.8/register_app_event"));

        JSONObject event = last("api.vendor.example", "/0.8/register_app_event").body;
        assertEquals(List.of("level_up", "5", "campaign-7", "p3"),
                List.of(event.getString("event_type"), event.getString("event_label"), event.getString("phash"), event.getString("tracking_id")));
    }

    @Test
    public void tagsAreSentInABatchAndReadBack() throws Exception
    {
        registeredPlayer("p4");
        PribeLixManager.SetTag("lvl", "3", "numeric");
        // The tag only goes into the pending batch, and SendPendingTags sends it.
        PribeLixManager.SendPendingTags();
        await(() -> "3".equals(server.tags("p4").get("lvl")));
        PribeLixManager.GetTag("lvl");
        // GetTag answers through the engine callback, not through a return value.
        await(() -> GameRun.engineLog().contains("GotTagValueNative(lvl, 3)"));
    }

    @Test
    public void localNotificationShowsTheSplitTestTextOrItsOwn() throws Exception
    {
        startWithKey();
        AlarmManager alarms = (AlarmManager) run.activity.getSystemService(Context.ALARM_SERVICE);
        PribeLixManager.ScheduleLocalNotification("Hi", "c1", 5, "{}");
        // getNextScheduledAlarm removes the alarm from the shadow's list. The peek below leaves
        // the second one scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        await(() -> notificationWithText("Hi") != null);
        Intent tap = shadowOf(notificationWithText("Hi").contentIntent).getSavedIntent();
        assertEquals(MortarGameActivity.class.getName(), tap.getComponent().getClassName());
        // With the server's default answer, the tap intent carries a split-test phash in extra
        // "p".
        assertTrue(tap.getStringExtra("p").startsWith("split-"));

        // With an empty answer, the notification falls back to its own text.
        server.setSplitTestAnswer(new JSONObject());
        PribeLixManager.ScheduleLocalNotification("No variant", "c2", 5, "{}");
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        await(() -> notificationWithText("No variant") != null);

        PribeLixManager.ScheduleLocalNotification("Later", "c3", 600, "{}");
        PribeLixManager.CancelAllScheduledLocalNotifications();
        // The 60000 ms margin lets the still-listed 5 s alarm of c2 stay, while the 600 s alarm of
        // c3 must be gone: 600 s is 600000 ms.
        assertTrue(shadowOf(alarms).getScheduledAlarms().stream().noneMatch(a -> a.getType() == AlarmManager.ELAPSED_REALTIME_WAKEUP
                && a.getTriggerAtMs() > android.os.SystemClock.elapsedRealtime() + 60000));
    }

    @Test
    public void richInboxFetchesReadsAndMarksMessages() throws Exception
    {
        server.addMailboxMessage(1, "Older", "<p>old</p>", 1700000000L);
        // Message 2 is 500 s newer than message 1, and index 0 must be message 2, so the list is
        // newest first.
        server.addMailboxMessage(2, "Newer", "<p>new</p>", 1700000500L);
        startWithKey();
        PribeLixManager.SetBricknetId("p5");
        PribeLixManager.RichInboxFetchMsgs();
        await(PribeLixManager::RichInboxMessagesFetched);

        assertEquals(2, PribeLixManager.RichInboxGetAllMessages());
        JSONObject newest = new JSONObject(PribeLixManager.GetRichMessage(0));
        assertEquals("Newer", newest.getString("sline"));
        assertEquals("<p>new</p>", newest.getString("content"));
        assertEquals(2, PribeLixManager.GetNumRichMessagesUnread());

        PribeLixManager.SetRichMessageRead(2);
        // The read flag on the server and the "Read" event arrive separately, so both are waited
        // for.
        await(() -> server.mailboxMessage(2).optInt("read") == 1
                && server.received("api.vendor.example").stream().anyMatch(r -> r.body.optString("event_type").equals("Read")));
        JSONObject read = server.received("api.vendor.example").stream().filter(r -> r.body.optString("event_type").equals("Read"))
                .findFirst().get().body;
        assertFalse(read.getString("device_id").isEmpty());
        assertEquals(1, PribeLixManager.GetNumRichMessagesUnread());
    }

    private OLInterstitialActivity showInterstitial() throws Exception
    {
        PribeLixManager.DisplayInterstitial("INTERSTITIAL_PLACEMENT_APP_OPEN");
        Intent[] started = new Intent[1];
        // A lambda cannot assign a local variable, so the started intent is kept in a one-element
        // array.
        await(() -> (started[0] = shadowOf(run.activity).getNextStartedActivity()) != null);
        OLInterstitialActivity screen = Robolectric.buildActivity(OLInterstitialActivity.class, started[0]).setup().get();
        WebView page = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mWebViewFragment"), "mWebView");
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("shop.example"));
        // Reporting 100 % progress stands for a finished page load, and the idle lets the screen
        // react to it.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void interstitialShowsTheServersPageAndReportsClicksAndClose() throws Exception
    {
        server.setInterstitial("app_open", "<a href=\"https://shop.example/gems\">Gems</a>", "ph-int");
        startWithKey();
        OLInterstitialActivity screen = showInterstitial();
        WebView page = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mWebViewFragment"), "mWebView");
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A link tap must close the screen, pass the URL to the engine and report a Click with the
        // interstitial's phash.
        client.shouldOverrideUrlLoading(page, "https://shop.example/gems");
        assertTrue(screen.isFinishing());
        assertTrue(GameRun.engineLog().contains("InterstitialLinkClicked(https://shop.example/gems)"));

        // A second interstitial tests the close path, since the first one is already finishing.
        OLInterstitialActivity closing = showInterstitial();
        closing.dismissInterstitial(null);
        assertTrue(closing.isFinishing());
        await(() -> server.received("api.vendor.example").stream().filter(r -> r.path.equals("/0.8/register_app_event"))
                .map(r -> r.body.optString("event_type") + " " + r.body.optString("phash")).toList()
                .containsAll(List.of("Click ph-int", "Close ph-int")));
    }

    @Test
    public void remotePushShowsItsText() throws Exception
    {
        startWithKey();
        // Delivered like a push: addressed to this package, with the package as category.
        // "payload" becomes the text and "p" the phash on the tap intent.
        run.activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(run.activity.getPackageName())
                .addCategory(run.activity.getPackageName()).putExtra("payload", "Weekend sale").putExtra("p", "ph-push"));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        await(() -> notificationWithText("Weekend sale") != null);
        assertEquals("ph-push", shadowOf(notificationWithText("Weekend sale").contentIntent).getSavedIntent().getStringExtra("p"));
    }

    /** The location stand-in forgets its requests and geofences, as after a reboot. */
    private static void rebootLocationServices()
    {
        for (String registrations : new String[] { "s_listeners", "s_intents", "s_regions", "s_inside" })
        {
            Object held = ReflectionHelpers.getStaticField(LocationServices.class, registrations);
            // Each registration is either a Collection or a Map, and anything else fails with
            // ClassCastException.
            if (held instanceof java.util.Collection)
                ((java.util.Collection<?>) held).clear();
            else
                ((java.util.Map<?, ?>) held).clear();
        }
        ReflectionHelpers.setStaticField(LocationServices.class, "s_geofenceIntent", null);
    }

    private static List<?> polling()
    {
        return ReflectionHelpers.getStaticField(LocationServices.class, "s_listeners");
    }

    private static java.util.Map<String, ?> watchedRegions()
    {
        return ReflectionHelpers.getStaticField(LocationServices.class, "s_regions");
    }

    /** A fresh, accurate fix at the place. */
    private void moveTo(double latitude, double longitude) throws Exception
    {
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // An accuracy of 10 and the current wall and elapsed times make the fix count as fresh and
        // accurate.
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationServices.setLocation(run.activity, fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Geo on in the given mode, with one region, the harbour; the device arrives next to it and its regions are fetched. */
    private void nearTheHarbour(int mode, int maxGpsRequestsPerDay) throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server.setGeoConfig(mode, maxGpsRequestsPerDay);
        server.setGeoRegions(new JSONArray().put(new JSONObject().put("id", "harbour").put("segmentworks_id", "seg-7").put("name", "Harbour")
                .put("latitude", 51.5).put("longitude", -0.1).put("radius", 300)));
        startWithKey();
        // Moving before the location request is registered would give the fix nowhere to go.
        await(() -> !((List<?>) ReflectionHelpers.getStaticField(LocationServices.class, "s_intents")).isEmpty());
        // 51.51 lies 0.01° of latitude, about 1.1 km, north of the centre, so the device starts
        // outside the region.
        moveTo(51.51, -0.1);
        runStartedService();
        await(() -> !watchedRegions().isEmpty());
        // The first request to the geo config host must be the region fetch.
        assertTrue(server.received("geoconfig.vendor.example").get(0).path.endsWith("/geo/regions"));
    }

    @Test
    public void geoMode2EnteringARegionShowsTheServersMessage() throws Exception
    {
        server.setGeoMessage(new JSONObject().put("pushtext", "Welcome to the harbour").put("phash", "geo-1"));
        nearTheHarbour(2, 100);
        // 51.5001 is about 11 m from the centre, inside the region, so this is the enter
        // transition.
        moveTo(51.5001, -0.1);
        runStartedService();
        await(() -> notificationWithText("Welcome to the harbour") != null);
        JSONObject asked = server.received("geo-content.vendor.example").get(0).body;
        assertEquals("seg-7", asked.getJSONObject("geoRegion").getString("segmentId"));
        assertEquals("enter", asked.getJSONObject("geoRegion").getString("status"));
    }

    @Test
    public void geoMode1FeedsPolledFixesWithinTheDailyCap() throws Exception
    {
        // Mode 1 with a cap of one GPS request a day.
        nearTheHarbour(1, 1);
        moveTo(51.5001, -0.1);
        runStartedService();
        await(() -> !polling().isEmpty());
        moveTo(51.5002, -0.1);
        // The polled fix at 51.5002, not the geofence fix, is the one that is fed.
        await(() -> server.received("geo-feed.vendor.example").size() == 1);
        JSONObject feed = server.received("geo-feed.vendor.example").get(0).body;
        assertEquals(51.5002, feed.getJSONObject("payload").getDouble("lat"), 1e-9);

        // With the one daily request used up, polling stops on its own.
        await(() -> polling().isEmpty());
        AlarmManager alarms = (AlarmManager) run.activity.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getAction().endsWith("geo.alarm")).findFirst().get().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        // Nothing can be waited for when checking that something does not happen, so fixed sleeps
        // give the service time to act.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(polling().isEmpty());
        moveTo(51.5003, -0.1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The fix at 51.5003 after the cap must not be fed, so the count stays at 1.
        assertEquals(1, server.received("geo-feed.vendor.example").size());
    }

    @Test
    public void bootRearmsTheGeoRegistration() throws Exception
    {
        // a mode this version doesn't know keeps the default, mode 2
        nearTheHarbour(3, 100);
        // Reboot: the location registrations and the monitor are lost, and only the boot broadcast
        // may bring the region back.
        rebootLocationServices();
        ReflectionHelpers.setStaticField(LocationMonitor.class, "s_instance", null);
        run.activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(run.activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        await(() -> watchedRegions().containsKey("harbour"));
    }

    @Test
    public void richCardGridShowsTheInboxAndATapOpensTheCard() throws Exception
    {
        server.addMailboxMessage(1, "Older", "<p>old</p>", 1700000000L);
        server.addMailboxMessage(2, "Newer", "<p>new</p>", 1700000500L);
        server.mailboxMessage(2).put("fg_color", "CC112233");
        startWithKey();
        PribeLixManager.SetBricknetId("p6");
        RichCardGridActivity grid = Robolectric.buildActivity(RichCardGridActivity.class).setup().get();
        // The grid is the only view set as content.
        GridView cards = (GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
        // The count can be 2 before the items load, so item 0 is also checked.
        await(() -> cards.getAdapter().getCount() == 2 && cards.getAdapter().getItem(0) != null);
        Button newest = (Button) cards.getAdapter().getView(0, null, cards);
        assertEquals("Newer", newest.getText().toString());

        newest.performClick();
        RichCardDetailActivity detail = Robolectric.buildActivity(RichCardDetailActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        ViewGroup card = (ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Newer", ((TextView) card.getChildAt(0)).getText().toString());
        assertEquals("<p>new</p>", shadowOf((WebView) card.getChildAt(1)).getLastLoadDataWithBaseURL().data);
        // Opening a card marks its message read on the server.
        await(() -> server.mailboxMessage(2).optInt("read") == 1);

        server.setMailboxListMissing();
        // A new player with no mailbox list must get the fallback adapter.
        PribeLixManager.SetBricknetId("p7");
        RichCardGridActivity unread = Robolectric.buildActivity(RichCardGridActivity.class).setup().get();
        GridView none = (GridView) ((ViewGroup) unread.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> none.getAdapter().getClass().getSimpleName().equals("NoContextAdapter"));
    }
}
