// Stand-in for Firebase Cloud Messaging (push, not served): a received message, read from the bundle it
// arrived in ("from", "to" and the data pairs).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage
{
    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle)
    {
        mBundle = bundle;
    }

    public String getFrom()
    {
        return mBundle.getString("from");
    }

    public String getTo()
    {
        return mBundle.getString("to");
    }

    public Map<String, String> getData()
    {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : mBundle.keySet())
        {
            if (!key.equals("from") && !key.equals("to"))
                data.put(key, mBundle.getString(key));
        }
        return data;
    }
}
