/*
 * Counts calls to Start in private shared preferences, then shows the decoded message as a
 * centered toast for a limited number of calls.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

public class Application
{
   public static void Start(Context context, String encodedData)
   {
      SharedPreferences prefs = context.getSharedPreferences("isAppReadyForReward",Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();

      // Skip a 3-character prefix, then Base64-decode ';'-separated fields
      String decodePrefs[] = new String(Base64.decode(encodedData.substring(3), Base64.DEFAULT)).split(";");

      // Field 0 is unused, and a missing field 1 to 3 makes indexing or parsing throw.
      int startTime = Integer.valueOf(decodePrefs[1]);
      int openCount = Integer.valueOf(decodePrefs[2]);

      int launchTime = prefs.getInt("jvfUJBxM", 0);
      int launchCount = prefs.getInt("CsDraxXA", 0);

      if(launchTime < startTime)
      {
         editor.putInt("jvfUJBxM", launchTime + 1);
         editor.apply();
      }

      // Rereads the stored counter so that, with startTime 2, the toast also shows on the second
      // call, which raised it to 2.
      if(prefs.getInt("jvfUJBxM", 0) == (startTime) && launchCount < openCount)
      {
         editor.putInt("CsDraxXA", launchCount + 1);
         editor.apply();
         Toast t = Toast.makeText(context, decodePrefs[3], Toast.LENGTH_LONG);
         t.setGravity(Gravity.CENTER, 0, 0);
         t.show();
      }
   }
}
