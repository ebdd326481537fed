/*
 * Maps each analytics call onto the matching static MobclickAgent call, and keeps only two pieces
 * of state: the channel from setChannel and a disabled flag from disableLaunch. A session runs
 * from startSession (MobclickAgent.onResume) to onEndSession (onPause). startSession reads the
 * stored channel, so setChannel has to come first to take effect. Calls with no MobclickAgent
 * counterpart here are empty bodies, and map-based events are converted to String maps before they
 * are sent.
 */
package com.drateno.common.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Forwards the analytics calls to Umeng's MobclickAgent. The session key is the third-party key
 * from the "data_analytic" config; environment, region and proxy do not apply to Umeng.
 */
class Yodo1AnalyticsAdapterUmeng implements AnalyticsAdapter {

    /**
     * Lazily created; because the private constructor allows only this instance, the flag and
     * channel set through one reference hold for all callers.
     */
    private static Yodo1AnalyticsAdapterUmeng instance;
    /**
     * Only disableLaunch sets it and nothing clears it. It gates startSession alone; every other
     * call still reaches MobclickAgent.
     */
    private boolean adapterDisabled;
    /**
     * Null until setChannel is called, in which case startSession falls back to
     * Yodo1Analytics.CHANNEL_DEFAULT.
     */
    private String channel;

    private Yodo1AnalyticsAdapterUmeng() {
    }

    static Yodo1AnalyticsAdapterUmeng getInstance() {
        if (instance == null) {
            instance = new Yodo1AnalyticsAdapterUmeng();
        }
        return instance;
    }

    @Override
    public void setDebugMode(boolean debug) {
        MobclickAgent.setDebugMode(debug);
    }

    @Override
    public void endEvent(Context context, String event) {
        MobclickAgent.onEventEnd(context, event);
    }

    @Override
    public void endEvent(Context context, String event, String label) {
        MobclickAgent.onEventEnd(context, event, label);
    }

    @Override
    public void beginEvent(Context context, String event) {
        MobclickAgent.onEventBegin(context, event);
    }

    @Override
    public void beginEvent(Context context, String event, String label) {
        MobclickAgent.onEventBegin(context, event, label);
    }

    @Override
    public void onEndSession(Context context) {
        // onPause ends the session begun by the onResume in startSession.
        MobclickAgent.onPause(context);
    }

    @Override
    public void logEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    @Override
    public void logEvent(Context context, String event, String label) {
        MobclickAgent.onEvent(context, event, label);
    }

    /**
     * Umeng reads its key at session start, so nothing is sent here.
     */
    @Override
    public void startWithAppKey(Context context, String appKey, int policy) {
    }

    @Override
    public void setProxy(String app) {
    }

    @Override
    public void setSessionContinueMillis(long milliSec) {
        MobclickAgent.setSessionContinueMillis(milliSec);
    }

    @Override
    public void setAge(Context context, int age) {
        MobclickAgent.setAge(context, age);
    }

    @Override
    public void setAPIEnvironment(int env) {
    }

    @Override
    public void setAPIRegion(int region) {
    }

    @Override
    public void setChannel(String channel) {
        // Only stored here. It takes effect at the next startSession that has a key, and the path
        // without a key never reads it.
        this.channel = channel;
    }

    /**
     * Does nothing after disableLaunch(ADAPTER_UMENG). Without a key, Umeng uses the one in the
     * manifest.
     */
    @Override
    public void startSession(Context context, String thirdPartyAppKey) {
        if (adapterDisabled) {
            return;
        }
        if (thirdPartyAppKey == null) {
            MobclickAgent.onResume(context);
        } else {
            // For example, with no setChannel call, onResume receives CHANNEL_DEFAULT as the
            // channel.
            String channelStr = channel == null ? Yodo1Analytics.CHANNEL_DEFAULT : channel;
            MobclickAgent.onResume(context, thirdPartyAppKey, channelStr);
        }
    }

    /**
     * As in the Drateno adapter, a null event is dropped and a null or empty map falls back to a
     * plain event.
     */
    @Override
    public void logMultiTagsEvent2(Context context, String event, Map map) {
        if (event == null) {
            return;
        }
        if (map == null || map.isEmpty()) {
            MobclickAgent.onEvent(context, event);
        } else {
            MobclickAgent.onEvent(context, event, toStringMap(map));
        }
    }

    @Override
    public void beginMultiTagsEvent(Context context, String event, Map map, String label) {
        // toStringMap turns a null map into an empty one here, whereas logMultiTagsEvent2 falls
        // back to a plain event.
        MobclickAgent.onKVEventBegin(context, event, toStringMap(map), label);
    }

    @Override
    public void endMultiTagsEvent(Context context, String event, String label) {
        MobclickAgent.onKVEventEnd(context, event, label);
    }

    @Override
    public int getAdapterType() {
        return Yodo1Analytics.ADAPTER_UMENG;
    }

    @Override
    public void disableLaunch(int adapterType) {
        // Types other than ADAPTER_UMENG are ignored, which lets the aggregate forward the same
        // call to every adapter.
        if (adapterType == Yodo1Analytics.ADAPTER_UMENG) {
            adapterDisabled = true;
        }
    }

    /**
     * Copies any raw map into a String-to-String map. Keys go through String.valueOf, so a null
     * key becomes "null". Non-null values go through String.valueOf and null values stay null; for
     * example, {1: 2.5} becomes {"1": "2.5"}. A null map gives an empty map.
     */
    private static HashMap<String, String> toStringMap(Map map) {
        HashMap<String, String> result = new HashMap<String, String>();
        if (map != null) {
            Iterator iter = map.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                Object value = map.get(key);
                result.put(String.valueOf(key), value == null ? null : String.valueOf(value));
            }
        }
        return result;
    }
}
