package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.backup.BackupAgentHelper;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.taltatia.bricknet.BackgroundWebRequest;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test drives the app the way Android would: it fires alarms, sends broadcasts, runs started
 * services and taps notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndSystemTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Broadcasts, fired alarms and posted work run only when the main looper is idled, so each
     * send is followed by a call to this.
     */
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the next started service of the given class as the system would, with its intent. */
    private Service runStartedService(Class<? extends Service> type)
    {
        Intent intent;
        // Started intents are taken in order, and intents for other service classes are dropped.
        // One call therefore uses up every intent started before the match.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            if (intent.getComponent().getClassName().equals(type.getName()))
            {
                // The service is built with the matching intent so it sees the same extras the
                // system would pass. Flags are 0 and the start id is 1.
                Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
                // Only services that keep a field named mServiceLooper, as IntentService does, can
                // be run here. Their work runs on that looper, so it is idled first, then the main
                // looper is idled for anything posted back.
                Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
                shadowOf(looper).idle();
                idle();
                return service;
            }
        }
        // By this point every pending started intent has been consumed.
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    private Notification shownNotification()
    {
        // Both the local notification and the push notification are looked up under id 0.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static List<String> logs(String tag)
    {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    @Test
    public void scheduledLocalNotificationShowsAndOpensTheGame() throws Exception
    {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long before = System.currentTimeMillis();
        // Arguments are id 7, the message, an extra sent back under key "o", and a delay of 60.
        // The trigger check reads the delay as seconds: 60 × 1000 = 60000 ms.
        LocalNotificationSender.ScheduleLocalNotification(7, "Come back", "o", 60);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 60000);
        // Sends the alarm's PendingIntent as AlarmManager would; the notification appears only
        // after idling.
        alarm.operation.send();
        idle();

        Notification shown = shownNotification();
        assertEquals("Come back", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The title is always "Mortar"; the message becomes the text.
        assertEquals("Mortar", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MortarGameActivity.class.getName(), tap.getComponent().getClassName());
        // The extra is the string "true" for local notifications and "false" for pushes.
        assertEquals("true", tap.getStringExtra("com.taltatia.mortar.fromNotification"));
        assertEquals("Come back", tap.getStringExtra("payload"));
        assertEquals("o", tap.getStringExtra("o"));

        LocalNotificationSender.ScheduleLocalNotification(8, "Later", "", 120);
        LocalNotificationSender.CancelNotification(7);
        // Cancelling id 7 after scheduling id 8 leaves one alarm, so cancelling matches by id, not
        // by the latest alarm scheduled.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void gcmRegistrationReachesTheEngineAndPushesShowNotifications() throws Exception
    {
        GameRun run = new GameRun();
        // Before registration the token is an empty string, not null.
        assertEquals("", PushServiceUtilities.ExtractDeviceToken());
        PushServiceUtilities.AttemptRegisterForPushNotifications();
        idle();
        // The registration result comes back through a started GCMIntentService, so no token
        // exists until that service has run.
        runStartedService(GCMIntentService.class);

        String token = PushServiceUtilities.ExtractDeviceToken();
        assertFalse(token.isEmpty());
        assertTrue(GameRun.engineLog().contains("PushRegisterSuccess(" + token + ")"));

        // The receive intent must name this package both as target and as category to reach the
        // app's receiver.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("payload", "Your lives are full").putExtra("p", "hash");
        app.sendBroadcast(push);
        idle();
        runStartedService(GCMIntentService.class);
        Notification shown = shownNotification();
        assertEquals("Your lives are full", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("false", tap.getStringExtra("com.taltatia.mortar.fromNotification"));

        // Tapping it brings the payload to the running game.
        run.controller.newIntent(tap);
        assertEquals("Your lives are full", PushServiceUtilities.ExtractNotificationMessage());
        // The push's "p" extra comes back as the push hash.
        assertEquals("hash", PushServiceUtilities.ExtractNotificationPushHash());
    }

    @Test
    public void helpshiftGcmPushesGoToHelpshiftOnly() throws Exception
    {
        new GameRun();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("origin", "helpshift").putExtra("payload", "New reply");
        app.sendBroadcast(push);
        idle();
        // A push whose origin is helpshift starts HelpshiftGCMIntentService. One log line shows it
        // was handled exactly once.
        runStartedService(HelpshiftGCMIntentService.class);

        assertEquals(1, logs("Helpshift").size());
        assertTrue(logs("Helpshift").get(0).startsWith("handlePush"));
        assertTrue(logs("Helpshift").get(0).contains("payload=New reply"));
    }

    @Test
    public void firebaseMessagesReachTheEngineOrHelpshiftAndNewTokensAreKept()
    {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        Bundle game = new Bundle();
        game.putString("from", "campaigns");
        game.putString("reward", "gems");
        // A message with "from" becomes a push_notification engine message. Its other keys, here
        // reward, are dispatched as fields.
        service.onMessageReceived(new RemoteMessage(game));
        Bundle helpshift = new Bundle();
        helpshift.putString("origin", "helpshift");
        service.onMessageReceived(new RemoteMessage(helpshift));
        service.onNewToken("fcm-token-1");

        List<String> engine = GameRun.engineLog();
        // The id returned by CreateMessage (1) is the one dispatched.
        assertTrue(engine.toString(), engine.contains("CreateMessage(push_notification, campaigns, ) -> 1"));
        assertTrue(engine.toString(), engine.contains("DispatchMessage(1) push_notification from=campaigns to= received_on_open=0 reward=gems"));
        // Exactly two engine calls, so neither the helpshift message nor the new token reaches the
        // engine.
        assertEquals(2, engine.size());
        assertEquals(List.of("handlePush {origin=helpshift}", "registerDeviceToken fcm-token-1"), logs("Helpshift"));
        assertEquals(List.of("push registration id fcm-token-1"), logs("AppEventsLogger"));
        assertEquals("fcm-token-1", FirebaseMessagingService.getFcmToken());
        // A new token goes to Helpshift, to AppEventsLogger and to the mortar_fcm_token
        // preference.
        assertEquals("fcm-token-1", PreferenceManager.getDefaultSharedPreferences(app).getString("mortar_fcm_token", null));

        // A token refresh from the instance-id service only notifies the engine, with no token
        // passed.
        Robolectric.buildService(TaltatiaFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        assertTrue(GameRun.engineLog().contains("native_onTokenRefresh()"));
    }

    @Test
    public void installReferrerIsSavedThenHandedToTheEngineAndDeleted() throws Exception
    {
        new GameRun();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=spring"));
        idle();
        // The referrer is written verbatim to engine/installedViaCampaign.txt before any
        // attribution check.
        File campaign = new File(app.getFilesDir(), "engine/installedViaCampaign.txt");
        assertEquals("utm_source=spring", new String(Files.readAllBytes(campaign.toPath())));

        AttributionHandler.CheckForAttribution();

        assertTrue(GameRun.engineLog().contains("HandleAttributionNative(utm_source=spring) -> true"));
        // The file is deleted once the engine has taken the referrer and returned true.
        assertFalse(campaign.exists());
    }

    @Test
    public void backupAgentBacksUpTheKeyStoreUnderKeystore()
    {
        BackupAgentHelper agent = BackupAgentController.of(new SharedPrefBackupAgent()).create().get();

        // Reads framework private fields, mDispatcher, mHelpers and mPrefGroups, so a platform
        // change to them breaks this test, not the agent.
        Map<String, Object> helpers = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
        // Exactly one helper, keyed "keystore", backing up only the key store's file.
        assertEquals(List.of("keystore"), new ArrayList<String>(helpers.keySet()));
        String[] files = ReflectionHelpers.getField(helpers.get("keystore"), "mPrefGroups");
        assertEquals(List.of(KeyStore.GetUserStoreFilename()), List.of(files));
    }

    @Test
    public void expansionDownloadIsRefusedByTheLicenceAndStops()
    {
        // The alarm receiver is what starts the downloader service.
        app.sendBroadcast(new Intent(app, ExpansionDownloaderAlarmReceiver.class));
        idle();
        Service service = runStartedService(ExpansionDownloaderService.class);

        assertEquals(1, logs("LicenseChecker").size());
        assertTrue(logs("DownloaderService").toString(), logs("DownloaderService").get(0).startsWith("Not licensed"));
        // The licence check runs once, refuses, and the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void backgroundWebRequestSendsItsGet() throws Exception
    {
        new GameRun();
        List<String> requests = new ArrayList<String>();
        // Port 0 lets the OS choose a free loopback port; backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // Status 204 with length -1 sends no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try
        {
            BackgroundWebRequest.BeginRequest("http://localhost:" + server.getAddress().getPort() + "/track?event=start");
            // The GET is made while the service's looper is idled, so it has happened by the time
            // this returns.
            runStartedService(BackgroundWebRequest.class);
        }
        finally
        {
            // Stopped in finally so a failed request never leaves the port bound.
            server.stop(0);
        }
        assertEquals(List.of("GET /track?event=start"), requests);
    }
}
