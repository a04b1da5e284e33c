// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers.
package com.talvetro.lib.app;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The product catalog bundled with the game (assets/dgc/products.json). */
public class AppInfoReader
{
    static final String CATALOG = "dgc/products.json";

    private final Context mContext;

    public AppInfoReader(Context context)
    {
        mContext = context;
    }

    /** "" when the game bundles no catalog. */
    public String read()
    {
        try (InputStream in = mContext.getAssets().open(CATALOG))
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            return "";
        }
    }
}
