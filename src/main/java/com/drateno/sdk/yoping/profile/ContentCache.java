package com.drateno.sdk.yoping.profile;

import java.util.HashMap;

/**
 * Data the tab contents keep between their builds while the community window is open, by key.
 * reset drops the entries; release also drops the map itself.
 */
public class ContentCache {
    private static HashMap<String, Object> cache;

    public static void put(String key, Object value) {
        if (cache == null) {
            cache = new HashMap<String, Object>();
        }
        cache.put(key, value);
    }

    public static Object get(String key) {
        if (cache == null) {
            return null;
        }
        return cache.get(key);
    }

    public static void reset() {
        if (cache != null) {
            cache.clear();
        }
    }

    public static void release() {
        cache = null;
    }
}
