package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Screens are started from intents or stored preferences, and their effects are checked in the
 * engine log and in the results they return.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Consumes the next started activity intent; null when none is left.
     */
    private Intent nextStarted()
    {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static long engineCalls(String call)
    {
        // Counts exact matches, arguments included, so "OnConsentAcquired()" does not count calls
        // with arguments.
        return GameRun.engineLog().stream().filter(call::equals).count();
    }

    private UserDataConsentActivity consentScreen(String country)
    {
        // With a null activity, true means a consent screen was started. The country code decides
        // which layout it shows.
        assertTrue(UserDataConsentActivity.RequestConsent(null, country));
        Intent intent = nextStarted();
        assertEquals(UserDataConsentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserDataConsentActivity.class, intent).setup().get();
    }

    @Test
    public void consentInTheEeaNeedsAnAgeAndTheCheckboxThenIsKept()
    {
        UserDataConsentActivity screen = consentScreen("DE");
        View accept = screen.findViewById(R.id.button_accept);
        // "DE" is in the EEA: the EU layout with its checkbox is shown and the plain terms text is
        // hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tos_and_pp_eu_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.text_tos_and_pp).getVisibility());

        // Accept with no age picked does nothing.
        accept.performClick();
        ((SeekBar) screen.findViewById(R.id.age_select_bar)).setProgress(12);
        // In the EEA an age alone is not enough. The screen stays open and the label shows the
        // picked age.
        accept.performClick();
        assertEquals("12", ((TextView) screen.findViewById(R.id.text_age_picker)).getText().toString());
        assertFalse(screen.isFinishing());
        assertEquals(0, engineCalls("OnConsentAcquired()"));

        ((CheckBox) screen.findViewById(R.id.checkbox_read_and_accept)).setChecked(true);
        // Age plus checkbox finishes the screen and reports consent once.
        accept.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, engineCalls("OnConsentAcquired()"));
        SharedPreferences saved = app.getSharedPreferences("com.taltatia.mortar.UserDataConsent", Context.MODE_PRIVATE);
        // Saved under consent version 2. Age 12 sets both the COPPA and the GDPR restriction.
        assertEquals(2, saved.getInt("version", 0));
        assertTrue(saved.getBoolean("isCoppaRestricted", false));
        assertTrue(saved.getBoolean("isGdprRestricted", false));
        assertTrue(UserDataConsentActivity.IsGdprConsentGiven());

        // Once saved, asking again starts no screen and returns false, but the engine is still
        // told consent was acquired.
        assertFalse(UserDataConsentActivity.RequestConsent(null, "DE"));
        assertNull(nextStarted());
        assertEquals(2, engineCalls("OnConsentAcquired()"));
    }

    @Test
    public void consentOutsideTheEeaShowsNoCheckboxAndAnAgeIsEnough() throws Exception
    {
        // "US" hides the EU layout, so picking age 30 and pressing accept finishes.
        UserDataConsentActivity screen = consentScreen("US");
        assertEquals(View.GONE, screen.findViewById(R.id.tos_and_pp_eu_layout).getVisibility());

        ((SeekBar) screen.findViewById(R.id.age_select_bar)).setProgress(30);
        screen.findViewById(R.id.button_accept).performClick();

        assertTrue(screen.isFinishing());
        // Age 30 outside the EEA saves no restriction and no GDPR consent.
        assertFalse(UserDataConsentActivity.IsCoppaRestricted());
        assertFalse(UserDataConsentActivity.IsGdprRestricted());
        assertFalse(UserDataConsentActivity.IsGdprConsentGiven());
        // A known country outside the EEA needs no more once the version is saved.
        assertFalse(UserDataConsentActivity.RequestConsent(null, "US"));
        // An EEA or unknown country still asks for GDPR consent.
        assertTrue(UserDataConsentActivity.RequestConsent(null, ""));

        GameRun run = new GameRun();
        // Drops the intent the game run started so the consent intent is the next one.
        nextStarted();
        // With the application context cleared, the screen must be started from the given
        // activity. The static field is restored in finally because it outlives the test.
        org.robolectric.util.ReflectionHelpers.setStaticField(MortarApplication.class, "s_context", null);
        try
        {
            assertTrue(UserDataConsentActivity.RequestConsent(run.activity, ""));
        }
        finally
        {
            org.robolectric.util.ReflectionHelpers.setStaticField(MortarApplication.class, "s_context", RuntimeEnvironment.getApplication());
        }
        assertEquals(UserDataConsentActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static WebViewClient client(WebView view)
    {
        return shadowOf(view).getWebViewClient();
    }

    @Test
    public void webViewLoadsTheOfferAndHandsEveryNavigationToTheEngine()
    {
        // urlData is loaded into the page; urlClick is what "open" sends to the browser.
        Intent start = new Intent(app, WebViewActivity.class)
                .putExtra("urlData", "https://offers.example/page")
                .putExtra("urlClick", "https://store.example/item")
                .putExtra("options", 1);
        var controller = Robolectric.buildActivity(WebViewActivity.class, start).setup();
        WebView view = controller.get().findViewById(R.id.ol_interstitial_webView);
        assertEquals("https://offers.example/page", shadowOf(view).getLastLoadedUrl());

        // Every navigation is kept in the activity (returns true).
        assertTrue(client(view).shouldOverrideUrlLoading(view, "https://offers.example/next"));
        assertTrue(client(view).shouldOverrideUrlLoading(view, "https://offers.example/open"));
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // "/open" starts a view of urlClick, not of the link that was followed.
        assertEquals("https://store.example/item", opened.getDataString());
        assertFalse(controller.get().isFinishing());

        client(view).shouldOverrideUrlLoading(view, "https://offers.example/close");
        // "/close" finishes the activity.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(1, engineCalls("WebViewActivity_HandleUrl(https://offers.example/next)"));
        assertEquals(1, engineCalls("WebViewActivity_HandleUrl(https://offers.example/close)"));
        // Finished(0) reports a normal close; it is checked after destroy.
        assertEquals(1, engineCalls("WebViewActivity_Finished(0)"));
    }

    @Test
    public void webViewLoadErrorReportsFailure()
    {
        Intent start = new Intent(app, WebViewActivity.class).putExtra("urlData", "https://offers.example/page");
        var controller = Robolectric.buildActivity(WebViewActivity.class, start).setup();
        WebView view = controller.get().findViewById(R.id.ol_interstitial_webView);

        // The old-style error with code -1 does not finish the screen.
        client(view).onReceivedError(view, -1, "ignored", "https://offers.example/page");
        assertFalse(controller.get().isFinishing());
        // A request whose isForMainFrame is false; every other method returns null.
        android.webkit.WebResourceRequest image = (android.webkit.WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { android.webkit.WebResourceRequest.class },
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? (Object) false : null);
        // A failure on a sub-resource is ignored even with code -2.
        client(view).onReceivedError(view, image, new android.webkit.WebResourceError()
        {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "host lookup"; }
        });
        assertFalse(controller.get().isFinishing());
        client(view).onReceivedError(view, -2, "host lookup", "https://offers.example/page");
        // Code -2 on the main page finishes the screen and reports Finished(1).
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(1, engineCalls("WebViewActivity_Finished(1)"));
    }

    @Test
    public void newsShowsHtmlOrImageAndAcceptReturnsOk()
    {
        SharedPreferences.Editor news = app.getSharedPreferences("newsPrefs", Context.MODE_PRIVATE).edit();
        // commit, not apply, so the stored news is written before the activity reads it.
        news.putString("newsType", "html").putString("newsString", "<p>Season two</p>").commit();
        NewsViewer html = Robolectric.buildActivity(NewsViewer.class).setup().get();
        WebView view = html.findViewById(R.id.newsWebView);
        assertEquals("<p>Season two</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);

        // Only the news host stays in place; other links open in the browser.
        assertFalse(client(view).shouldOverrideUrlLoading(view, "https://news.gamestudio.example/more"));
        // https links to the news host stay in the view, and no activity starts.
        assertNull(nextStarted());
        // Plain http to the same host goes to the browser, so the scheme is part of the check.
        assertTrue(client(view).shouldOverrideUrlLoading(view, "http://news.gamestudio.example/more"));
        assertEquals("http://news.gamestudio.example/more", nextStarted().getDataString());

        html.findViewById(R.id.acceptNews).performClick();
        assertTrue(html.isFinishing());
        // Accept finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(html).getResultCode());

        news.putString("newsType", "image").putString("newsString", "iVBORw0KGgo=").putString("newsImageType", "image/png").commit();
        NewsViewer image = Robolectric.buildActivity(NewsViewer.class).setup().get();
        ShadowWebView.LoadData data = shadowOf((WebView) image.findViewById(R.id.newsWebView)).getLastLoadData();
        assertEquals("iVBORw0KGgo=", data.data);
        assertEquals("image/png", data.mimeType);
        // Image news is loaded as base64 data with the stored newsImageType as MIME type.
        assertEquals("base64", data.encoding);
    }

    @Test
    public void adShowsTheStoredHtmlAndAcceptReturnsOk()
    {
        // Ads read the same newsString key as news.
        app.getSharedPreferences("newsPrefs", Context.MODE_PRIVATE).edit().putString("newsString", "<b>Offer</b>").commit();
        AdViewer ad = Robolectric.buildActivity(AdViewer.class).setup().get();
        WebView view = ad.findViewById(R.id.adWebView);
        assertEquals("<b>Offer</b>", shadowOf(view).getLastLoadDataWithBaseURL().data);

        // Every link leaves the ad for the browser.
        assertTrue(client(view).shouldOverrideUrlLoading(view, "https://elsewhere.example/"));
        assertEquals("https://elsewhere.example/", nextStarted().getDataString());
        // From here, starting an intent that no activity resolves throws. The ad must still report
        // the link as handled without failing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client(view).shouldOverrideUrlLoading(view, "nothing-opens-this://offer"));
        ad.findViewById(R.id.acceptAd).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
    }

    @Test
    public void menuShowsTheEngineSettingsAndAcceptWritesThem()
    {
        FruitNinjaMenu menu = Robolectric.buildActivity(FruitNinjaMenu.class).setup().get();
        CheckBox fix = menu.findViewById(R.id.fixCheck);
        CheckBox ghost = menu.findViewById(R.id.ghostCheck);
        // Each label is "Setting " followed by the engine setting key.
        assertEquals("Setting ANDROID_DRIVER_FIX", fix.getText().toString());
        assertEquals("Setting ANDROID_DRIVER_FIX_EX", ((TextView) menu.findViewById(R.id.fixText)).getText().toString());
        assertEquals("Setting ANDROID_GHOST_TRAIL", ghost.getText().toString());
        // The stored value may be either way, so the test flips whatever it finds.
        boolean fixWas = fix.isChecked();

        fix.setChecked(!fixWas);
        menu.findViewById(R.id.accept).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        // The result extra carries the new fix state, and the engine gets 1 or 0 for it.
        assertEquals(!fixWas, shadowOf(menu).getResultIntent().getBooleanExtra("com.taltatia.fruitninja.Checked", fixWas));
        assertTrue(GameRun.engineLog().contains("setSettingValue(ANDROID_DRIVER_FIX, " + (fixWas ? 0 : 1) + ") -> true"));
        // A new menu reads back the value just written.
        FruitNinjaMenu again = Robolectric.buildActivity(FruitNinjaMenu.class).setup().get();
        assertEquals(!fixWas, ((CheckBox) again.findViewById(R.id.fixCheck)).isChecked());
    }

    @Test
    public void embeddedYoutubeShowsThePageInTheGameAndReportsWhenReady() throws Exception
    {
        GameRun run = new GameRun();
        YoutubeEmbedded embedded = new YoutubeEmbedded();
        embedded.LoadMovie("abc123", "");
        embedded.SetRenderPos(10, 20, 300, 200);
        // Loading and positioning are posted to the main thread, so the view appears only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();

        FrameLayout container = run.activity.mViewContainer;
        // The player view is the last child added to the game's container.
        WebView view = (WebView) container.getChildAt(container.getChildCount() - 1);
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Position and size map to left and top margins, width and height: 10, 20, 300, 200.
        assertEquals(java.util.List.of(10, 20, 300, 200), java.util.List.of(at.leftMargin, at.topMargin, at.width, at.height));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
        assertEquals("https://www.youtube.com/", page.baseUrl);
        assertTrue(page.data.contains("https://www.youtube.com/embed/abc123?"));

        // The browser reads the page's title once it is loaded.
        String title = page.data.replaceAll("(?s).*<title>(.*)</title>.*", "$1");
        WebView loaded = new WebView(run.activity) { @Override public String getTitle() { return title; } };
        embedded.onPageFinished(loaded, page.baseUrl);
        // The engine is told once that the page has finished loading.
        assertEquals(1, engineCalls("FinishedLoading()"));

        assertTrue(embedded.shouldOverrideUrlLoading(view, "vnd.youtube:abc123"));
        // A vnd.youtube: link is opened as a watch URL with autoplay=1&showinfo=0, started from
        // the game activity.
        assertEquals("http://www.youtube.com/watch?v=abc123&autoplay=1&showinfo=0", shadowOf(run.activity).getNextStartedActivity().getDataString());

        embedded.Destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Destroy removes the player view, leaving only the container's original child.
        assertEquals(1, container.getChildCount());
    }
}
