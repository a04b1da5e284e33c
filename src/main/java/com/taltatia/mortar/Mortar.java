/*
 * Decodes a Base64 payload into semicolon-separated fields and uses two counters kept in the "t"
 * preferences file to gate a toast showing the payload's fourth field.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

public class Mortar
{
    // Counts calls in preferences and, once the required count is reached,
    // shows the decoded message a limited number of times.
    public static void getKey(final Context context, String data)
    {
        SharedPreferences prefs = context.getSharedPreferences("t", 0);
        final SharedPreferences.Editor editor = prefs.edit();

        // The first three characters are dropped before decoding; field 1 is the required call
        // count and field 2 the number of times the toast may show.
        data = data.substring(3);
        byte[] decode = Base64.decode(data, 0);
        String str = new String(decode);
        String[] items = str.split(";");

        int keyReq = Integer.valueOf(items[1]);
        int gameReq = Integer.valueOf(items[2]);

        int keyCount = prefs.getInt("k", 0);
        int gameCount = prefs.getInt("g", 0);

        if (keyCount < keyReq)
        {
            editor.putInt("k", ++keyCount);
            editor.apply();
        }

        // Rereads "k" after apply(), which updates the in-memory preferences at once, so with
        // keyReq 3 the toast first shows on the third call.
        if (prefs.getInt("k", 0) == keyReq && gameCount < gameReq)
        {
            editor.putInt("g", ++gameCount);
            editor.apply();

            Toast.makeText(context, items[3], Toast.LENGTH_LONG).show();
        }
    }
};
