/*
 * Displays a news item saved in the private "newsPrefs" preferences and picks how to render it
 * from the "newsType" entry: raw HTML, or a base64-encoded image whose MIME type is in
 * "newsImageType". The WebView runs JavaScript and uses the nested client, which keeps https links
 * to one fixed host in place and sends any other link to an external app. The accept button ends
 * the activity with RESULT_OK and an empty intent.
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

public class NewsViewer extends Activity
{
    private WebView m_webView;
    private CustomWebViewClient m_webViewClient;

    public NewsViewer()
    {
        super();
        m_webView = null;
        m_webViewClient = null;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fnnews);

        SharedPreferences settings = getSharedPreferences("newsPrefs", Context.MODE_PRIVATE);
        String type = settings.getString("newsType", "");
        String html = settings.getString("newsString", "");
        String imageType = settings.getString("newsImageType", "");

        m_webView = (WebView) findViewById(R.id.newsWebView);
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webViewClient = new CustomWebViewClient();        
        m_webView.setWebViewClient(m_webViewClient);

        // Any type other than exactly "html" or "image", including the empty default when nothing
        // was saved, leaves the WebView blank.
        if (type.equals("html"))
        {
            showNewsHtmlString(html);
        }
        else if (type.equals("image"))
        {
            // The same "newsString" entry holds either markup or base64 image data, depending on
            // the type.
            showNewsImageString(html, imageType);
        }

        ImageButton accept = (ImageButton) findViewById(R.id.acceptNews);
        accept.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent myIntent = new Intent();
                setResult(RESULT_OK, myIntent);
                finish();
            }
        });
        accept.setBackgroundDrawable(null);
    }

    public void showNewsHtmlString(String html)
    {
        m_webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // Zero is transparent ARGB, so the layout background shows behind the HTML; the image path
        // does not set this.
        m_webView.setBackgroundColor(0);
    }

    public void showNewsImageString(String data, String type)
    {
        // The data must already be base64 text, and the type, for example "image/png", tells the
        // WebView how to read it.
        m_webView.loadData(data, type, "base64");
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
            
            // Matching ignores case, and only https links to this host return false and load
            // inside the WebView.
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
                // True tells the WebView not to navigate, whether or not an app accepted the
                // intent.
                overrideWebviewIntentUrl = true;
            }
			return overrideWebviewIntentUrl;
        }
    }
    
    

}
