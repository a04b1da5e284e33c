package com.taltatia.mortar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Shows a web offer full screen. Every navigation is handed to native code, and on destroy native
 * code receives the result code.
 */
public class WebViewActivity extends AppCompatActivity {
    /**
     * Set to 1 only by load errors. onDestroy reports it.
     */
    int m_errorCode = 0; // 0:SUCCESS 1:FAILED

    private WebView myWebView;
    /**
     * Points at the live instance from onCreate until onDestroy.
     */
    public static WebViewActivity sActivity;
    public static native void WebViewActivity_Finished(int errorCode);
    public static native void WebViewActivity_HandleUrl(String urlData);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("taltatia.Mortar", "chanka webview onCreate");

        // Hide all the system ui
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide navigation bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // Hide status bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        setContentView(R.layout.ol_webview_fragment);

        // Get the web view element view
        myWebView = findViewById(R.id.ol_interstitial_webView);
        sActivity = this;

        // Get the intent and its options
        Intent intent = getIntent();
        // Any positive "options" value turns off caching. Otherwise the default cache mode is
        // kept.
        int cacheMode = intent.getIntExtra("options", 0);
        // Setup javascript etc.
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        if (cacheMode > 0)
        {
            // > 0, LOAD_NO_CACHE
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        // Get the offer click url
        final String urlClick = intent.getStringExtra("urlClick");

        myWebView.setBackgroundColor(0x00000000);
        myWebView.setBackground(null);

        // Override the web view browser handling
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.i("taltatia.Mortar", "chanka webview onReceivedError deprecated "+description+" code "+errorCode);
                // Error code -1 is ignored here, so such errors leave the page open.
                if (errorCode != -1) {
                    m_errorCode = 1;
                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.i("taltatia.Mortar", "chanka webview onReceivedError "+error.getDescription()+" code "+error.getErrorCode());
                // Only the page itself failing closes the screen; a failed image or script does not.
                if (request.isForMainFrame() && error.getErrorCode() != -1) {
                    m_errorCode = 1;
                    finish();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                super.onReceivedHttpError(view, request, response);
                Log.i("taltatia.Mortar", "chanka webview onReceivedHttpError "+response.getReasonPhrase());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pass the URL to native code

                WebViewActivity_HandleUrl(url);

                // Substring checks, so any URL containing "open" wins over one that also contains
                // "close".
                if (url.contains("open")) {
                    // Open the click url
                    showWebHtml(urlClick);
                }
                else if (url.contains("close")){
                    // Finish this activity
                    finish();
                }

                // Always true, so the WebView never navigates by itself; every link goes through
                // this handler.
                return true;
            }
        });

        //Read in the data url from the intent
        String urlData = intent.getStringExtra("urlData");
        // Open the url in the webview
        myWebView.loadUrl(urlData);
    }

    protected void onSaveInstanceState(Bundle outState) {
        Log.i("taltatia.Mortar", "chanka webview onSaveInstanceState");
        super.onSaveInstanceState(outState);
        myWebView.saveState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i("taltatia.Mortar", "chanka webview onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        myWebView.restoreState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Native code is notified on every destroy, including when the user leaves through the
        // "close" link.
        WebViewActivity_Finished(m_errorCode); // Call the native function
        myWebView = null;
        sActivity = null;
    }

    protected void onPause() {
        Log.i("taltatia.Mortar", "chanka webview onPause");
        myWebView.onPause();
        super.onPause();
    }

    protected void onResume() {
        Log.i("taltatia.Mortar", "chanka webview onResume");
        super.onResume();
        myWebView.onResume();
    }

    // This snippet hides the system bars.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            // Set the content to appear under the system bars so that the
                            // content doesn't resize when the system bars hide and show.
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Hide navigation bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            // Hide status bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Back is ignored. Only a "close" URL or a load error ends the activity.
     */
    @Override
    public void onBackPressed() {

        // Stop the back button being pressed in web view mode
    }

    public boolean showWebHtml(String urlClick)
    {
        // Throws if urlClick is null. Returns false and records a non-fatal exception when no app
        // can open the link.
        Uri uri = Uri.parse(urlClick);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e){
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(e);
            return false;
        }
    }
}
