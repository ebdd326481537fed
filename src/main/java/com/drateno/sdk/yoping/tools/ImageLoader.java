/*
 * Loads bitmaps by URL, either into a view or into a callback. Both loadImage overloads check the
 * shared ImageCache first. On a miss, the callback overload downloads on a pool of three threads
 * that all loaders share, stores the bitmap in the cache and posts the outcome to the main looper.
 * The view overload records in pendingUrls the URL each view last asked for, so a reused view
 * ignores an older download. The view overload sets images and writes the unsynchronized
 * WeakHashMap that the posted callbacks read, so it must be called on the main thread.
 */
package com.drateno.sdk.yoping.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.drateno.image.load.ImageLoadCallback;
import com.drateno.kryptanium.ApiConfig;
import com.drateno.util.Yodo1Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL through an ImageCache. A cached image is handed over at once; otherwise it
 * is downloaded on a background thread, cached, and handed over on the main thread.
 */
public class ImageLoader {
    private static final String TAG = "YpImageLoader";

    /**
     * Static, so at most three downloads run at once across all ImageLoader instances, and further
     * ones wait in the queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Results are delivered on the main thread, where callbacks may touch views.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The URL each view waits for, so a late download does not overwrite a newer request.
     */
    private static final Map<ImageView, String> pendingUrls = new WeakHashMap<ImageView, String>();

    private ImageView imageView;
    private ImageCache imageCache;
    /**
     * 0 means no placeholder, and the view keeps whatever it showed until the download arrives.
     */
    private int defaultImage;

    /**
     * imageView is the view used when loadImage is given none.
     */
    public ImageLoader(ImageView imageView, ImageCache imageCache) {
        this.imageView = imageView;
        this.imageCache = imageCache;
    }

    /**
     * Resource shown in the view while its image loads.
     */
    public void setDefaultImage(int resId) {
        defaultImage = resId;
    }

    public void loadImage(final String url, ImageView view) {
        // A null view falls back to the view given to the constructor.
        final ImageView target = view != null ? view : imageView;
        Bitmap cached = imageCache.get(url);
        if (cached != null) {
            // Removing the pending entry makes any older download still running for this view skip
            // it, so a later result cannot overwrite the cached image shown now.
            pendingUrls.remove(target);
            target.setImageBitmap(cached);
            return;
        }

        if (defaultImage != 0) {
            target.setImageResource(defaultImage);
        }
        // Stored after the cache miss and before the download starts. A later request for the same
        // view replaces the URL, so only the latest request's result is shown.
        pendingUrls.put(target, url);
        loadImage(url, new ImageLoadCallback() {

            // On failure the view keeps the placeholder or its previous image.
            @Override
            public void onFailure() {
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                // Example: a recycled row asks for A and then for B. When A's bitmap arrives,
                // pendingUrls holds B, so A is not shown, though it is already cached.
                if (url.equals(pendingUrls.get(target))) {
                    pendingUrls.remove(target);
                    target.setImageBitmap(bitmap);
                }
            }
        });
    }

    public void loadImage(final String url, final ImageLoadCallback callback) {
        Bitmap cached = imageCache.get(url);
        // A hit calls back at once on the caller's thread, not through mainHandler.
        if (cached != null) {
            callback.onLoaded(cached);
            return;
        }

        executor.execute(new Runnable() {

            @Override
            public void run() {
                // Runs on a pool thread and blocks for up to the connect and read timeouts.
                final Bitmap bitmap = download(url);
                if (bitmap != null) {
                    // Caching on the pool thread answers later requests for this URL without a
                    // download; LruCache synchronizes its own access. Failures are not cached, so
                    // they are tried again next time.
                    imageCache.put(url, bitmap);
                }
                // Success and failure are both posted, so the callback runs on the main thread in
                // either case.
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (bitmap != null) {
                            callback.onLoaded(bitmap);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 15000 ms, or 15 seconds, each for connecting and for reading.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 counts as a failure and yields null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Yodo1Logger.warn(TAG, "load " + url + " failed, status = " + conn.getResponseCode());
                return null;
            }
            InputStream is = conn.getInputStream();
            // decodeStream returns null for data it cannot decode, which the caller treats like a
            // failed download.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            // Malformed URLs, network errors and timeouts all end here and return null.
            Yodo1Logger.error(TAG, "load " + url + " failed", e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early return for a bad status.
                conn.disconnect();
            }
        }
    }

    /**
     * Absolute URLs stay as they are; a path the server gives relative is joined to the API base
     * URL.
     */
    public static String buildUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (url.startsWith("/")) {
            // Only one leading slash is removed.
            url = url.substring(1);
        }
        return ApiConfig.getBaseUrl() + url;
    }
}
