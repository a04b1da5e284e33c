package com.taltatia.bricknet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A dialog showing a web page; it completes once the page reaches the redirect URL (with that URL's
 * query parameters), or with an exception on a load error or when the player cancels it.
 */
public class WebDialog extends Dialog
{
    public interface OnCompleteListener
    {
        void onComplete(Bundle values, Exception exception);
    }

    private final String m_url;
    private String m_redirectUrl = null;
    private OnCompleteListener m_listener = null;
    /**
     * Set by the first completion only. Any later redirect, load error or cancel is ignored, so
     * the listener hears exactly one outcome.
     */
    private boolean m_completed = false;

    public WebDialog(Activity activity, String url)
    {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        m_url = url;
    }

    public void setOnCompleteListener(OnCompleteListener listener)
    {
        m_listener = listener;
    }

    public void setRedirectUrl(String redirectUrl)
    {
        m_redirectUrl = redirectUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from loading the redirect URL itself.
                return CompleteIfRedirected(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A redirect seen here as well as in shouldOverrideUrlLoading is still reported
                // once, because Complete ignores the second call.
                CompleteIfRedirected(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Complete(null, new Exception("Error " + errorCode + " loading " + failingUrl + ": " + description));
            }
        });
        setContentView(webView);
        // A cancel ends the dialog with an exception and no values.
        setOnCancelListener(dialog -> Complete(null, new Exception("cancelled")));
        webView.loadUrl(m_url);
    }

    private boolean CompleteIfRedirected(String url)
    {
        // This is a prefix match, so any URL that begins with the redirect URL counts, whatever
        // its query. With no redirect URL set, only an error or a cancel ends the dialog.
        if (m_redirectUrl == null || url == null || !url.startsWith(m_redirectUrl))
        {
            return false;
        }
        Bundle values = new Bundle();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames())
        {
            // For a parameter that repeats, only its first value is kept.
            values.putString(name, uri.getQueryParameter(name));
        }
        Complete(values, null);
        return true;
    }

    private void Complete(Bundle values, Exception exception)
    {
        if (m_completed)
        {
            return;
        }
        // The flag is set before the listener runs, so a listener that causes another completion
        // is not called a second time.
        m_completed = true;
        if (m_listener != null)
        {
            m_listener.onComplete(values, exception);
        }
        dismiss();
    }
}
