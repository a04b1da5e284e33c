// Stand-in for the WAPS offer wall (an ad service, not rebuilt): a screen with the wall's web page, which has no
// offers here.
package com.waps;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class OffersWebView extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WebView wall = new WebView(this);
        wall.loadData("<p>No offers</p>", "text/html", "utf-8");
        setContentView(wall);
    }
}
