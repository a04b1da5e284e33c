/*
 * Shows an embedded video page in a WebView placed over the game's view container. Each public
 * method posts its work to Advertising.handler, so creating, loading, laying out and destroying
 * the WebView all run on that handler's thread. Posted tasks run in the order they were posted, so
 * the Init posted by the constructor runs before any later call's task. LoadMovie builds a page
 * whose title onPageFinished checks before calling the native FinishedLoading. A tap on the page's
 * covering link is caught in shouldOverrideUrlLoading and opened in an external app or browser.
 */
package com.taltatia.mortar;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.List;

// Helper class to load an embedded youtube video in a WebView, using generated html that presents the youtube video
// in the HB style.
class YoutubeEmbedded extends WebViewClient
{
	long mNativePtr;
	WebView mWebView;
	/**
	 * True only while mWebView is a child of the activity's view container; SetRenderPos sets it
	 * when adding, ImmediateRemoveFromView clears it when removing.
	 */
	boolean mIsAdded = false;

	// Implemented in native code; called once the embedded video page has finished loading.
	private native void FinishedLoading();

	/**
	 * Must run on the handler's thread; callers post it. Does nothing if the view was never added
	 * or is already removed.
	 */
	private void ImmediateRemoveFromView()
	{
		if(mIsAdded)
		{
			mIsAdded = false;
			MortarGameActivity.sActivity.mViewContainer.removeView(mWebView);
		}
	}

	private void Init()
	{
		// The WebView uses this object as its client so page-finished and link-navigation events
		// reach the overrides below; JavaScript is enabled for the embedded player page, and the
		// cache is bypassed on every load.
		WebView webView = new WebView(MortarGameActivity.sActivity);
		webView.setWebViewClient(this);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		mWebView = webView;
	}

	public YoutubeEmbedded()
	{
		// If Init throws, the error is only logged and mWebView stays null, so the other methods
		// have no view to work on.
		Advertising.handler.post(new Runnable() { public void run(){
			try
			{
				Init();
			}
			catch(Exception e)
			{
				Log.e("taltatia.Mortar", "Exception encountered while running 'Init()'");
				e.printStackTrace();
			}
		}});
	}

	public void ClearContents()
	{
		Advertising.handler.post(new Runnable() { public void run()
		{
			// The blank black page has no title element, so its load never matches the title check
			// in onPageFinished and never triggers FinishedLoading.
			mWebView.loadData("<html><body style=\"margin:0px; background-color: black;\"></body></html>", "text/html", null);
		}});
	}

	public void Destroy()
	{
		Advertising.handler.post(new Runnable() { public void run()
		{
			// The view is detached from the container before it is destroyed, and the field is
			// cleared; no other method of this object should be called afterwards.
			ImmediateRemoveFromView();
			WebView webView = mWebView;
			mWebView = null;
			webView.destroy();
		}});
	}

	public void LoadMovie(final String strVideoID, final String strOverrideUrl)
	{
		Advertising.handler.post(new Runnable() { public void run(){
			String strYoutubePage = "";

			strYoutubePage+="<html>\n";
			strYoutubePage+="\t<head>\n";
			// This title is the marker onPageFinished compares against; the two strings must stay
			// identical.
			strYoutubePage+="\t<title>EmbeddedYoutubeVideo</title>\n";
			strYoutubePage+="\t</head>\n";
			strYoutubePage+="\t<body style=\"overflow: hidden; margin: 0px; padding: 0px; background-color: black; color: white\">\n";

			strYoutubePage+="\t<iframe style=\"margin: 0px; padding: 0px;\" width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/";
			// The video id is inserted as given into both the iframe source and the link below,
			// without escaping.
			strYoutubePage+=strVideoID;
			strYoutubePage+="?controls=0&playsinline=0&showinfo=0\" frameborder=\"0\" allowfullscreen>\n";
			// Content inside an iframe element is only shown by browsers that do not render the
			// frame.
			strYoutubePage+="\t\t<div style=\"margin: 0px; padding: 0px; font-size: 200%; width: 100%; height: 100%; display: flex; text-align: center; align-items: center; justify-content: center;\">\n";
			strYoutubePage+="\t\t\tPreview image not available<br/> Please tap to play";
			strYoutubePage+="\t\t</div>\n";
			strYoutubePage+="\t</iframe>\n";

			// transparent link over the whole page, intercepted in shouldOverrideUrlLoading
			strYoutubePage+="\t<a href=\"vnd.youtube:";
			strYoutubePage+=strVideoID;
			strYoutubePage+="\" style=\"\n";
			strYoutubePage+="\t\tmargin: 0px; padding: 0px;\n";
			// Absolute positioning at top 0, left 0 with 100% width and height makes the link
			// cover the whole frame, and because it comes after the iframe it is stacked above it,
			// so a tap hits the link rather than the player.
			strYoutubePage+="\t\tposition: absolute;\n";
			strYoutubePage+="\t\ttop: 0;\n";
			strYoutubePage+="\t\twidth: 100%;\n";
			strYoutubePage+="\t\theight: 100%;\n";
			strYoutubePage+="\t\tleft: 0;\n";
			strYoutubePage+="\t\t\">\n";
			strYoutubePage+="\t</a>\n";

			strYoutubePage+="\t</body>\n";
			strYoutubePage+="</html>";
		
			Log.e("taltatia.Mortar", "YouTube web page:\n"+strYoutubePage);

			// load the page with YouTube as the base URL
			mWebView.loadDataWithBaseURL("https://www.youtube.com/", strYoutubePage, "text/html", null, null);
		}});
	}

