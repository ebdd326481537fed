/*
 * Fans one analytics interface out to several back-end adapters. addAdapter picks the Umeng or
 * Drateno singleton by type and records it, with its app key, in two insertion-ordered maps keyed
 * by the same type. Every interface method then loops over the adapters map in that order. Both
 * maps are always written together, so a type found in adapters always has an entry in appKeys,
 * which startWithAppKey relies on. Adapters must be added before the calls meant to reach them: a
 * call made earlier reaches no one, and this class never removes an adapter.
 */
package com.drateno.common.analytics;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Aggregate adapter: forwards every call to each adapter added with addAdapter, in the order they
 * were added. Each added adapter keeps its own app key, which startWithAppKey hands to it.
 */
class Yodo1AnalyticsAdapterAgg implements AnalyticsAdapter {

    /**
     * Lazily created by getInstance; the private constructor makes this the only instance, so
     * adapters added through one reference are seen by every caller.
     */
    private static Yodo1AnalyticsAdapterAgg instance;

    /**
     * LinkedHashMap keeps first-insertion order, so calls are forwarded in the order types were
     * first added; adding a type again updates its entry but leaves its position.
     */
    private LinkedHashMap<Integer, AnalyticsAdapter> adapters = new LinkedHashMap<Integer, AnalyticsAdapter>();
    /**
     * Has the same keys as adapters; only getAppKey and startWithAppKey read it.
     */
    private LinkedHashMap<Integer, String> appKeys = new LinkedHashMap<Integer, String>();

    private Yodo1AnalyticsAdapterAgg() {
    }

    /**
     * Every call after the first returns the same instance.
     */
    static Yodo1AnalyticsAdapterAgg getInstance() {
        if (instance == null) {
            instance = new Yodo1AnalyticsAdapterAgg();
        }
        return instance;
    }

    /**
     * type is ADAPTER_UMENG or ADAPTER_DRATENO; other types are ignored. Adding a type again
     * replaces its key.
     */
    void addAdapter(int type, String appKey) {
        // Stays null for an unknown type, which turns the rest of the method into a no-op.
        AnalyticsAdapter adapter = null;
        switch (type) {
            case Yodo1Analytics.ADAPTER_UMENG:
                adapter = Yodo1AnalyticsAdapterUmeng.getInstance();
                break;
            case Yodo1Analytics.ADAPTER_DRATENO:
                adapter = Yodo1AnalyticsAdapterDrateno.getInstance();
                break;
            default:
                break;
        }
        // This is the only place the maps are written, and they are written together, which keeps
        // their key sets equal.
        if (adapter != null) {
            adapters.put(type, adapter);
            appKeys.put(type, appKey);
        }
    }

    /**
     * Null for a type never added.
     */
    String getAppKey(int type) {
        return appKeys.get(type);
    }

    /**
     * The appKey argument is not used: each adapter starts with the key it was added with.
     */
    @Override
    public void startWithAppKey(Context context, String appKey, int policy) {
        // Iterates over entries rather than values so each adapter can be paired with the key
        // stored under its type. For example, after addAdapter(ADAPTER_UMENG, "k1") the Umeng
        // adapter gets "k1", whatever appKey the caller passed.
        for (Map.Entry<Integer, AnalyticsAdapter> entry : adapters.entrySet()) {
            entry.getValue().startWithAppKey(context, appKeys.get(entry.getKey()), policy);
        }
    }

    /**
     * As in every forwarding method below, a call made before any adapter is added does nothing.
     * An exception from one adapter ends the loop before the later adapters are called.
     */
    @Override
    public void setDebugMode(boolean debug) {
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.setDebugMode(debug);
        }
    }

    @Override
    public void endEvent(Context context, String event) {
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.endEvent(context, event);
        }
    }

    @Override
    public void endEvent(Context context, String event, String label) {
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.endEvent(context, event, label);
        }
    }

    @Override
    public void beginEvent(Context context, String event) {
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.beginEvent(context, event);
        }
    }

    @Override
    public void beginEvent(Context context, String event, String label) {
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.beginEvent(context, event, label);
        }
    }

    @Override
    public void onEndSession(Context context) {
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.onEndSession(context);
        }
    }

    @Override
    public void logEvent(Context context, String event) {
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.logEvent(context, event);
        }
    }

    @Override
    public void logEvent(Context context, String event, String label) {
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.logEvent(context, event, label);
        }
    }

    @Override
    public void setProxy(String app) {
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.setProxy(app);
        }
    }

    @Override
    public void setSessionContinueMillis(long milliSec) {
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.setSessionContinueMillis(milliSec);
        }
    }

    @Override
    public void setAge(Context context, int age) {
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.setAge(context, age);
        }
    }

    @Override
    public void setAPIEnvironment(int env) {
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.setAPIEnvironment(env);
        }
    }

    @Override
    public void setAPIRegion(int region) {
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.setAPIRegion(region);
        }
    }

    @Override
    public void setChannel(String channel) {
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.setChannel(channel);
        }
    }

    /**
     * Unlike startWithAppKey, which uses each adapter's stored key, this passes the same
     * thirdPartyAppKey unchanged to every adapter.
     */
    @Override
    public void startSession(Context context, String thirdPartyAppKey) {
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.startSession(context, thirdPartyAppKey);
        }
    }

    @Override
    public void logMultiTagsEvent2(Context context, String event, Map map) {
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.logMultiTagsEvent2(context, event, map);
        }
    }

    @Override
    public void beginMultiTagsEvent(Context context, String event, Map map, String label) {
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.beginMultiTagsEvent(context, event, map, label);
        }
    }

    @Override
    public void endMultiTagsEvent(Context context, String event, String label) {
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.endMultiTagsEvent(context, event, label);
        }
    }

    @Override
    public int getAdapterType() {
        // Reports the aggregate's own type, never the type of an adapter it holds.
        return Yodo1Analytics.ADAPTER_AGG;
    }

    @Override
    public void disableLaunch(int adapterType) {
        // The type is passed through unchanged, and each adapter decides whether the call is meant
        // for it; the Umeng adapter, for example, compares it with its own type.
        for (AnalyticsAdapter adapter : adapters.values()) {
            adapter.disableLaunch(adapterType);
        }
    }
}
