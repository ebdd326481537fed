// Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), which is not available
// here. Sessions and events go nowhere: each call is only noted (as "onEvent id", "onResume key
// channel", ...) for takeCalls. Online config answers "" for every key unless a test has set a value
// with setConfigParams.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final HashMap<String, String> configParams = new HashMap<String, String>();
    private static final List<String> calls = new ArrayList<String>();

    /**
     * Test hook: the calls noted since the last takeCalls, oldest first.
     */
    public static synchronized List<String> takeCalls() {
        List<String> taken = new ArrayList<String>(calls);
        calls.clear();
        return taken;
    }

    private static synchronized void note(String call) {
        calls.add(call);
    }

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
        note("onResume");
    }

    public static void onResume(Context context, String appKey, String channel) {
        note("onResume " + appKey + " " + channel);
    }

    public static void onPause(Context context) {
        note("onPause");
    }

    public static void onEvent(Context context, String eventId) {
        note("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        note("onEvent " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        note("onEvent " + eventId + " " + map);
    }

    public static void onEventBegin(Context context, String eventId) {
        note("onEventBegin " + eventId);
    }

    public static void onEventBegin(Context context, String eventId, String label) {
        note("onEventBegin " + eventId + " " + label);
    }

    public static void onEventEnd(Context context, String eventId) {
        note("onEventEnd " + eventId);
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        note("onEventEnd " + eventId + " " + label);
    }

    public static void onKVEventBegin(Context context, String eventId, Map<String, String> map, String label) {
        note("onKVEventBegin " + eventId + " " + map + " " + label);
    }

    public static void onKVEventEnd(Context context, String eventId, String label) {
        note("onKVEventEnd " + eventId + " " + label);
    }

    public static void setDebugMode(boolean debug) {
        note("setDebugMode " + debug);
    }

    public static void setSessionContinueMillis(long millis) {
        note("setSessionContinueMillis " + millis);
    }

    public static void setAge(Context context, int age) {
        note("setAge " + age);
    }
}
