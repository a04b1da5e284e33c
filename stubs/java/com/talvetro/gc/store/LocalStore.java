// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers.
package com.talvetro.gc.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvetro.gc.DGCInternal;

import java.util.HashMap;
import java.util.Map;

/** Values the SDK keeps (the orders' outcomes), put first and then saved to the preferences together. */
public final class LocalStore
{
    private static final Map<String, String> s_pending = new HashMap<String, String>();

    private LocalStore()
    {
    }

    public static synchronized void put(String key, String value)
    {
        s_pending.put(key, value);
    }

    public static synchronized void save()
    {
        SharedPreferences.Editor editor = DGCInternal.getInstance().getContext().getSharedPreferences("dgc_store", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : s_pending.entrySet())
            editor.putString(entry.getKey(), entry.getValue());
        editor.apply();
        s_pending.clear();
    }

    /** The older name of save. */
    public static void commit()
    {
        save();
    }
}
