/*
 * Removes the SDK's own databases from the app's private storage by matching their names against a
 * fixed prefix.
 */
package com.drateno.sdk;

import android.content.Context;

public class SDKUtils {

    /** The SDK's own databases are the ones whose names start with this. */
    private static final String DATABASE_PREFIX = "drateno";

    /**
     * Deletes the SDK's databases; the game's own databases stay.
     */
    public static void clearDataBase(Context context) {
        String[] names = context.databaseList();
        for (String name : names) {
            // The prefix match is case-sensitive: "drateno_log" is deleted, while "game.db" and
            // "Drateno.db" stay.
            if (name.startsWith(DATABASE_PREFIX)) {
                context.deleteDatabase(name);
            }
        }
    }
}
