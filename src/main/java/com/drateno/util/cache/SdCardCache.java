/*
 * Resolves the cache directory, creating it on first use, and clear empties it by walking the tree
 * depth first.
 */
package com.drateno.util.cache;

import android.content.Context;

import java.io.File;

/**
 * The SDK's file cache on external storage ("drateno" under the app's external cache dir, or
 * under the internal cache dir when no external storage is mounted).
 */
public class SdCardCache {

    private static final String DIR_NAME = "drateno";

    private static File getCacheDir(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Deletes everything in the cache dir; the dir itself stays.
     */
    public static void clear(Context context) {
        File dir = getCacheDir(context);
        deleteChildren(dir);
    }

    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, which quietly
        // ends that branch.
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children go before their directory because File.delete cannot remove a directory
            // that is not empty.
            if (f.isDirectory()) {
                deleteChildren(f);
            }
            f.delete();
        }
    }
}
