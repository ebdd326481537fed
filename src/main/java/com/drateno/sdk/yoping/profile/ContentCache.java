/*
 * Holds values by string key in one static map that all callers share, created on the first put.
 * get returns null for a missing key, and also before any put or after release. reset empties the
 * map but keeps it; release drops it, so the next put makes a new one.
 */
package com.drateno.sdk.yoping.profile;

import java.util.HashMap;

/**
 * Data the tab contents keep between their builds while the community window is open, by key.
 * reset drops the entries; release also drops the map itself.
 */
public class ContentCache {
    /** The Topics tab's topics, an ArrayList of Topic. */
    public static final String TOPICS = "topics";
    /** The Screenshots tab's screenshot topics, an ArrayList of Topic. */
    public static final String SCREENSHOTS = "screenshots";
    /** The Users tab's players, an ArrayList of UserInfo. */
    public static final String USERS = "users";
    /** The Home tab's player count, a String. */
    public static final String INSTALLATIONS = "installations";

    /**
     * Null until the first put and again after release; get and reset treat null as empty.
     */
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
