package com.taltatia.mortar.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.taltatia.mortar.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YoutubeControllerTest
{
    @Test
    public void theYoutubeAppPlaysTheVideoWhenInstalledElseTheWatchPageOpens() throws Exception
    {
        GameRun run = new GameRun();
        // Without the YouTube app installed, the controller opens the watch page instead.
        YoutubeController fallback = YoutubeController.Factory.CreateYoutubeController(11);
        fallback.PlayVideo("abc123");
        assertEquals("https://www.youtube.com/watch?autoplay=1&playsinline=0&v=abc123",
                shadowOf(run.activity).getNextStartedActivity().getDataString());

        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // Install before the factory call, because the factory picks the app-backed controller
        // when it creates one.
        shadowOf(run.activity.getPackageManager()).installPackage(youtube);
        YoutubeController app = YoutubeController.Factory.CreateYoutubeController(12);
        assertTrue(app instanceof YoutubeControllerAPI);
        app.Initialize("dev-key");
        app.PlayVideo("abc123");

        Intent played = shadowOf(run.activity).getNextStartedActivity();
        assertEquals("com.google.android.youtube", played.getPackage());
        assertEquals("vnd.youtube:abc123", played.getDataString());
        assertEquals("dev-key", played.getStringExtra("developer_key"));
        assertTrue(played.getBooleanExtra("autoplay", false));

        // The error reaches the engine as 1, with the controller's id 12.
        YoutubeController.Factory.ReportNativeError(12, YoutubeController.PlayerError.PE_FailedToLoadVideo);
        assertTrue(GameRun.engineLog().contains("native_ReportNativeError(12, 1)"));
    }
}
