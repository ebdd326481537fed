/*
 * Reads the build type once from a manifest meta-data value and caches it in a static field, where
 * -1 means not yet loaded. getBuildType loads it lazily through the SDK manager's context, while
 * startup code can call loadBuildType with its own context. The cached type then decides the SDK
 * version number and the region; once it is set, getBuildType never reloads it.
 */
package com.drateno.kryptanium;

import android.content.Context;

import com.drateno.sdk.YoSDKManage;
import com.drateno.utils.ManifestReader;
import com.drateno.util.PrefsCache;

import java.util.Locale;

public class BuildType {
    /**
     * Kryptanium reads this at startup to decide whether to apply the analytics proxy file.
     */
    static boolean proxyEnabled = true;

    public static final int CHINA = 1;
    public static final int INTER = 2;
    public static final int UNIVERSAL = 0;
    public static final int QIHOO360 = 3;
    public static final int BAIDU = 4;

    private static String buildTypeKey = "KRYPTANIUM_BUILDTYPE";

    private static int buildType = -1;

    /**
     * Packs three parts into one decimal number, two digits each for minor and micro: 2, 4, 0
     * gives 20400. A minor or micro of 100 or more would spill into the next field.
     */
    private static int encodeVersion(int major, int minor, int micro) {
        return major * 10000 + minor * 100 + micro;
    }

    public static final int getSdkVersion() {
        int version = 0;
        int buildType = BuildType.getBuildType();
        switch (buildType) {
            case UNIVERSAL:
                version = encodeVersion(2, 4, 0);
                break;
            case INTER:
                version = encodeVersion(1, 2, 0);
                break;
            default:
                version = encodeVersion(2, 4, 0);
                break;
        }

        return version;
    }

    /**
     * Gives 0 for CHINA and the two types that share its branch, and 1 for INTER. Any other type,
     * UNIVERSAL included, uses the saved language, storing the default locale first if none is
     * saved, and returns 0 only for the simplified-Chinese locale string.
     */
    public static int getRegion() {
        int result = 0;
        int buildType = BuildType.getBuildType();
        switch (buildType) {
            case CHINA:
            case QIHOO360:
            case BAIDU:
                break;
            case INTER:
                result = 1;
                break;
            default:
                Context context = YoSDKManage.getInstance().getContext();
                String language = PrefsCache.getString(context,
                        Kryptanium.RMS_TYPE_YODO1INIT_INFO,
                        Kryptanium.RMS_NAME_YODO1INIT_INFO_LANGUAGE);
                if (null == language) {
                    language = Locale.getDefault().toString();
                    PrefsCache.putString(context, Kryptanium.RMS_TYPE_YODO1INIT_INFO,
                            Kryptanium.RMS_NAME_YODO1INIT_INFO_LANGUAGE,
                            language);
                }
                if (!language.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
                    result = 1;
                }
                break;
        }

        return result;
    }

    /**
     * If no SDK manager instance exists, the type stays -1 and is looked up again on the next
     * call.
     */
    public static final int getBuildType() {
        if (buildType == -1) {
            YoSDKManage sdkManage = YoSDKManage.getInstance();
            if (sdkManage != null) {
                loadBuildType(sdkManage.getContext());
            }
        }
        return buildType;
    }

    /**
     * A null context, a missing value or an unmatched value falls back to INTER, but only while
     * the type is still -1. A type that is already set stays unchanged when the new value is not
     * recognised. All comparisons ignore case.
     */
    static void loadBuildType(Context context) {
        String result = null;
        if (context != null) {
            result = ManifestReader.getMetaData(context, buildTypeKey);
        }

        if (result != null) {
            if ("china".equalsIgnoreCase(result)) {
                BuildType.buildType = CHINA;
            } else if ("china".equalsIgnoreCase(result)) {
                BuildType.buildType = INTER;
            } else if ("universal".equalsIgnoreCase(result)) {
                BuildType.buildType = UNIVERSAL;
            } else if ("qihoo360".equalsIgnoreCase(result)) {
                BuildType.buildType = QIHOO360;
            } else if ("baidu".equalsIgnoreCase(result)) {
                BuildType.buildType = BAIDU;
            }
        }

        if (BuildType.buildType == -1) {
            BuildType.buildType = INTER;
        }
    }
}
