package com.fenrivik.belgiumnews.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.fenrivik.belgiumnews.Model.ImageDownloader;

/**
 * Loads images (the country flags) into ImageViews: from the memory cache when there, else
 * downloaded in the background at about size pixels and then cached.
 */
public class ImageFetcher {
    private final int imageSize;
    private ImageCache imageCache;

    public ImageFetcher(Context context, int imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * The cache lives as long as this fetcher, so the fragment manager is not needed to keep it.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        imageCache = new ImageCache(cacheParams);
    }

    /**
     * The ImageView is tagged with the URL, so a view reused for another URL meanwhile is left
     * alone.
     */
    public void loadImage(final String url, final ImageView imageView) {
        Bitmap bitmap = imageCache != null ? imageCache.memoryCache.get(url) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setTag(url);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return ImageDownloader.downloadBitmap(url, imageSize);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result == null) {
                    return;
                }
                if (imageCache != null) {
                    imageCache.memoryCache.put(url, result);
                }
                if (url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void clearCache() {
        if (imageCache != null) {
            imageCache.memoryCache.evictAll();
        }
    }

    /**
     * After this, images are still loaded but no longer cached.
     */
    public void closeCache() {
        imageCache = null;
    }
}
