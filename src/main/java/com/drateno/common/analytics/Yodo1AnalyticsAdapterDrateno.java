/*
 * Backs the Drateno adapter type, where most event and configuration calls go straight to native
 * methods. The Java side keeps a disabled flag that blocks only session start, turns a tag map
 * into a flat key/value array for the native multi-tag call, and reports its type to the facade.
 * One lazily created object is shared, so its state outlives the facade's destroy.
 */
package com.drateno.common.analytics;

import android.content.Context;

import java.util.Iterator;
import java.util.Map;

/**
 * 数据统计SDK适配器，界面通过{@link Yodo1Analytics}类来使用
 *
 */
class Yodo1AnalyticsAdapterDrateno implements AnalyticsAdapter {

    private static Yodo1AnalyticsAdapterDrateno instance;
    /**
     * Set only by disableLaunch with ADAPTER_DRATENO and never cleared; in Java, only startSession
     * reads it.
     */
    private boolean adapterDisabled;
    private String channel;
    /**
     * No Java code here assigns it; startSession passes its current value, which is 0 by default.
     */
    private int reportPolicy;

    private Yodo1AnalyticsAdapterDrateno() {
    }

    /**
     * Not synchronized itself; in the facade it is reached from init, which runs under the
     * facade's class lock.
     */
    static Yodo1AnalyticsAdapterDrateno getInstance() {
        if (instance == null) {
            instance = new Yodo1AnalyticsAdapterDrateno();
        }
        return instance;
    }

    @Override
    public native void setDebugMode(boolean debug);

    @Override
    public native void endEvent(Context context, String event);

    @Override
    public native void endEvent(Context context, String event, String label);

    @Override
    public native void beginEvent(Context context, String event);

    @Override
    public native void beginEvent(Context context, String event, String label);

    @Override
    public native void setAPIEnvironment(int environment);

    @Override
    public native void setAPIRegion(int region);

    @Override
    public native void setChannel(String channel);

    @Override
    public native void startWithAppKey(Context context, String appKey, int reportPolicy);

    @Override
    public native void onEndSession(Context context);

    @Override
    public native void logEvent(Context context, String event);

    @Override
    public native void logEvent(Context context, String event, String label);

    public native void logMultiTagsEvent(String event, String[] args);

    public native void onStartSession(String appKey, int reportPolicy);

    @Override
    public native void setProxy(String app);

    @Override
    public void setSessionContinueMillis(long milliSec) {
    }

    @Override
    public void setAge(Context context, int age) {
    }

    /**
     * Does nothing after disableLaunch(ADAPTER_DRATENO). thirdPartyAppKey may be null.
     */
    @Override
    public void startSession(Context context, String thirdPartyAppKey) {

        if (adapterDisabled) {
            return;
        }

        onStartSession(thirdPartyAppKey, reportPolicy);

    }

    @Override
    public void logMultiTagsEvent2(Context context, String event, Map map) {
        if (event == null) {
            return;
        }

        // A null or empty map falls back to the plain logEvent, so the native multi-tag call never
        // receives an empty array.
        if (map == null || map.isEmpty()) {
            logEvent(context, event);
        } else {
            // Two slots per entry hold keys at even indexes and values at odd ones, in the map's
            // iteration order; for example, {level=3, mode=hard} gives [level, 3, mode, hard] when
            // the map iterates in that order. Keys and values must be Strings or a
            // ClassCastException is thrown, and a null value is stored as null.
            String[] pairStr = new String[map.size() * 2];
            Iterator iter = map.keySet().iterator();
            int tick = 0;
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String value = (String) map.get(key);

                pairStr[tick] = key;
                pairStr[tick + 1] = value;
                tick += 2;

            }

            logMultiTagsEvent(event, pairStr);
        }

    }

    @Override
    public void beginMultiTagsEvent(Context context, String event, Map map, String label) {
    }

    @Override
    public void endMultiTagsEvent(Context context, String event, String label) {
    }

    @Override
    public int getAdapterType() {
        return Yodo1Analytics.ADAPTER_DRATENO;
    }

    @Override
    public void disableLaunch(int adapterType) {
        if (adapterType == Yodo1Analytics.ADAPTER_DRATENO) {
            adapterDisabled = true;
        }
    }
}
