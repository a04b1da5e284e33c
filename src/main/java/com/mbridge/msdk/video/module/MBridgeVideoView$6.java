/*
 * Web view client for the video view that reports page start and page finish to the applog Tracker
 * and drops load errors.
 */
package com.mbridge.msdk.video.module;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.tracker.Tracker;

final class MBridgeVideoView$6 extends WebViewClient {
    final MBridgeVideoView videoView;

    MBridgeVideoView$6(MBridgeVideoView mBridgeVideoView) {
        super();
        this.videoView = mBridgeVideoView;
    }

    @Override
    public final void onPageFinished(WebView view, String s) {
        // Only the Tracker is told here; the base onPageFinished is not invoked.
        Tracker.onPageFinished(this, view, s);
    }
 
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Tracker.onPageStarted(this, view, url, favicon);
        // The Tracker is notified before the base handler runs.
        super.onPageStarted(view, url, favicon);
    }
    

    /**
     * The empty body means load errors are neither reported nor passed on to the base handler.
     */
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    }
}
