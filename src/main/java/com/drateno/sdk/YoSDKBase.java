package com.drateno.sdk;

/**
 * Marks the SDK's top-level objects (Yodo1SDK, YoSDKManage, Yodo1Community).
 */
public interface YoSDKBase {
}
