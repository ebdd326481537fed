/*
 * Looks up application meta-data entries through the PackageManager. Every reader funnels into
 * getMetaData, and the readers without a Context take the one held by YoSDKManage, so they depend
 * on that singleton already having a context.
 */
package com.drateno.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.drateno.sdk.YoSDKManage;
import com.drateno.util.Yodo1Logger;

/**
 * Reads the application's meta-data from AndroidManifest.xml. The methods without a Context use
 * the SDK's context (YoSDKManage).
 */
public class ManifestReader {

    /** Meta-data key of the app key sent with login reports. */
    private static final String KEY_APPKEY = "KRYPTANIUM_APPKEY";
    /** Meta-data key of the channel (the same one Kryptanium.startWithAppKey reads). */
    private static final String KEY_CHANNEL = "KRYPTANIUM_CHANNELID";

    /**
     * The meta-data value as text (aapt stores "true" or "123" as a boolean or a number; they come
     * back as "true" and "123"). Null when the key is absent or the lookup fails.
     */
    public static String getMetaData(Context context, String key) {
        try {
            // The meta-data bundle is only filled in when GET_META_DATA is requested; without that
            // flag info.metaData stays null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // The application declares no meta-data at all.
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            Yodo1Logger.error("ManifestReader", "getMetaData failed, key = " + key, e);
            return null;
        }
    }

    /**
     * Same lookup as getMetaData, under another name.
     */
    public static String getValue(Context context, String key) {
        return getMetaData(context, key);
    }

    public static String getChannel(Context context) {
        return getMetaData(context, KEY_CHANNEL);
    }

    public static String getChannelCode() {
        return getChannel(YoSDKManage.getInstance().getContext());
    }

    public static String getAppKey() {
        return getMetaData(YoSDKManage.getInstance().getContext(), KEY_APPKEY);
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId() {
        // Also depends on the SDK context; returns whatever the system's ANDROID_ID setting holds.
        Context context = YoSDKManage.getInstance().getContext();
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
