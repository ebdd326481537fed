/*
 * Reads the app key and secret stored in one preferences group through PrefsCache, using the
 * context held by YoSDKManage, and wraps them in an immutable YoConfigInfo. Nothing in this class
 * writes them.
 */
package com.drateno.common.manage;

import android.content.Context;

import com.drateno.sdk.YoSDKManage;
import com.drateno.util.PrefsCache;

/**
 * The SDK config stored on the device (app key and secret). Yodo1SDK.init prefers it over the key
 * and secret it is given.
 */
public class YoConfigManage {

    /**
     * Package-private, so other classes in this package can address the same stored entries.
     */
    static final String RMS_TYPE = "rms_sdk_type_config";
    static final String RMS_NAME_APP_KEY = "rms_sdk_name_app_key";
    static final String RMS_NAME_APP_SECRET = "rms_sdk_name_app_secret";

    private static YoConfigManage instance;

    public static YoConfigManage getInstance() {
        if (instance == null) {
            instance = new YoConfigManage();
        }
        return instance;
    }

    private YoConfigManage() {
    }

    /**
     * The stored config, or null while no app key is stored.
     */
    public YoConfigInfo getConfigInfo() {
        Context context = YoSDKManage.getInstance().getContext();
        String appKey = PrefsCache.getString(context, RMS_TYPE, RMS_NAME_APP_KEY);
        // With no stored key the whole config counts as missing, even when a secret is stored;
        // when a key exists, the secret in the result can still be null.
        if (appKey == null) {
            return null;
        }
        String appSecret = PrefsCache.getString(context, RMS_TYPE, RMS_NAME_APP_SECRET);
        return new YoConfigInfo(appKey, appSecret);
    }

    /**
     * An immutable pair whose fields are set only by the package-private constructor.
     */
    public static class YoConfigInfo {
        private String appKey;
        private String appSecret;

        YoConfigInfo(String appKey, String appSecret) {
            this.appKey = appKey;
            this.appSecret = appSecret;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getAppSecret() {
            return appSecret;
        }
    }
}
