package com.fenrivik.belgiumnews.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * An in-memory cache of bitmaps by URL. It uses an eighth of the app's memory class and drops
 * the least recently used bitmaps beyond that.
 */
public class ImageCache {
    final LruCache<String, Bitmap> memoryCache;

    ImageCache(ImageCacheParams params) {
        memoryCache = new LruCache<String, Bitmap>(params.memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * The name is not used: the cache is in memory only, so its size is all it needs.
     */
    public static class ImageCacheParams {
        final int memoryCacheSize;

        public ImageCacheParams(Context context, String name) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            memoryCacheSize = manager.getMemoryClass() * 1024 * 1024 / 8;
        }
    }
}
