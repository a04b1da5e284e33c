package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAndAttributionTest
{
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> logs(String tag)
    {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    @Test
    public void crashReportsAndEventsReachCrashlyticsAnalyticsAndFabric() throws Exception
    {
        // Creates the activity these services need, without starting frames.
        new GameRun();
        FirebaseCrashlyticsMortar.Log("boot");
        FirebaseCrashlyticsMortar.SetKeyValue_String("level", "3");
        FirebaseCrashlyticsMortar.SetKeyValue_Int("coins", 5);
        FirebaseCrashlyticsMortar.SetKeyValue_Float("speed", 1.5f);
        FirebaseCrashlyticsMortar.SendEvent("level_start");
        MortarCrashlytics.Initialise();
        MortarCrashlytics.SetKeyValue_Int("coins", 6);
        MortarCrashlytics.Log("menu");
        MortarCrashlytics.SendEvent("level_end");

        assertEquals(List.of("log boot", "key level=3", "key coins=5", "key speed=1.5"), logs("FirebaseCrashlytics"));
        assertEquals(List.of("level_start {}"), logs("FirebaseAnalytics"));
        assertEquals(List.of("started Crashlytics", "started CrashlyticsNdk"), logs("Fabric"));
        // The first two lines under this tag are skipped; only the key and the log written after
        // them are checked, in that order.
        assertEquals(List.of("key coins=6", "log menu"), logs("Crashlytics").subList(2, 4));
        assertEquals(List.of("event level_end"), logs("Answers"));
    }

    @Test
    public void remoteConfigServesFetchedValuesOverDefaults() throws Exception
    {
        new GameRun();
        // true turns on developer mode, which is logged first.
        assertTrue(FirebaseRemoteConfigService.Initialise(true));
        Bundle defaults = new Bundle();
        defaults.putInt("max_lives", 3);
        defaults.putString("music", "on");
        FirebaseRemoteConfigService.SetDefaultValues(defaults);
        // The fetch completes on the main looper, so it must be drained before activating.
        FirebaseRemoteConfigService.Fetch(0);
        idle();
        FirebaseRemoteConfigService.ActivateFetchedConfig();

        assertEquals(List.of("developer mode on"), logs("FirebaseRemoteConfig").subList(0, 1));
        assertTrue(GameRun.engineLog().contains("OnFetchResult(true, null)"));
        // Fetched values win over defaults (7 over 3); music exists only in the defaults, and
        // gem_bonus and event_enabled only in the fetch.
        assertEquals(7, FirebaseRemoteConfigService.GetIntegerValue("max_lives"));
        assertEquals("on", FirebaseRemoteConfigService.GetStringValue("music"));
        assertEquals(1.5, FirebaseRemoteConfigService.GetDoubleValue("gem_bonus"), 0);
        assertTrue(FirebaseRemoteConfigService.GetBooleanValue("event_enabled"));
        assertFalse(FirebaseRemoteConfigService.HasKey("unknown_key"));
    }

    @Test
    public void firebaseBackendFetchesActivatesAndSendsEvents() throws Exception
    {
        new GameRun();
        Provider_FirebaseBackend.Initialise();
        idle();
        Provider_FirebaseBackend.Update();
        Provider_FirebaseBackend.SetUserAttribute("tier", "gold");
        // The keyValuePairs array becomes event parameters, logged as {level=3}.
        Provider_FirebaseBackend.SendFirebaseEvent("level_up", "{\"keyValuePairs\":[{\"key\":\"level\",\"value\":\"3\"}]}");

        assertTrue(GameRun.engineLog().contains("RemoteConfigFetched()"));
        assertEquals("Welcome back!", Provider_FirebaseBackend.GetRemoteConfigValue("welcome_text"));
        // The keys must appear quoted, side by side and in this order.
        assertTrue(Provider_FirebaseBackend.GetRemoteConfigKeys(), Provider_FirebaseBackend.GetRemoteConfigKeys()
                .contains("\"event_enabled\",\"gem_bonus\",\"max_lives\""));
        assertEquals(List.of("user property tier=gold", "level_up {level=3}"), logs("FirebaseAnalytics"));
    }

    @Test
    public void emailLinkSignInFinishesOnTheRenderThread() throws Exception
    {
        GameRun run = GameRun.started();
        String link = "https://mortar.example/__/auth/action?mode=signIn&oobCode=code-1";
        // A link that is not a sign-in link is refused at once with false.
        assertFalse(FirebaseCPPUtils.processEmailLink("ann@mortar.example", "https://mortar.example/"));
        assertTrue(FirebaseCPPUtils.processEmailLink("ann@mortar.example", link));
        idle();
        // The same code is accepted a second time; that second sign-in finishes with
        // ERROR_INVALID_ACTION_CODE.
        assertTrue(FirebaseCPPUtils.processEmailLink("ann@mortar.example", link));
        idle();
        // Results are held until a frame runs, so none has reached the engine yet.
        assertTrue(GameRun.engineLog().stream().noneMatch(s -> s.startsWith("processEmailLink_Finished")));

        // One frame delivers both results, in the order the links were handed in.
        run.frames(1);
        assertEquals(List.of("processEmailLink_Finished()", "processEmailLink_Finished(ERROR_INVALID_ACTION_CODE)"),
                GameRun.engineLog().stream().filter(s -> s.startsWith("processEmailLink_Finished")).toList());
    }

    @Test
    public void appsFlyerAttributesDeepLinksSharesAndFiltersPartnersUnderCcpa() throws Exception
    {
        GameRun run = new GameRun();
        // The CCPA flag is stored before Initialise, so the empty partner filter is set before the
        // SDK starts.
        run.activity.getSharedPreferences(KeyStore.GetUserStoreFilename(), Context.MODE_PRIVATE).edit().putString("CcpaRestricted", "true").commit();
        AppsflyerCore.Initialise("invite-7", "customer-1");
        idle();
        // The deep link is read from the activity's intent on resume, so the intent is set first.
        run.activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://mortar.example/open?deep_link_value=level5&deep_link_sub1=promo")));
        run.controller.pause().resume();
        Bundle parameters = new Bundle();
        parameters.putString("ref", "friend");
        AppsflyerCore.GenerateShareLink(parameters, "spring", "sms");
        idle();
        AppsflyerAnalyticsService.EmitLevelUp(5, new Bundle());

        List<String> sdk = logs("AppsFlyerLib");
        assertTrue(sdk.toString(), sdk.indexOf("sharing filter for partners []") < sdk.indexOf("start"));
        assertTrue(sdk.contains("event level_achieved {level=5}"));
        assertEquals("Organic", AppsflyerCore.GetInstallAttributionData().getString("af_status"));
        List<String> engine = GameRun.engineLog();
        assertTrue(engine.toString(), engine.stream().anyMatch(s -> s.startsWith("OnDeeplinkValueParsed(")
                && s.contains("deep_link_sub1=promo") && s.contains("deep_link_value=level5")));
        // The share link carries pid, af_siteid set to the package, af_channel from the channel, c
        // from the campaign, then the extra parameters.
        assertTrue(engine.contains("OnShareLinkGenerated(https://invite.example/invite-7?pid=af_app_invites&af_siteid=com.taltatia.mortar&af_channel=sms&c=spring&ref=friend)"));
    }

    @Test
    public void oldAppsFlyerStartsTrackingAndHearsTheConversion() throws Exception
    {
        new GameRun();
        Provider_AppsFlyerBackend.Initialise("af-key", "player-9");
        idle();

        assertTrue(logs("AppsFlyerLib").containsAll(List.of("customer user id player-9", "startTracking af-key")));
        assertTrue(logs("AppsFlyer_4.7.4").contains("attribute: af_status = Organic"));
    }

    @Test
    public void byteplusAndFacebookAnalyticsLogTheirEvents() throws Exception
    {
        new GameRun();
        BytePlusAnalyticsService.Initialise();
        BytePlusAnalyticsService.SetUserId("u1");
        Bundle level = new Bundle();
        level.putInt("level", 3);
        BytePlusAnalyticsService.Emit("level_start", level);
        BytePlusAnalyticsService.SetUserProperty("vip", 2L);
        FacebookAnalyticsService.Initialise();
        Bundle data = new Bundle();
        FacebookAnalyticsService.EmitLevelUp("5", data);

        assertEquals(List.of("init YOUR_BYTEPLUS_APP_ID on GooglePlay, started", "user u1", "event level_start {\"level\":3}",
                "profile {\"vip\":2}"), logs("AppLog"));
        // EmitLevelUp writes the level into the caller's bundle as the string "5".
        assertEquals("5", data.getString("level"));
        assertTrue(logs("AppEventsLogger").toString(), logs("AppEventsLogger").get(0).startsWith("achieved_level "));
    }
}
