package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.tasks.Task;
import com.taltatia.bricknet.GoogleAndroidDelegate;
import com.taltatia.bricknet.GoogleDeepLinkService;
import com.taltatia.bricknet.GooglePlayAppStoreUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest
{
    private static void idle()
    {
        // Runs everything queued on the main looper, the answers of the fake Play services among
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the engine has heard the call, for answers from other threads. */
    private static void awaitEngine(String prefix) throws InterruptedException
    {
        // Up to 1000 tries 10 ms apart. A timeout returns silently, so the assertion that follows
        // reports the miss.
        for (int i = 0; i < 1000 && GameRun.engineLog().stream().noneMatch(s -> s.startsWith(prefix)); i++)
        {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Calls stay in log order. A call matching two prefixes is listed twice.
     */
    private static List<String> engine(String... prefixes)
    {
        List<String> calls = new ArrayList<String>();
        for (String call : GameRun.engineLog())
            for (String prefix : prefixes)
                if (call.startsWith(prefix))
                    calls.add(call);
        return calls;
    }

    private static Activity signedIn(GameRun run)
    {
        // Sign-in is set up on the run's activity and started at once. Idling lets its answer
        // reach the engine before the test goes on.
        GooglePlaySignIn.Initialise(true, run.activity, android.R.id.content, R.string.app_name);
        GooglePlaySignIn.GetInstance().SignIn(run.activity);
        idle();
        return run.activity;
    }

    @Test
    public void signInSignOutAndManualSignIn() throws Exception
    {
        GameRun run = new GameRun();
        Activity activity = signedIn(run);
        GooglePlaySignIn.GetInstance().SignOut(activity);
        idle();
        assertFalse(GooglePlaySignIn.GetInstance().IsSignedIn(activity));

        GooglePlaySignIn.GetInstance().SignInManually(activity);
        idle();
        ShadowActivity.IntentForResult signInScreen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GooglePlaySignIn.REQUEST_CODE_SIGNIN_MANUAL, signInScreen.requestCode);
        // A cancelled screen reports OnManualSignInFailed. The second attempt is answered
        // RESULT_OK with the intent the game sent.
        shadowOf(activity).receiveResult(signInScreen.intent, Activity.RESULT_CANCELED, null);
        GooglePlaySignIn.GetInstance().SignInManually(activity);
        idle();
        signInScreen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signInScreen.intent, Activity.RESULT_OK, signInScreen.intent);

        // Expected sequence: automatic sign-in, sign-out, then one failed and one successful
        // manual attempt.
        assertEquals(List.of("OnSignInStarted()", "OnSignInSuccess()", "OnSignOutCompleted(true)", "OnManualSignInStarted()",
                "OnManualSignInFailed(true)", "OnManualSignInStarted()", "OnManualSignInSuccess()"),
                engine("OnSignIn", "OnSignOut", "OnManual"));
        assertTrue(GooglePlaySignIn.GetInstance().IsSignedIn(activity));
    }

    @Test
    public void achievementsKeepTheirStepsAndShowTheirScreen() throws Exception
    {
        Activity activity = signedIn(new GameRun());
        GooglePlayAchievementsManager.Initialise();
        GooglePlayAchievementsManager achievements = GooglePlayAchievementsManager.GetInstance();
        achievements.Unlock(activity, "a1");
        achievements.Increment(activity, "a2", 2);
        achievements.Increment(activity, "a2", 3);
        // Load returns a request id, which the engine's answer carries as its first argument.
        int load = achievements.Load(activity, false);
        achievements.ShowAchievements(activity);
        idle();

        // Increments add up: 2 + 3 gives a2 5 of its 100 steps. a1 was unlocked and shows as 1/1.
        assertEquals(List.of("OnLoadCompleted(" + load + ", true, [a1 1/1, a2 5/100])"), engine("OnLoadCompleted"));
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", screen.intent.getAction());
    }

    @Test
    public void leaderboardsKeepTheBestScoreAndShowTheirScreen() throws Exception
    {
        Activity activity = signedIn(new GameRun());
        GooglePlayLeaderboardsManager.Initialise();
        GooglePlayLeaderboardsManager leaderboards = GooglePlayLeaderboardsManager.GetInstance();
        leaderboards.SubmitScore(activity, "lb", 1200, "");
        // 900 after 1200 does not replace the best score, so 1200 is loaded.
        leaderboards.SubmitScore(activity, "lb", 900, "");
        int load = leaderboards.LoadCurrentPlayerLeaderboardScore(activity, "lb", 2, 0);
        // A leaderboard with no score answers false with rank 0 and empty fields.
        int none = leaderboards.LoadCurrentPlayerLeaderboardScore(activity, "other", 2, 0);
        leaderboards.ShowLeaderboards(activity, "lb");
        idle();

        assertEquals(List.of("OnLoadedScore(" + load + ", true, rank 1, 1200 '1200', Local Player)",
                "OnLoadedScore(" + none + ", false, rank 0, 0 '', )"), engine("OnLoadedScore"));
        assertEquals("lb", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("leaderboard_id"));
    }

    @Test
    public void currentPlayerIsLoadedOnlyWhenSignedIn() throws Exception
    {
        Activity activity = signedIn(new GameRun());
        GooglePlayPlayersManager.Initialise();
        int signedIn = GooglePlayPlayersManager.GetInstance().LoadCurrentPlayer(activity);
        idle();
        GooglePlaySignIn.GetInstance().SignOut(activity);
        idle();
        int signedOut = GooglePlayPlayersManager.GetInstance().LoadCurrentPlayer(activity);
        idle();

        // The expected id is the one the local sign-in gives.
        String player = GoogleSignIn.signInLocalPlayer(new com.google.android.gms.common.api.Scope[0], false).getId();
        assertEquals(List.of("OnLoadedCurrentPlayer(" + signedIn + ", true, " + player + ")",
                "OnLoadedCurrentPlayer(" + signedOut + ", false, )"), engine("OnLoadedCurrentPlayer"));
    }

    /** The engine keeps the snapshot or conflict it was handed; the test takes its own from the same store. */
    private static SnapshotsClient.DataOrConflict<Snapshot> opened(Activity activity, String name)
    {
        // Opened straight from the client, not through the manager, so the test holds its own
        // snapshot handles.
        Task<SnapshotsClient.DataOrConflict<Snapshot>> task = Games.getSnapshotsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                .open(name, false, SnapshotsClient.RESOLUTION_POLICY_MANUAL);
        return task.getResult();
    }

    @Test
    public void savedGamesKeepTheirBytesAndConflictsAreResolved() throws Exception
    {
        GameRun run = GameRun.started();
        Activity activity = signedIn(run);
        GooglePlaySnapshotManager.Initialise();
        GooglePlaySnapshotManager saves = GooglePlaySnapshotManager.GetInstance();
        int open = saves.Open(activity, "slot", true);
        idle();
        // Idle, then a frame, so the answer reaches the engine whether it is posted to the main
        // thread or queued for the render thread.
        run.frames(1);
        // Two handles on the same slot. Committing the first makes the second stale.
        Snapshot first = opened(activity, "slot").getData();
        Snapshot second = opened(activity, "slot").getData();

        saves.WriteSnapshot(first, "one".getBytes());
        int commit = saves.CommitSnapshot(activity, "slot", first, new GooglePlaySnapshotManager.MetadataChange());
        idle();
        run.frames(1);
        saves.WriteSnapshot(second, "two".getBytes());
        // This commit conflicts: the server holds 'one' and the local copy 'two'.
        int stale = saves.CommitSnapshot(activity, "slot", second, new GooglePlaySnapshotManager.MetadataChange());
        idle();
        run.frames(1);
        // The conflict comes from a fresh open and is settled with new bytes. The reopen below
        // must read them back.
        int resolve = saves.ResolveConflict(activity, opened(activity, "slot").getConflict(), "merged".getBytes());
        idle();
        int reopen = saves.Open(activity, "slot", false);
        idle();
        run.frames(1);

        assertEquals(List.of(
                "OnSnapshotOpened(" + open + ", true, data '', conflict no, server null, local null)",
                "OnSnapshotCommitted(" + commit + ", true, conflict no, server null, local null)",
                "OnSnapshotCommitted(" + stale + ", false, conflict yes, server 'one', local 'two')",
                "OnConflictResolved(" + resolve + ", true, conflict no, server null, local null)",
                "OnSnapshotOpened(" + reopen + ", true, data 'merged', conflict no, server null, local null)"),
                engine("OnSnapshot", "OnConflict"));
    }

    @Test
    public void advertisingAndAppSetIdsReachTheEngine() throws Exception
    {
        new GameRun();
        // Returns a request id. The answer arrives from another thread, so the test waits with
        // awaitEngine.
        int request = GooglePlayServicesUtility.GetAdvertisingId();
        GooglePlayServicesUtility.RequestHBID();
        awaitEngine("OnAdvertisingIdResult");

        List<String> ids = engine("OnAdvertisingIdResult", "OnHBIDResult");
        assertEquals(2, ids.size());
        assertTrue(ids.toString(), ids.contains("OnAdvertisingIdResult(" + request + ", " + com.google.android.gms.ads.identifier.AdvertisingIdClient.deviceId(
                org.robolectric.RuntimeEnvironment.getApplication(), "advertising_id") + ")"));
        // The app set id is reported as a 36-character lowercase UUID.
        assertTrue(ids.stream().anyMatch(s -> s.matches("OnHBIDResult\\([0-9a-f-]{36}\\)")));

        // Limit-ad-tracking set in the store the fake client reads. The next answer carries the
        // zeroed id, not the device one.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.ids", 0).edit()
                .putBoolean("limit_ad_tracking", true).commit();
        int limited = GooglePlayServicesUtility.GetAdvertisingId();
        // Waits for a second answer, since the first is already in the log.
        for (int i = 0; i < 1000 && engine("OnAdvertisingIdResult").size() < 2; i++)
        {
            Thread.sleep(10);
            idle();
        }
        assertEquals("OnAdvertisingIdResult(" + limited + ", 00000000-0000-0000-0000-000000000000)", engine("OnAdvertisingIdResult").get(1));
    }

    @Test
    public void consentFormLoadsOnceAndIsConsentGivenReadsTheTcfString() throws Exception
    {
        GameRun run = new GameRun();
        ConsentManagementPlatform cmp = run.activity.mConsentManagementPlatform;
        idle();
        assertFalse(cmp.Done());
        cmp.EnableFormLoad(run.activity);
        // Called twice; the form shows only once, as the count below checks.
        cmp.EnableFormLoad(run.activity);
        idle();

        assertTrue(cmp.Done());
        assertFalse(cmp.ArePrivacyOptionsRequired());
        assertEquals(1, ShadowLog.getLogsForTag("UserMessagingPlatform").stream().filter(l -> l.msg.contains("form shown")).count());
        assertFalse(cmp.IsConsentGiven(run.activity));
        // IsConsentGiven reads this shared preference. Before it is set the answer is false.
        PreferenceManager.getDefaultSharedPreferences(run.activity).edit().putString("IABTCF_AddtlConsent", "2~2878.89~dv.").commit();
        assertTrue(cmp.IsConsentGiven(run.activity));
        cmp.Reset(run.activity);
        idle();
        assertTrue(ShadowLog.getLogsForTag("UserMessagingPlatform").stream().anyMatch(l -> l.msg.equals("consent reset")));
    }

    @Test
    public void oldPlayGamesLoginAndNewAuthCode() throws Exception
    {
        new GameRun();
        GoogleAndroidDelegate.Initialise("web-client");
        GoogleAndroidDelegate.Login();
        // Login and the new auth code answer from other threads, so each is awaited.
        awaitEngine("LoginFinishedNative");
        GoogleAndroidDelegate.RequestNewAuthCode();
        awaitEngine("GotNewAuthCodeNative");

        assertEquals(List.of("LoginFinishedNative(null)"), engine("LoginFinishedNative"));
        assertTrue(engine("GotNewAuthCodeNative").get(0).matches("GotNewAuthCodeNative\\(auth-.+\\)"));
        // At least one call is required; the exact count is not checked.
        assertTrue(engine("PlayerSignedInNative").size() >= 1);
    }

    @Test
    public void deepLinkOfTheLaunchIntentIsKept() throws Exception
    {
        Bundle link = new Bundle();
        // The deep link id on the launch intent is read at start and kept for GetDeepLinkData.
        link.putString(PlusShare.EXTRA_DEEP_LINK_ID, "level/3");
        new GameRun(link);

        assertEquals("level/3", GoogleDeepLinkService.GetDeepLinkData());
    }

    @Test
    public void storeLinksCheckOpenAndLaunchApps() throws Exception
    {
        GameRun run = new GameRun();
        String other = "com.example.other";
        assertFalse(GooglePlayAppStoreUtils.IsAppInstalled(other));
        assertFalse(GooglePlayAppStoreUtils.OpenInstalledApp(other));
        GooglePlayAppStoreUtils.OpenAppStorePage(other);
        assertEquals("market://details?id=" + other, shadowOf(run.activity).getNextStartedActivity().getDataString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = other;
        // An installed package with a MAIN/LAUNCHER activity; with both, the app counts as
        // installed and opens.
        shadowOf(run.activity.getPackageManager()).installPackage(installed);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = other;
        launcher.activityInfo.name = other + ".Main";
        shadowOf(run.activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(other), launcher);

        assertTrue(GooglePlayAppStoreUtils.IsAppInstalled(other));
        assertTrue(GooglePlayAppStoreUtils.OpenInstalledApp(other));
        assertEquals(other + ".Main", shadowOf(run.activity).getNextStartedActivity().getComponent().getClassName());
    }
}
