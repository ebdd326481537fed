/*
 * Persists string values by name in private SharedPreferences files named by type. Each putString
 * first records its type in a registry file, so clear can find and wipe every type without the
 * caller listing them. Reads never touch the registry, so a type that was only read is not
 * recorded. Writes use commit, so they are stored before the call returns.
 */
package com.drateno.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Small key store: one SharedPreferences file per type, holding string values by name. The types
 * written so far are listed in one more file, so clear() can empty every one of them.
 */
public class PrefsCache {

    private static final String TYPES_FILE = "prefs_cache_types";
    private static final String TYPES_KEY = "types";

    /**
     * Null when the name has no value.
     */
    public static String getString(Context context, String type, String name) {
        return getString(context, type, name, null);
    }

    public static String getString(Context context, String type, String name, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(type, Context.MODE_PRIVATE);
        return prefs.getString(name, defaultValue);
    }

    public static void putString(Context context, String type, String name, String value) {
        addType(context, type);
        SharedPreferences prefs = context.getSharedPreferences(type, Context.MODE_PRIVATE);
        prefs.edit().putString(name, value).commit();
    }

    /**
     * Empties every type written through putString.
     */
    public static void clear(Context context) {
        SharedPreferences types = context.getSharedPreferences(TYPES_FILE, Context.MODE_PRIVATE);
        // When nothing was ever written, the empty default makes the loop a no-op and only the
        // registry file is cleared.
        Set<String> names = types.getStringSet(TYPES_KEY, new HashSet<String>());
        for (String type : names) {
            context.getSharedPreferences(type, Context.MODE_PRIVATE).edit().clear().commit();
        }
        types.edit().clear().commit();
    }

    private static void addType(Context context, String type) {
        SharedPreferences types = context.getSharedPreferences(TYPES_FILE, Context.MODE_PRIVATE);
        Set<String> names = types.getStringSet(TYPES_KEY, new HashSet<String>());
        if (!names.contains(type)) {
            // The set returned by getStringSet must not be modified in place, so a copy gets the
            // new type and is written back; a type already listed costs no write.
            Set<String> copy = new HashSet<String>(names);
            copy.add(type);
            types.edit().putStringSet(TYPES_KEY, copy).commit();
        }
    }
}
