package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.Request;
import com.taltatia.bricknet.AndroidWebViewService;
import com.taltatia.bricknet.AndroidWebViewSession;
import com.taltatia.bricknet.FacebookAndroid;
import com.taltatia.bricknet.FacebookDeepLinkService;
import com.taltatia.bricknet.TwitterAndroid;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Paused looper: callbacks the code under test posts reach the engine log only when a test idles.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialAndWebTest
{
    /**
     * Runs what is queued on the main looper, so posted callbacks are in the engine log before the
     * asserts.
     */
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Engine calls starting with the prefix, in the order they were logged.
     */
    private static List<String> engine(String prefix)
    {
        return GameRun.engineLog().stream().filter(s -> s.startsWith(prefix)).toList();
    }

    /** Logs in to Facebook with the login screen answered as given. */
    private static void facebookLogin(GameRun run, int answer)
    {
        FacebookAndroid.Login(false);
        // The login screen is started for a result, and answering it here stands in for the user.
        ShadowActivity.IntentForResult login = shadowOf(run.activity).getNextStartedActivityForResult();
        shadowOf(run.activity).receiveResult(login.intent, answer, null);
    }

    @Test
    public void facebookLoginReportsTheSessionAndCancelling() throws Exception
    {
        GameRun run = new GameRun();
        FacebookAndroid.Initialize();
        facebookLogin(run, Activity.RESULT_OK);
        AccessToken token = AccessToken.getCurrentAccessToken();
        // The last field is left off here and checked by pattern at the end.
        String session = "GotCurrentSessionInfoNative(" + token.getUserId() + ", " + token.getToken() + ", ";
        FacebookAndroid.Initialize();
        facebookLogin(run, Activity.RESULT_CANCELED);

        assertEquals(List.of("Facebook.LoginFinishedNative(null)", "Facebook.LoginFinishedNative(user cancelled)"), engine("Facebook.Login"));
        List<String> sessions = engine("GotCurrentSessionInfoNative");
        // The first report has no session yet, so all three fields are null.
        assertEquals("GotCurrentSessionInfoNative(null, null, null)", sessions.get(0));
        // The report before the last must carry the first login's user and token.
        assertTrue(sessions.toString(), sessions.get(sessions.size() - 2).startsWith(session));
        // The last field may be anything from 5183900 through 5184000, so some drift from the
        // exact value passes.
        assertTrue(sessions.get(sessions.size() - 2).matches(".*, (51839\\d\\d|5184000)\\)"));
    }

    private static JSONObject appRequest(String from, String to, String data) throws Exception
    {
        // A request in the shape the processing reads: sender id and name, recipient id, a data
        // string and a creation time.
        return new JSONObject().put("from", new JSONObject().put("id", from).put("name", "Ann"))
                .put("to", new JSONObject().put("id", to)).put("data", data).put("created_time", "2026-12-01T10:00:00+0000");
    }

    @Test
    public void appRequestsToThePlayerAreProcessedThenDeleted() throws Exception
    {
        GameRun run = new GameRun();
        // Made before any login; the single NeedsAuthenticationRenewedNative asserted below is
        // expected from this call.
        FacebookDeepLinkService.ProcessURLRequest("me", "https://mortar.example/?request_ids=r1");
        facebookLogin(run, Activity.RESULT_OK);
        String me = AccessToken.getCurrentAccessToken().getUserId();
        Request.addAppRequest("r1", appRequest("friend-1", me, "{\"action_type\":\"send\",\"object_id\":\"lives\"}"));
        // Addressed to another user, so it must not be reported as processed.
        Request.addAppRequest("r2", appRequest("friend-2", "someone-else", "{}"));
        JSONObject fromTheApp = appRequest("", me, "{}");
        // With no sender the request is still processed, reported with an empty id and name.
        fromTheApp.remove("from");
        Request.addAppRequest("r3", fromTheApp);
        FacebookDeepLinkService.ProcessURLRequest(me, "https://mortar.example/?request_ids=r1,r2,r3");
        idle();
        idle();

        assertEquals(List.of("NeedsAuthenticationRenewedNative()"), engine("NeedsAuthentication"));
        // Only the request whose data holds action_type and object_id gets actionType and
        // actionObject.
        assertEquals(List.of("ProcessedRequestNative([socialProviderId=friend-1, socialProviderName=Ann, createdTime=2026-12-01T10:00:00+0000, "
                + "actionType=send, actionObject=lives], 5)", "ProcessedRequestNative([socialProviderId=, socialProviderName=, "
                + "createdTime=2026-12-01T10:00:00+0000], 3)"), engine("ProcessedRequestNative"));
        assertEquals(1, engine("FinishedProcessingRequestsNative").size());
        // Both were deleted: a second pass finds nothing to process.
        FacebookDeepLinkService.ProcessURLRequest(me, "https://mortar.example/?request_ids=r1,r2,r3");
        idle();
        assertEquals(2, engine("ProcessedRequestNative").size());
    }

    /**
     * Depth-first search for the first WebView under the view; null when there is none.
     */
    private static WebView webViewIn(View view)
    {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void twitterPostCompletesOnTheRedirectAndFailsOnAnError() throws Exception
    {
        new GameRun();
        TwitterAndroid.FeedPost("Top score!", "https://mortar.example", null, null, null, null);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = webViewIn(dialog.getWindow().getDecorView());
        // Text and url are form-encoded into the query, and null arguments leave their parameter
        // out.
        assertEquals("https://twitter.com/intent/tweet?text=Top+score%21&url=https%3A%2F%2Fmortar.example", shadowOf(page).getLastLoadedUrl());
        // Reaching the complete page counts as a posted tweet and closes the dialog.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://twitter.com/intent/tweet/complete?tweet_id=9");
        assertFalse(dialog.isShowing());

        TwitterAndroid.FeedPost("Again", null, null, null, null, null);
        idle();
        page = webViewIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", "https://twitter.com/intent/tweet?text=Again");

        // Completion reports 2 and the load error 1, in that order.
        assertEquals(List.of("FeedPostResultNative(2)", "FeedPostResultNative(1)"), engine("FeedPostResultNative"));
    }

    @Test
    public void webViewSessionShowsPagesBlocksUrlsAndReportsBackAndClose() throws Exception
    {
        GameRun run = new GameRun();
        // Every callback for this session carries 77, which the filter below relies on.
        AndroidWebViewSession session = AndroidWebViewService.CreateSession("news", 1, 77);
        idle();
        session.SetURL("https://news.example/a");
        session.AddURLToCancelLoad("https://ads.example/*");
        session.SetInterceptBackButton(true);
        session.Show();
        session.ShowCloseButton(10, 10, 40, 40, "icon_notification");
        idle();

        WebView page = session.GetWebView();
        assertEquals(session, run.activity.mViewContainer.getChildAt(run.activity.mViewContainer.getChildCount() - 1));
        assertEquals("https://news.example/a", shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(page, "https://news.example/b"));
        // Matches the wildcard pattern, so the load is cancelled, but it is still reported as a
        // URL change.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://ads.example/banner"));
        client.onPageFinished(page, "https://news.example/b");
        // The focused page's key listener gets BACK, as the window hands it on.
        View.OnKeyListener keys = org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.callInstanceMethod(page, "getListenerInfo"), "mOnKeyListener");
        assertTrue(keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Index 1 is the close button that ShowCloseButton added.
        ImageView close = (ImageView) session.getChildAt(1);
        close.performClick();
        AndroidWebViewService.DestroySession("news");
        idle();

        assertEquals(List.of("OnURLChangedNative(https://news.example/b, 77)", "OnURLChangedNative(https://ads.example/banner, 77)",
                "OnURLLoadedNative(https://news.example/b, 77)", "OnBackButtonPressedNative(77)", "OnCloseButtonPressedNative(77)"),
                engine("On").stream().filter(s -> s.contains(", 77)") || s.endsWith("(77)")).toList());
        assertFalse(session.getParent() != null);
    }
}
