package com.fenrivik.belgiumnews.Model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fenrivik.belgiumnews.database.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a row's image in the background, shows it in the ImageView and, when a
 * DatabaseHelper is given, stores the bytes on the row so the next bind reads them from there.
 */
public class ImageDownloader {

    public void download(final DatabaseHelper databaseHelper, final FeedData feedData, ImageView imageView, int size) {
        new ImageTask(imageView, size) {
            @Override
            void store(byte[] bytes) {
                if (databaseHelper != null) {
                    feedData.setImageArray(bytes);
                    databaseHelper.UpdateFeedData(feedData);
                }
            }
        }.start(feedData.getLinkImage());
    }

    public void downloadImageSiteItem(final DatabaseHelper databaseHelper, final SiteItem siteItem, ImageView imageView, int size) {
        new ImageTask(imageView, size) {
            @Override
            void store(byte[] bytes) {
                if (databaseHelper != null) {
                    siteItem.setSiteItemImageArray(bytes);
                    databaseHelper.UpdateSiteItem(siteItem);
                }
            }
        }.start(siteItem.getSiteItemImageURL());
    }

    /**
     * The ImageView is tagged with the URL, so a recycled row that shows another item by the time
     * the download ends keeps its own image. The row is stored on the main thread, as the list's
     * other database writes are.
     */
    private abstract static class ImageTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private final int size;
        private String url;

        ImageTask(ImageView imageView, int size) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.size = size;
        }

        abstract void store(byte[] bytes);

        void start(String url) {
            this.url = url;
            ImageView imageView = imageViewReference.get();
            imageView.setTag(url);
            imageView.setImageDrawable(null);
            executeOnExecutor(THREAD_POOL_EXECUTOR, url);
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            return downloadBitmap(urls[0], size);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            ImageView imageView = imageViewReference.get();
            if (imageView != null && url.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
            store(Utitlites.ConvertBitmapToByteArray(bitmap));
        }
    }

    /**
     * Downloads an image and decodes it at the largest power-of-two reduction that keeps both
     * sides at least size pixels. Null when the download fails or the bytes are not an image.
     * ImageFetcher loads the country flags with it too.
     */
    public static Bitmap downloadBitmap(String url, int size) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream input = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            input.close();
            byte[] data = bytes.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
