package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.carnival.server.CarnivalServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CarnivalTest
{
    /** The staging environment's Carnival app. */
    static final String CARNIVAL_APP = "com.samsung.carnival.sso";

    private CarnivalServer server;
    private GameRun run;

    /** A fresh start with the Carnival app installed, a SIM from the US, and two quests on the server. */
    @Before
    public void freshStart() throws Exception
    {
        // These statics outlive a test in the same JVM, so each one is cleared first; a client or
        // connected flag left by an earlier test would let this test skip the connect it means to
        // check.
        ReflectionHelpers.setStaticField(SamsungCarnivalManager.class, "s_carnivalApiClient", null);
        ReflectionHelpers.setStaticField(SamsungCarnivalManager.class, "s_activeQuest", null);
        ReflectionHelpers.setStaticField(SamsungCarnivalManager.class, "s_unclaimedVirtualPrizes", null);
        ReflectionHelpers.setStaticField(SamsungCarnivalManager.class, "s_isConnecting", false);
        ReflectionHelpers.setStaticField(SamsungCarnivalManager.class, "s_hasConnected", false);
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo app = new PackageInfo();
        app.packageName = CARNIVAL_APP;
        // Installing the package alone gives nothing to launch: the main activity and its
        // MAIN/LAUNCHER filter are what let the popup button's launch intent resolve into this
        // package.
        shadowOf(context.getPackageManager()).installPackage(app);
        ComponentName main = new ComponentName(CARNIVAL_APP, CARNIVAL_APP + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // This SIM country reaches the server upper-cased, as country=US in the live request.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        server = CarnivalServer.start();
        server.addQuest("first-steps", "Play one round");
        server.addQuest("sharp-shooter", "Hit ten targets");
        run = new GameRun();
    }


    /** The engine's start of Carnival, once its quests are parsed. */
    private void connect()
    {
        // With "stag" as the last argument, the requests checked below go to the staging host.
        SamsungCarnivalManager.Init("sdk-key", "client-id", "client-secret", "stag");
        SamsungCarnivalManager.OnQuestsParsed();
    }

    /** The popups on the game's screen, the newest last. */
    private List<View> popups()
    {
        ViewGroup content = run.activity.findViewById(android.R.id.content);
        List<View> shown = new ArrayList<View>();
        // Only children that hold the SDK's message view count as popups, so the game's own views
        // under the content root are skipped.
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i).findViewById(com.samsung.carnival.sdk.R.id.message) != null)
                shown.add(content.getChildAt(i));
        return shown;
    }

    private List<String> popupTexts()
    {
        return popups().stream()
                .map(popup -> ((TextView) popup.findViewById(com.samsung.carnival.sdk.R.id.message)).getText().toString()).toList();
    }

    @Test
    public void connectingSignsInWelcomesAndHandsTheQuestToTheEngine() throws Exception
    {
        connect();
        // Quest delivery is asynchronous, so the popups are read only once the engine has been
        // handed the first quest.
        PribeLixTest.await(() -> GameRun.engineLog().contains("GotCurrentQuestNative(first-steps)"));
        assertEquals(List.of("Welcome to Carnival", "Play one round"), popupTexts());
        assertTrue(server.received().stream().anyMatch(r -> r.startsWith("GET /staging.sdk-host.example/sdk/live?country=US")));
    }

    @Test
    public void withoutTheCarnivalAppTheConnectFailsAndIsLogged() throws Exception
    {
        shadowOf(run.activity.getPackageManager()).removePackage(CARNIVAL_APP);
        connect();
        // The failure is logged from the main looper, so it must be drained before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("com.taltatia.mortar.SamsungCarnivalManager").stream()
                .anyMatch(log -> log.msg.startsWith("Failed to connect to Carnival")));
        // A failed connect must not make even one request to the server.
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void completingTheQuestBringsTheNextOne() throws Exception
    {
        connect();
        PribeLixTest.await(() -> GameRun.engineLog().contains("GotCurrentQuestNative(first-steps)"));
        SamsungCarnivalManager.CompleteCurrentActivity();
        PribeLixTest.await(() -> GameRun.engineLog().contains("GotCurrentQuestNative(sharp-shooter)"));
        assertTrue(server.received().stream().anyMatch(r -> r.startsWith("POST /staging.sdk-host.example/sdk/activity/first-steps/complete")));
    }

    @Test
    public void prizesAreVerifiedAndClaimedOnResume() throws Exception
    {
        server.addPrize("gem-pack", "You won a gem pack", "2026-12-01T10:00:00Z");
        server.addPrize("gold-crate", "You won a gold crate", "2026-12-02T10:00:00Z");
        connect();
        PribeLixTest.await(() -> GameRun.engineLog().contains("GotCurrentQuestNative(first-steps)"));
        // The default zone is moved away from UTC while the prizes are claimed; their times end in
        // Z, so claiming must not depend on the local zone.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Berlin"));
        try
        {
            run.controller.pause().resume();
            // The later prize is awaited; the earlier one must already have reached the engine by
            // then.
            PribeLixTest.await(() -> GameRun.engineLog().contains("GotUnclaimedPrizeNative(gold-crate)"));
        }
        finally
        {
            // Restored in finally so that a timed-out wait does not leave Berlin time for the
            // other tests in this JVM.
            java.util.TimeZone.setDefault(zone);
        }
        assertTrue(GameRun.engineLog().contains("GotUnclaimedPrizeNative(gem-pack)"));
        assertEquals("You won a gem pack", popupTexts().get(popupTexts().size() - 1));

        // A second resume must not fetch again or hand over a prize twice: the request count stays
        // the same and gem-pack is announced exactly once.
        int requests = server.received().size();
        run.controller.pause().resume();
        // Gives any background request time to be made before the count is compared.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, server.received().size());
        assertEquals(1, GameRun.engineLog().stream().filter(call -> call.equals("GotUnclaimedPrizeNative(gem-pack)")).count());
    }

    @Test
    public void theLastMessageShowsAgainAndItsButtonOpensCarnival() throws Exception
    {
        connect();
        PribeLixTest.await(() -> GameRun.engineLog().contains("GotCurrentQuestNative(first-steps)"));
        // Popups dismiss themselves within four seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(popups().isEmpty());

        SamsungCarnivalManager.ShowLastMessage();
        assertEquals(List.of("Play one round"), popupTexts());
        View button = popups().get(0).findViewById(com.samsung.carnival.sdk.R.id.carnival_button);
        button.performClick();
        assertEquals(CARNIVAL_APP, shadowOf(run.activity).getNextStartedActivity().getComponent().getPackageName());

        shadowOf(run.activity.getPackageManager()).removePackage(CARNIVAL_APP);
        button.performClick();
        assertEquals("market://details?id=" + CARNIVAL_APP, shadowOf(run.activity).getNextStartedActivity().getDataString());
        assertFalse(popups().isEmpty());
    }
}
