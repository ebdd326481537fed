/*
 * Wraps android.util.Log's debug, info, warn and error levels behind one static switch; while it
 * is off, every call returns without logging.
 */
package com.drateno.util;

import android.util.Log;

/**
 * The SDK's one logger. Every call goes to android.util.Log while logging is enabled;
 * YoSDKManage.setLogOn switches it.
 */
public class Yodo1Logger {

    /**
     * Starts true, so calls made before setEnabled are logged.
     */
    private static boolean enabled = true;

    /**
     * Applies process-wide, to every tag.
     */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable e) {
        if (enabled) {
            Log.e(tag, msg, e);
        }
    }
}