	public void RemoveFromView()
	{
		Advertising.handler.post(new Runnable() { public void run(){
			ImmediateRemoveFromView();
		}});
	}

	public void SetRenderPos(final int x, final int y, final int width, final int height)
	{
		// The first call adds the view at width+10 by height+10, then calls SetRenderPos again.
		// That posts a second task, which takes the update branch now that mIsAdded is true.
		// Example: (20, 40, 640, 360) adds a 650x370 view at margin 20,40, and the next task
		// resizes it to 640x360.
		Advertising.handler.post(new Runnable() { public void run(){
			final FrameLayout mainLayout = MortarGameActivity.sActivity.mViewContainer;
			if(!mIsAdded)
			{
				mIsAdded = true;
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width+10, height+10);
				lp.leftMargin = x;
				lp.topMargin = y;
				lp.rightMargin = 0;
				lp.bottomMargin = 0;
				// With top-left gravity, the margins give the view's offset from the container's
				// top-left corner.
				lp.gravity = Gravity.TOP | Gravity.LEFT;
				mainLayout.addView(mWebView, lp);
				SetRenderPos(x, y, width, height);
			}
			else
			{
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
				lp.leftMargin = x;
				lp.topMargin = y;
				lp.rightMargin = 0;
				lp.bottomMargin = 0;
				lp.gravity = Gravity.TOP | Gravity.LEFT;
				mainLayout.updateViewLayout(mWebView, lp);
			}
		}});
	}

	// declared as 'override' because we're overriding the superclass' (WebViewClient) same-named method
	@Override public void onPageFinished(WebView view, String url)
	{
		// Runs for every page, including the blank page from ClearContents.
		super.onPageFinished(view, url);
		Log.e("taltatia.Mortar", "Finished loading(\""+url+"\")");
		if(view.getTitle()!=null)
			Log.e("taltatia.Mortar", "Title: "+view.getTitle());
		else
			Log.e("taltatia.Mortar", "No Title!");

		// Calling equals on the constant handles a null title without an exception.
		if("EmbeddedYoutubeVideo".equals(view.getTitle()))
		{
			FinishedLoading();
		}
	}

	@Override public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		Log.e("taltatia.Mortar", "shouldOverrideUrlLoading(\""+url+"\"");

		// if we've intercepted a youtube address, attempt to launch it on the native player
		if(url.startsWith("vnd.youtube:"))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// With MATCH_DEFAULT_ONLY, only activities that accept the default category count as
			// able to handle the intent.
			List<ResolveInfo> resolveInfos = MortarGameActivity.sActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			// if the native player wasn't present, fall back to the web browser
			if(resolveInfos.size()==0)
			{
				Log.e("taltatia.Mortar", "YOUTUBE : ResolveInfo list empty.");
				intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("vnd.youtube:", "http://www.youtube.com/watch?v=")+"&autoplay=1&showinfo=0"));
				MortarGameActivity.sActivity.startActivity(intent);
			}
			else
			{
				Log.e("taltatia.Mortar", "YOUTUBE : Activity started.");
				MortarGameActivity.sActivity.startActivity(intent);
			}

			return true;
		}

		// Any other address gets the default WebViewClient handling.
		return super.shouldOverrideUrlLoading(view, url);
	}
}
