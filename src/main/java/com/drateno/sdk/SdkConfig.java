/*
 * Holds the region and sandbox switches in static fields and works out the SDK core server's base
 * URL from them on every call.
 */
package com.drateno.sdk;

/**
 * Region and sandbox of the SDK core (set by ApiConfig), and the base URL of the SDK core's own
 * server (OAuth configs, init reports, log upload) that follows from them.
 */
public class SdkConfig {

    private static int region;
    private static boolean sandbox;

    /**
     * 0 China, 1 international.
     */
    public static void setRegion(int region) {
        SdkConfig.region = region;
    }

    public static void setSandbox(boolean isSandbox) {
        sandbox = isSandbox;
    }

    public static String getBaseUrl() {
        // Any region other than 0 selects the international hosts. Before any setter runs, region
        // 0 and sandbox false give the China production URL.
        if (region == 0) {
            return sandbox ? "http://sandbox.sdk-cn.example/1/" : "http://sdk-cn.example/1/";
        }
        return sandbox ? "http://sandbox.sdk.example/1/" : "http://sdk.example/1/";
    }
}
