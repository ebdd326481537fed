/*
 * Declares the operations an analytics backend must offer so that the Yodo1Analytics facade can
 * forward its static calls to one chosen implementation. Calls arrive either on the caller's
 * thread or from the facade's single worker thread, and getAdapterType lets the facade tell
 * adapters apart.
 */
package com.drateno.common.analytics;

import android.content.Context;

import java.util.Map;

interface AnalyticsAdapter {

    void setDebugMode(boolean debug);

    void endEvent(Context context, String event);

    void endEvent(Context context, String event, String label);

    void beginEvent(Context context, String event);

    void beginEvent(Context context, String event, String label);

    void onEndSession(Context context);

    void logEvent(Context context, String event);

    void logEvent(Context context, String event, String label);

    void startWithAppKey(Context context, String appKey, int policy);

    void setProxy(String app);

    void setSessionContinueMillis(long milliSec);

    void setAge(Context context, int age);

    void setAPIEnvironment(int env);

    void setAPIRegion(int region);

    void setChannel(String channel);

    void startSession(Context context, String thirdPartyAppKey);

    /**
     * Takes the event's tags as a raw Map; the Drateno implementation casts each key and value to
     * String.
     */
    void logMultiTagsEvent2(Context context, String event, Map map);

    void beginMultiTagsEvent(Context context, String event, Map map, String label);

    void endMultiTagsEvent(Context context, String event, String label);

    /**
     * Returns one of the ADAPTER_ constants in Yodo1Analytics, which the facade uses as the key
     * for stored app keys.
     */
    int getAdapterType();

    /**
     * The argument names the adapter type to disable. The Drateno implementation reacts only to its
     * own type.
     */
    void disableLaunch(int adapterType);
}
