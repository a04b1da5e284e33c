// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.rich.view;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Card images in memory, up to an eighth of the heap. */
public final class ImageCache
{
    private static final LruCache<String, Bitmap> s_cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };

    private ImageCache()
    {
    }

    public static Bitmap getBitmapFromMemCache(String key)
    {
        return key == null ? null : s_cache.get(key);
    }

    public static void addBitmapToMemoryCache(String key, Bitmap bitmap)
    {
        if (key != null && bitmap != null && getBitmapFromMemCache(key) == null)
            s_cache.put(key, bitmap);
    }
}
