/*
 * Shows an HTML snippet, stored under "newsString" in the private "newsPrefs" preferences, in a
 * WebView with JavaScript on, and closes with RESULT_OK when the accept button is pressed.
 * onCreate has to run before showAdHtmlString, because the WebView field is null until the layout
 * is inflated and looked up. The nested client keeps https links to one fixed host inside the
 * WebView and hands any other link to the system as a view intent.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class AdViewer extends Activity
{
    private WebView m_webView;
    private CustomWebViewClient m_webViewClient;

    public AdViewer()
    {
        super();
        m_webView = null;
        m_webViewClient = null;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fnad);

        SharedPreferences settings = getSharedPreferences("newsPrefs", Context.MODE_PRIVATE);
        // A missing key gives an empty string, which loads a blank page rather than failing.
        String html = settings.getString("newsString", "");

        m_webView = (WebView) findViewById(R.id.adWebView);
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webViewClient = new CustomWebViewClient();        
        m_webView.setWebViewClient(m_webViewClient);

        showAdHtmlString(html);

        ImageButton accept = (ImageButton) findViewById(R.id.acceptAd);
        accept.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent myIntent = new Intent();
                setResult(RESULT_OK, myIntent);
                finish();
            }
        });
        // Clearing the background leaves only the button's image visible.
        accept.setBackgroundDrawable(null);
    }

    public void showAdHtmlString(String html)
    {
        // With a null base URL the page is treated as about:blank, so relative links in the
        // snippet do not resolve to any site.
        m_webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // Colour 0 is fully transparent ARGB, so the layout behind the page shows through.
        m_webView.setBackgroundColor(0);
    }

    private class CustomWebViewClient extends WebViewClient
    {
        public CustomWebViewClient()
        {
            super();
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            boolean overrideWebviewIntentUrl = false;
            Uri uri = Uri.parse(url);
            
            if("https".equalsIgnoreCase(uri.getScheme()) && "news.gamestudio.example".equalsIgnoreCase(uri.getHost()))
            {
                overrideWebviewIntentUrl = false;
            }
            else
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    // No app handles the link; the page stays as it is.
                }
                // Returning true stops the WebView from navigating, even when no app opened the
                // link.
                overrideWebviewIntentUrl = true;
            }
			return overrideWebviewIntentUrl;
        }
    }
    
    

}
