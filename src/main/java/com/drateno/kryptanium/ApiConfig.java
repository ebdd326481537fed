/*
 * Keeps the API settings as static state and builds a base URL from them. setLanguage sets the
 * region from the build type, setSandbox sets the environment, and each also passes its value to
 * the SDK config. getBaseUrl picks a URL from region and environment, unless a manifest flag turns
 * on test mode; the test hosts depend on environment alone. Both setters must run before
 * getBaseUrl if its result is to reflect them.
 */
package com.drateno.kryptanium;

import android.content.Context;

import com.drateno.sdk.YoSDKManage;
import com.drateno.utils.ManifestReader;

import java.util.Locale;

public class ApiConfig {

    public static void setEnvironment(int environment) {
        ApiConfig.environment = environment;
    }

    public static void setRegion(int region) {
        ApiConfig.region = region;
    }

    /**
     * Only a UNIVERSAL build looks at the language: exactly the simplified-Chinese locale string
     * gives region 0, and anything else gives 1. CHINA and the two build types that share its
     * branch force 0, INTER forces 1, and any other build type keeps the current region. A null
     * language throws only on the UNIVERSAL path.
     */
    public static void setLanguage(String language) {
        switch (BuildType.getBuildType()) {
            case BuildType.UNIVERSAL:
                if (language.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
                    ApiConfig.setRegion(0);
                } else {
                    ApiConfig.setRegion(1);
                }
                break;
            case BuildType.CHINA:
            case BuildType.QIHOO360:
            case BuildType.BAIDU:
                ApiConfig.setRegion(0);
                break;
            case BuildType.INTER:
                ApiConfig.setRegion(1);
                break;
            default:
                break;
        }
        // The region is passed on even when it did not change, so after every call the SDK config
        // matches this class.
        com.drateno.sdk.SdkConfig.setRegion(region);
    }

    /**
     * The loaded flag is set only once a context exists, so calls made before the SDK manager has
     * one read nothing and try again next time; any value other than "true" (ignoring case) leaves
     * test mode off.
     */
    private static void loadTestMode() {
        if (!testModeLoaded) {
            YoSDKManage sdkManage = YoSDKManage.getInstance();
            if (sdkManage != null) {
                Context context = sdkManage.getContext();
                if (context != null) {
                    String result = ManifestReader
                            .getMetaData(context, testModeKey);
                    testModeEnabled = Boolean.parseBoolean(result);
                    testModeLoaded = true;
                }
            }
        }
    }

    /**
     * Returns null when environment or region is anything other than 0 or 1.
     */
    public static String getBaseUrl() {
        String baseUrl = null;
        loadTestMode();
        if (testModeEnabled) {
            switch (environment) {
                case 0:
                    baseUrl = "http://test.api-cn.example:8239/2/";
                    break;
                case 1:
                    baseUrl = "http://test.api-cn.example:8238/2/";
                    break;
            }
        } else {
            switch (region) {
                case 0:
                    switch (environment) {
                        case 0:
                            baseUrl = "http://api-cn.example/2/";
                            break;
                        case 1:
                            baseUrl = "http://sandbox.api-cn.example/2/";
                            break;
                    }
                    break;
                case 1:
                    switch (environment) {
                        case 0:
                            baseUrl = "http://api.example/2/";
                            break;
                        case 1:
                            baseUrl = "http://sandbox.api.example/2/";
                            break;
                    }
                    break;
            }
        }

        return baseUrl;
    }

    public static final void setSandbox(boolean isSandbox) {
        setEnvironment(isSandbox ? 1 : 0);
        com.drateno.sdk.SdkConfig.setSandbox(isSandbox);
    }

    /**
     * 1 means sandbox and 0 production, as setSandbox writes them.
     */
    private static int environment;
    private static int region;
    private static boolean testModeLoaded;
    private static boolean testModeEnabled;
    private static String testModeKey = "KRYPTANIUM_API_INTERNAL_TESTMODE";
}
