/*
 * Wraps an LruCache of bitmaps keyed by URL whose capacity is counted in bytes; get, put and clear
 * pass straight through, and the least recently used bitmaps are evicted once their summed sizes
 * pass the limit.
 */
package com.drateno.sdk.yoping.tools;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of loaded images by URL, limited to an eighth of the VM's memory.
 */
public class ImageCache {
    private LruCache<String, Bitmap> memoryCache;

    public ImageCache() {
        // Example: a 256 MB maximum heap gives 33554432, read as bytes because sizeOf below
        // measures bytes.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counting each entry by its pixel bytes, rather than the default of 1 per entry,
                // makes maxSize a byte budget.
                return bitmap.getByteCount();
            }
        };
    }

    public Bitmap get(String url) {
        return memoryCache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
    }

    public void clear() {
        memoryCache.evictAll();
    }
}
