/*
 * Gathers the values used in uploaded logs from three sources: YoSDKManage (app key and secret),
 * constants, and the Android Context, Build and Locale APIs. Nothing is cached, so each call reads
 * the current value. The getters that take a Context need a live one on every call.
 */
package com.drateno.common.manage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.drateno.kryptanium.BuildType;
import com.drateno.sdk.YoSDKManage;
import com.drateno.util.Yodo1Logger;
import com.drateno.utils.ManifestReader;

import java.util.Locale;

/**
 * Facts about the SDK, the app and the device, as sent in uploaded logs.
 */
public class AppInfoManager {

    /** The API version in ApiConfig's base URLs (".../2/"). */
    private static final String API_VERSION = "2";
    /**
     * A fixed value, returned as-is by getDevPortalVersion.
     */
    private static final String DEV_PORTAL_VERSION = "1.0";

    /**
     * Lazily created; the class holds no other state, so this instance only gives callers a single
     * point of access.
     */
    private static AppInfoManager instance;

    public static AppInfoManager getInstance() {
        if (instance == null) {
            instance = new AppInfoManager();
        }
        return instance;
    }

    private AppInfoManager() {
    }

    /**
     * Reads through to YoSDKManage on each call, so it follows whatever key the manager holds at
     * that moment.
     */
    public String getAppKey() {
        return YoSDKManage.getInstance().getAppKey();
    }

    public String getAppSecret() {
        return YoSDKManage.getInstance().getAppSecret();
    }

    /**
     * BuildType's encoded version, e.g. "20400" for 2.4.0.
     */
    public String getSdkVersion() {
        return String.valueOf(BuildType.getSdkVersion());
    }

    public String getApiVersion() {
        return API_VERSION;
    }

    public String getDevPortalVersion() {
        return DEV_PORTAL_VERSION;
    }

    public String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // loadLabel resolves the label resource when there is one, and falls back to the package
        // name when the app has no label.
        return info.loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The versionName; null when the package can't be looked up.
     */
    public String getAppVersion(Context context) {
        try {
            // Flags of 0 ask for no extra package details; versionName can still be null when the
            // manifest sets none.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Yodo1Logger.error("AppInfoManager", "getAppVersion failed", e);
            return null;
        }
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    public String getOs() {
        // A constant that does not depend on the device.
        return "android";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getDeviceId() {
        return ManifestReader.getDeviceId();
    }

    /**
     * The active network's type name (e.g. "WIFI"), or "none" without a connected network.
     */
    public String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // For example, "MOBILE" on a cellular connection.
        return info.getTypeName();
    }

    /**
     * The default locale, e.g. "en_US".
     */
    public String getLanguage() {
        return Locale.getDefault().toString();
    }
}
