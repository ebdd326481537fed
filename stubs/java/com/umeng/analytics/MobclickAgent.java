// Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), which is not available
// here. Sessions and events go nowhere. Online config answers "" for every key unless a test has
// set a value with setConfigParams.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    private static final HashMap<String, String> configParams = new HashMap<String, String>();

    /**
     * Test hook: the value getConfigParams answers for key from now on.
     */
    public static synchronized void setConfigParams(String key, String value) {
        configParams.put(key, value);
    }

    public static synchronized String getConfigParams(Context context, String key) {
        String value = configParams.get(key);
        return value == null ? "" : value;
    }

    public static void onResume(Context context) {
    }

    public static void onResume(Context context, String appKey, String channel) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void onEventBegin(Context context, String eventId) {
    }

    public static void onEventBegin(Context context, String eventId, String label) {
    }

    public static void onEventEnd(Context context, String eventId) {
    }

    public static void onEventEnd(Context context, String eventId, String label) {
    }

    public static void onKVEventBegin(Context context, String eventId, Map<String, String> map, String label) {
    }

    public static void onKVEventEnd(Context context, String eventId, String label) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void setAge(Context context, int age) {
    }
}
