/*
 * Callback interface for code that must run on the main thread.
 */
package com.drateno.sdk;

import android.os.Message;

/**
 * Work handed to YoSDKManage.runOnMainThread; run gets the posted message, which may be null.
 */
public interface MainThreadTask {
    void run(Message message);
}
