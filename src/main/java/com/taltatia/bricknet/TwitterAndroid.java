/*
 * Shares a post by opening the Twitter web intent page in a full-screen WebDialog and reports the
 * outcome to native code. FeedPost moves the work to the UI thread. FeedPostShow builds the intent
 * URL from the message and optional link, then shows the dialog. The dialog's completion listener
 * calls FeedPostResultNative while holding the game's shared sync object. setActivity must run
 * before FeedPost.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.taltatia.mortar.NativeGameLib;

import java.net.URLEncoder;

public class TwitterAndroid {
  private static Activity s_activity;
  /**
   * Result codes sent to native code: a completion without an exception maps to success (2), and
   * any exception maps to cancelled (1).
   */
  private static int SOCIALPOSTSTATUS_UNKNOWN = 0;
  private static int SOCIALPOSTSTATUS_CANCELLED = 1;
  private static int SOCIALPOSTSTATUS_SUCCESS = 2;

  public static void FeedPost(final String message, final String link, final String picture, final String name, final String caption, final String description) {
    s_activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        TwitterAndroid.FeedPostShow(message, link, picture, name, caption, description);
      }
    });
  }

  public static void setActivity(Activity activity) {
    s_activity = activity;
  }

  private static native void FeedPostResultNative(int result);

  private static void FeedPostShow(String message, String link, String picture, String name, String caption, String description) {
    // The text is URL-encoded so spaces and ampersands cannot break the query, e.g. "a b&c"
    // becomes "a+b%26c".
    String twitterURL = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(message);

    // A null link leaves out the url parameter, so the URL holds only the text.
    if (link != null) {
      twitterURL += "&url=" + URLEncoder.encode(link);
    }

    WebDialog twitterDialog = new WebDialog(s_activity, twitterURL);
    twitterDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
      @Override
      public void onComplete(Bundle values, Exception exception) {
        Log.i("taltatia.mortar", "Twitter post to feed onComplete");
        if (exception != null) {
          Log.e("taltatia.mortar", exception.toString());
        }

        // Holding the shared sync object keeps this native callback from running at the same time
        // as other native calls that lock the same object.
        synchronized (NativeGameLib.GetSyncObj()) {
          FeedPostResultNative((exception == null) ? SOCIALPOSTSTATUS_SUCCESS : SOCIALPOSTSTATUS_CANCELLED);
        }
      }
    });
    twitterDialog.setRedirectUrl("https://twitter.com/intent/tweet/complete");
    // The full-screen flag is set before show so the dialog opens full-screen.
    twitterDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    twitterDialog.show();
  }


}
