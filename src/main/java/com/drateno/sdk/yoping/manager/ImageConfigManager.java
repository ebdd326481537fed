/*
 * A lazily created singleton that owns one ImageCache and an ImageLoader built on it, so every
 * caller of the static getters shares the same cache and loader.
 */
package com.drateno.sdk.yoping.manager;

import com.drateno.sdk.yoping.tools.ImageCache;
import com.drateno.sdk.yoping.tools.ImageLoader;

/**
 * Holds the community's shared image cache and a shared loader that works on it.
 */
public class ImageConfigManager {
    private static ImageConfigManager instance;

    private ImageCache imageCache;
    private ImageLoader imageLoader;

    /**
     * Creates the cache and the loader on the first call.
     */
    public static ImageConfigManager init() {
        if (instance == null) {
            instance = new ImageConfigManager();
        }
        return instance;
    }

    public static ImageConfigManager getInstance() {
        // Same as init; either name creates the instance on the first call.
        return init();
    }

    private ImageConfigManager() {
        imageCache = new ImageCache();
        // The loader gets null as its first argument and the shared cache as its second.
        imageLoader = new ImageLoader(null, imageCache);
    }

    public static ImageCache getImageCache() {
        return init().imageCache;
    }

    public static ImageLoader getImageLoader() {
        return init().imageLoader;
    }

    /**
     * Empties the shared cache, if it was ever created.
     */
    public static void clearCache() {
        if (instance != null) {
            // Only the cached images are removed; the instance and its loader stay.
            instance.imageCache.clear();
        }
    }
}
