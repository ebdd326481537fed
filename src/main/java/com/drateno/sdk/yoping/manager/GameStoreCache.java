/*
 * Saves and restores one PageNavigator as a JSON string under a fixed type and name in PrefsCache;
 * each save replaces the store saved before it.
 */
package com.drateno.sdk.yoping.manager;

import android.content.Context;

import com.drateno.sdk.yoping.responseparse.PageNavigator;
import com.drateno.util.PrefsCache;
import com.drateno.util.Yodo1Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last game store page, kept as JSON in PrefsCache so the store shows it before the network
 * answers.
 */
public class GameStoreCache {
    private static final String RMS_TYPE = "rms_community_datacache_type";
    private static final String RMS_NAME_GAME_STORE = "rms_community_datacache_name_game_store";

    /**
     * Returns null when nothing was saved.
     */
    public static PageNavigator load(Context context) {
        String json = PrefsCache.getString(context, RMS_TYPE, RMS_NAME_GAME_STORE);
        // A missing string and an empty string both mean no store was saved.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return PageNavigator.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            Yodo1Logger.error("YpGameStoreCache", "load failed", e);
            return null;
        }
    }

    public static void save(Context context, PageNavigator store) {
        // store must be non-null; its whole toJson string is written.
        PrefsCache.putString(context, RMS_TYPE, RMS_NAME_GAME_STORE, store.toJson().toString());
    }
}
