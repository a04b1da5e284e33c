/*
 * Hosts one WebView, plus an optional image close button, inside a FrameLayout that the native
 * game layer shows, hides, positions and feeds with URLs or HTML. Work that touches views is
 * posted to the activity's UI thread, while layout params and URL block lists are changed on the
 * caller's thread and pushed to the views later. Initialise must run before the web view is used,
 * and the session only appears once Show or SetEnabled(true) attaches it to the parent layout.
 * Navigation, page loads, the back key and the close button are reported to native code with the
 * session pointer, under the native library's sync object.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taltatia.mortar.NativeGameLib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidWebViewSession extends FrameLayout {

    /**
     * Log tag, the fully qualified class name.
     */
    private static String TAG = AndroidWebViewSession.class.getName();

    /**
     * Static, so every session shares it, and each constructor replaces it with its own activity.
     */
    private static Activity m_activity = null;
    /**
     * Lets the anonymous Runnables and listeners below reach this view without qualifying this.
     */
    private FrameLayout m_instance = this;

    private WebView m_webView;
    private String m_name;
    private int m_priority;
    /**
     * Opaque handle passed back unchanged to every native callback so native code can tell
     * sessions apart.
     */
    private long m_sessionPtr;
    private FrameLayout m_parentLayout;
    private boolean m_interceptBackButton;
    private boolean m_inputEnabled;
    /**
     * Places the whole session in the parent layout; its margins stay 0 and its size is reset to
     * the screen size each time the session is shown.
     */
    private FrameLayout.LayoutParams m_frame;
    /**
     * Placement of the web view inside the session; SetPosition and SetSize edit it, and its
     * margins act as the web view's x and y.
     */
    private FrameLayout.LayoutParams m_webViewFrame;
    /**
     * Copy-on-write lists, read by the WebView client on the UI thread while other threads add and
     * remove entries.
     */
    private List<String> m_urlsNotToLoad;
    private List<String> m_wildcardUrlsNotToLoad;

    /**
     * Close button offset and size as last passed to ShowCloseButton, kept so SetPosition can
     * rebuild its margins.
     */
    private int m_closeButtonX;
    private int m_closeButtonY;
    private int m_closeButtonWidth;
    private int m_closeButtonHeight;

    /**
     * True while the session is attached to m_parentLayout; only SetEnabled flips it, from the UI
     * thread.
     */
    private boolean m_added;

    private ImageView m_closeButton;
    private FrameLayout.LayoutParams m_closeButtonFrame;

    /**
     * Builds the container only; the web view does not exist until Initialise has run on the UI
     * thread.
     */
    public AndroidWebViewSession(Activity activity, FrameLayout parentLayout, String name, int priority, long sessionPtr) {
        super(activity);
        m_activity = activity;
        m_parentLayout = parentLayout;
        m_name = name;
        m_priority = priority;
        m_sessionPtr = sessionPtr;
        m_added = false;
        m_interceptBackButton = false;
        m_inputEnabled = true;
        m_closeButton = null;

        // Both frames start at full screen size, anchored top-left with no margins.
        int width = AndroidWebViewService.GetScreenWidth();
        int height = AndroidWebViewService.GetScreenHeight();
        m_frame = new FrameLayout.LayoutParams(width, height);
        m_frame.leftMargin = 0;
        m_frame.topMargin = 0;
        m_frame.rightMargin = 0;
        m_frame.bottomMargin = 0;
        m_frame.gravity = Gravity.LEFT | Gravity.TOP;

        m_webViewFrame = new FrameLayout.LayoutParams(width, height);
        m_webViewFrame.leftMargin = 0;
        m_webViewFrame.topMargin = 0;
        m_webViewFrame.rightMargin = 0;
        m_webViewFrame.bottomMargin = 0;
        m_webViewFrame.gravity = Gravity.LEFT | Gravity.TOP;

        m_urlsNotToLoad = new CopyOnWriteArrayList<String>();
        m_wildcardUrlsNotToLoad = new CopyOnWriteArrayList<String>();
    }

    /**
     * Reports finished pages and navigation attempts to native code and cancels navigation to
     * blocked URLs.
     */
    public class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            OnURLLoaded(url, m_sessionPtr);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Reported before filtering, so native code also hears of navigations that are then
            // cancelled.
            OnURLChanged(url, m_sessionPtr);

            // Returning true tells the WebView not to load the URL itself, so a null URL and every
            // blocked URL go nowhere.
            if(url == null) {
                return true;
            }
            if(m_urlsNotToLoad.contains(url)) {
                return true;
            }
            // Wildcard entries are substrings matched anywhere: an entry "abc" blocks "x/abc/y" as
            // well as "abc".
            for(int i = 0; i < m_wildcardUrlsNotToLoad.size(); ++i) {
                if(url.contains(m_wildcardUrlsNotToLoad.get(i))) {
                    return true;
                }
            }
            // Anything not blocked falls back to the default WebViewClient handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Must run on the UI thread; it creates the web view and places it in the session container,
     * but the container is not yet in the parent layout.
     */
    private void CreateWebView() {
        m_webView = new WebView(m_activity);
        m_webView.setWebChromeClient(new WebChromeClient());
        m_webView.setWebViewClient(new CustomWebViewClient());
        m_webView.setBackgroundColor(Color.TRANSPARENT);
        m_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Every load bypasses the cache, and JavaScript is on so pages and added JavaScript
        // interfaces work.
        m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        m_webView.getSettings().setJavaScriptEnabled(true);

        m_webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;

                // Only key-down is handled; the back key is consumed only when interception is on
                // and the session is showing, otherwise false lets default handling go ahead.
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(keyCode == KeyEvent.KEYCODE_BACK && m_interceptBackButton && m_added) {
                        OnBackButtonPressed(m_sessionPtr);
                        ret = true;
                    }
                }

                return ret;
            }
        });

        m_instance.addView(m_webView, m_webViewFrame);
    }

    /**
     * These wrappers hold the native library's sync object, so calls from UI-thread callbacks into
     * native code are serialised with other holders of that lock.
     */
    public static void OnBackButtonPressed(long sessionPtr) {
        synchronized(NativeGameLib.GetSyncObj()) {
            OnBackButtonPressedNative(sessionPtr);
        }
    }
    public static void OnCloseButtonPressed(long sessionPtr){
        synchronized(NativeGameLib.GetSyncObj()) {
            OnCloseButtonPressedNative(sessionPtr);
        }
    }

    public static void OnURLChanged(String url, long sessionPtr) {
        synchronized(NativeGameLib.GetSyncObj()) {
            OnURLChangedNative(url, sessionPtr);
        }
    }

    public static void OnURLLoaded(String url, long sessionPtr) {
        synchronized(NativeGameLib.GetSyncObj()) {
            OnURLLoadedNative(url, sessionPtr);
        }
    }

    public static native void OnURLChangedNative(String url, long sessionPtr);
    public static native void OnURLLoadedNative(String url, long sessionPtr);
    public static native void OnBackButtonPressedNative(long sessionPtr);
    public static native void OnCloseButtonPressedNative(long sessionPtr);

    /**
     * Null arguments are ignored; the call is posted to the UI thread and needs m_webView to exist
     * when it runs.
     */
    public void AddJavascriptInterface(final Object obj, final String interfaceName) {
        if(obj != null && interfaceName != null) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_webView.addJavascriptInterface(obj, interfaceName);
                }
            });
        }
    }

    /**
     * Callers are not synchronised; the copy-on-write lists let the WebView client read them from the UI thread meanwhile.
     */
    public void AddURLToCancelLoad(String url) {
        if(url == null) {
            return;
        }
        // A '*' marks a wildcard: the part before it is matched anywhere in a URL
        int index = url.indexOf("*");
        // Only a '*' after the first character makes a wildcard; text after it is dropped, so
        // "abc*def" stores "abc", while "*abc" is stored whole in the exact list.
        if(index > 0) {
            String substring = url.substring(0, index);
            m_wildcardUrlsNotToLoad.add(substring);
        }
        else {
            m_urlsNotToLoad.add(url);
        }
    }

    /**
     * Detaches the web view and the session and destroys the web view on the UI thread; afterwards
     * LoadHTML and SetURL, which check for null, do nothing.
     */
    public void Destroy() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_instance.removeView(m_webView);
                m_parentLayout.removeView(m_instance);

                // The field is cleared before destroy is called, so later tasks that test
                // m_webView see null.
                WebView webView = m_webView;
                m_webView = null;
                webView.destroy();
            }
        });
    }

    public String GetName() {
        return m_name;
    }

    public int GetPriority() {
        return m_priority;
    }

    public WebView GetWebView() {
        return m_webView;
    }

    public void Hide() {
        SetEnabled(false);
    }

    /**
     * Removes the button view but keeps the ImageView, so a later ShowCloseButton reuses it with
     * its image and click listener.
     */
    public void HideCloseButton(){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_instance.removeView(m_closeButton);
            }
        });
    }

    /**
     * Creation runs on the UI thread while holding the given lock, so a thread synchronising on
     * the same object cannot interleave with it.
     */
    public void Initialise(final Object syncObject) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized(syncObject) {
                    CreateWebView();
                }
            }
        });
    }

    public void LoadHTML(final String html) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_webView != null) {
                    // Loaded as plain text, so '#' and '%' in the html stay as they are.
                    m_webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                }
            }
        });
    }

    public void RemoveJavascriptInterfact(final String interfaceName) {

    }

    /**
     * Parses the argument the same way as AddURLToCancelLoad, so passing the same string removes
     * what it added; if it was added twice, one entry is removed.
     */
    public void RemoveURLToCancelLoad(final String url) {
        if(url == null) {
            return;
        }
        int index = url.indexOf("*");
        if(index > 0) {
            String substring = url.substring(0, index);
            m_wildcardUrlsNotToLoad.remove(substring);
        }
        else {
            m_urlsNotToLoad.remove(url);
        }
    }

    public void SetBackgroundColour(final int r, final int g, final int b, final int a) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Color.argb takes alpha first; both the container and the web view get the
                // colour, since the web view starts transparent.
                m_instance.setBackgroundColor(Color.argb(a, r, g, b));
                m_webView.setBackgroundColor(Color.argb(a, r, g, b));
            }
        });
    }

    /**
     * Attaching or detaching happens only when the state changes, so repeated Show or Hide calls
     * do nothing extra.
     */
    public void SetEnabled(final boolean value) {
        Log.d(TAG, "SetEnabled: " + value);
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (value && m_added == false) {
                    m_webView.requestFocus();
                    m_added = true;

                    // The session frame is resized to the current screen size on every show.
                    m_frame.width = AndroidWebViewService.GetScreenWidth();
                    m_frame.height = AndroidWebViewService.GetScreenHeight();
                    m_parentLayout.addView(m_instance, m_frame);

                    // Reapplies the web view's layout params, since SetPosition and SetSize only
                    // push them to the view while the session is attached.
                    m_instance.updateViewLayout(m_webView, m_webViewFrame);
                } else if (!value && m_added == true) {
                    m_parentLayout.removeView(m_instance);
                    m_added = false;
                }
            }
        });
    }

    public void SetHorizontalScrollEnabled(final boolean enabled) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_webView.setHorizontalScrollBarEnabled(enabled);
            }
        });
    }

    /**
     * Read by the touch handlers below; no UI-thread hop is made because only a field changes.
     */
    public void SetInputEnabled(boolean inputEnabled) {
        m_inputEnabled = inputEnabled;
    }

    public void SetInterceptBackButton(boolean interceptBackButton) {
        m_interceptBackButton = interceptBackButton;
    }

    /**
     * Margins change at once on the caller's thread and reach the views only if the web view
     * exists and the session is attached; otherwise they are applied at the next show.
     */
    public void SetPosition(int x, int y) {
        m_webViewFrame.leftMargin = x;
        m_webViewFrame.topMargin = y;

        if(m_closeButtonFrame != null)
        {
            // Close button margins come from the session frame's margins plus the stored offset,
            // not from x and y; with offset 10,20 and size 40x30 this gives left 10, top 20, right
            // 50, bottom 50.
            m_closeButtonFrame.leftMargin = m_frame.leftMargin+m_closeButtonX;
            m_closeButtonFrame.topMargin = m_frame.topMargin+m_closeButtonY;
            m_closeButtonFrame.rightMargin = m_closeButtonFrame.leftMargin + m_closeButtonWidth;
            m_closeButtonFrame.bottomMargin = m_closeButtonFrame.topMargin + m_closeButtonHeight;
        }
        if (m_webView != null && m_added) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_instance.updateViewLayout(m_webView, m_webViewFrame);
                    if (m_closeButtonFrame != null)
                    {
                        m_instance.updateViewLayout(m_closeButton, m_closeButtonFrame);
                    }
                }
            });
        }
    }

    /**
     * Same deferral as SetPosition: the size is stored now and pushed to the view only while the
     * session is shown.
     */
    public void SetSize(int width, int height) {
        m_webViewFrame.width = width;
        m_webViewFrame.height = height;

        if (m_webView != null && m_added) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_instance.updateViewLayout(m_webView, m_webViewFrame);
                }
            });
        }
    }

    public void SetURL(final String url) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (m_webView != null) {
                    m_webView.loadUrl(url);
                }
            }
        });
    }

    public void SetVerticalScrollEnabled(final boolean enabled) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                m_webView.setVerticalScrollBarEnabled(enabled);
            }
        });
    }

    public void Show() {
        SetEnabled(true);
    }

    /**
     * Geometry is stored on the caller's thread; the layout params are rebuilt on the UI thread
     * each call, while the ImageView is created and wired only the first time.
     */
    public void ShowCloseButton(int x, int y, final int width, final int height, final String textureFilePath){
        Log.i(TAG, "ShowCloseButton: " + x + " - " + y + " - " + width + " - "+ height);
        m_closeButtonX = x;
        m_closeButtonY = y;
        m_closeButtonWidth = width;
        m_closeButtonHeight = height;
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_closeButtonFrame = new FrameLayout.LayoutParams(width, height);
                m_closeButtonFrame.gravity = Gravity.LEFT | Gravity.TOP;

                m_closeButtonFrame.leftMargin = m_frame.leftMargin+m_closeButtonX;
                m_closeButtonFrame.topMargin = m_frame.topMargin+m_closeButtonY;
                m_closeButtonFrame.rightMargin = m_closeButtonFrame.leftMargin + m_closeButtonWidth;
                m_closeButtonFrame.bottomMargin = m_closeButtonFrame.topMargin + m_closeButtonHeight;

                if(m_closeButton == null){
                    m_closeButton = new ImageView(m_activity);
                    m_closeButton.setLayoutParams(m_closeButtonFrame);
                    // The texture path is looked up as the name of a drawable resource in the app
                    // package; 0 means none exists, which leaves the button without an image but
                    // still clickable.
                    int resID = m_activity.getResources().getIdentifier(textureFilePath, "drawable", m_activity.getPackageName());
                    if(resID != 0) {
                        Drawable drawable = m_activity.getResources().getDrawable(resID);
                        if(drawable != null)
                        {
                            m_closeButton.setImageDrawable(drawable);
                        }
                        else
                        {
                            Log.e(TAG, "Close button asset could not be found");
                        }
                    }
                    else
                    {
                        Log.e(TAG, "Close button asset could not be found");
                    }
                    m_closeButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            OnCloseButtonPressed(m_sessionPtr);
                        }
                    });
                }

                m_instance.addView(m_closeButton, m_closeButtonFrame);
            }
        });
    }
    /**
     * With input disabled this container takes every touch before the web view and close button
     * can see it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !m_inputEnabled;
    }

    /**
     * Touches reaching the container are consumed only while input is enabled and the session is
     * shown; otherwise they are not consumed and go on to views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return m_inputEnabled && m_added;
    }
}
