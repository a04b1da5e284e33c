package com.pribelix.interstitials;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltatia.mortar.PribeLixManager;
import com.pribelix.android.sdk.OlAndroidLibrary;

/**
 * The WebView is built and loaded before this fragment is added. The fragment is only added once
 * the page reaches 100% progress, so the interstitial first appears fully loaded.
 */
public class OLWebViewFragment extends Fragment{
    final String TAG = getClass().getName();
    private WebView mWebView;
    private boolean loadingFinished;
    private FragmentManager mFragmentManager;
    private boolean fragmentAddAttempted;
    private String mAppKey;
    private String mPackageName;

    /**
     * This must run before the fragment is added, because onCreateView hands back the WebView
     * built here.
     */
    void preloadWebView(final Context context, LayoutInflater inflater, ViewGroup container, final String htmlString, final String phash, FragmentManager fragmentManager, String appKey, String packageName){

        mAppKey = appKey;
        mPackageName = packageName;
        int ol_webview_fragment_id = OLInterstitialActivity.getResourceIdByName(context, mPackageName, "layout", "ol_webview_fragment");
        // attachToRoot is false: the view is attached later, through onCreateView, when the
        // fragment is added.
        mWebView = (WebView) inflater.inflate(ol_webview_fragment_id, container, false);

        mWebView.getSettings().setJavaScriptEnabled(true);

        // Add transparent background
        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        // Set up a WebViewClient to manage user events and content errors
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                // Only handle the user's link click once the page has loaded...
                if (loadingFinished) {
                    // Register the click event with the pHash
                    OlAndroidLibrary.getInstance(getActivity()).registerAppEvent("Click", urlNewString, phash);
                	Log.i(TAG, "shouldOverrideUrlLoading isOverrideUrl ");
                	handleUserInteraction(urlNewString);
                }
                // Returning true stops the WebView from ever navigating itself. Clicks made before
                // loading finishes are simply swallowed.
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "Error occurred when loading interstitial content: " + description);
            }

        });

        // Set up a WebChromeClient for tracking progress status across the page.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress 100 can be reported more than once. The flag is set even when the add
                // throws, so the add is never retried.
                if (progress == 100 && !fragmentAddAttempted) {
                    // Only attempt to add the fragment once.
                    try {
						int fragment_container_id = OLInterstitialActivity.getResourceIdByName(context,mPackageName, "id", "fragment_container");

                        mFragmentManager.beginTransaction().add(fragment_container_id, OLWebViewFragment.this).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    } catch (Exception e) {
                        Log.w(TAG, "Error occured when trying to add the webview for display.");
                    }
                    fragmentAddAttempted = true;
                }
            }
        });

        // Preserve the fragment manager so we can add the webview to the screen at the correct point in the process
        mFragmentManager = fragmentManager;
        // This call must stay after mFragmentManager is assigned, since the progress callback uses
        // it. The asset base URL lets relative paths in the HTML resolve to the app's assets.
        mWebView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "UTF-8", null);

    }

    void handleUserInteraction(String urlNewString){
    	//TODO: Treat this more gracefully into an intent, rather than assume this action is used.
    	
    	PribeLixManager.InterstitialLinkClicked(urlNewString);
    	
    	// Handling a link click also closes the interstitial.
    	getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Returns the preloaded WebView instead of inflating a new one.
    	return mWebView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Ensure that the notification bar is hidden
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Loading is marked finished on resume, once the fragment is on screen, rather than when
        // the page finishes loading.
        loadingFinished();
    }

    void loadingFinished(){
		int dismissInterstitialImage_id= OLInterstitialActivity.getResourceIdByName(getActivity().getApplicationContext(),mPackageName, "id", "dismissInterstitialImage");

    	View dismissInterstitialImage = getActivity().findViewById(dismissInterstitialImage_id);

        dismissInterstitialImage.setVisibility(View.VISIBLE);
        dismissInterstitialImage.bringToFront();

        // This flag gates both link handling in shouldOverrideUrlLoading and the activity's
        // dismissInterstitial.
        loadingFinished = true;
    }

    public boolean isLoadingFinished(){
        return loadingFinished;
    }
}
