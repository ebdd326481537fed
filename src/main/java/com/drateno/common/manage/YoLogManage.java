/*
 * Sends and forgets: uploadLog hands the "init" log and the log/upload endpoint to LogUploader,
 * then returns at once. The listener only logs either success or the error code.
 */
package com.drateno.common.manage;

import com.drateno.common.netlog.LogUploader;
import com.drateno.sdk.SdkConfig;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.util.Yodo1Logger;

/**
 * Uploads the SDK's init log (app, SDK and device facts, see LogUploader) to the SDK server.
 */
public class YoLogManage {

    public static void uploadLog() {
        // A fresh LogUploader is made for each call, so no state carries over between uploads.
        new LogUploader().uploadLog(SdkConfig.getBaseUrl() + "log/upload", "init",
                new Yodo1RequestListener() {
                    @Override
                    public void onYodo1RequestComplete(Yodo1SDKResponse response) {
                        if (response.isSuccess()) {
                            Yodo1Logger.debug("YoLogManage", "log uploaded");
                        } else {
                            Yodo1Logger.warn("YoLogManage", "uploadLog failed, errorCode = " + response.getErrorCode());
                        }
                    }
                });
    }
}
