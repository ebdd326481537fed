/*
 * Builds a form POST to the SDK server's report endpoint carrying the app key, device id, type and
 * content, and sends it through NetRequestBase's background executor. report returns before the
 * request finishes; the listener runs later on the main thread.
 */
package com.drateno.common.manage;

import com.drateno.common.netlog.NetRequestBase;
import com.drateno.network.http.HttpRequest;
import com.drateno.sdk.SdkConfig;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.util.Yodo1Logger;
import com.drateno.utils.ManifestReader;

import java.util.LinkedHashMap;

/**
 * Reports an SDK event to the SDK server, e.g. report("14", "analytics") when the SDK has been
 * initialised. The answer is only logged.
 */
public class AnalyticsReporter extends NetRequestBase {

    public void report(String type, String content) {
        // LinkedHashMap keeps the params in this order in the encoded form body.
        LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
        postParams.put("app_key", YoSDKManage.getInstance().getAppKey());
        postParams.put("device_id", ManifestReader.getDeviceId());
        postParams.put("type", type);
        postParams.put("content", content);

        HttpRequest req = new HttpRequest(SdkConfig.getBaseUrl() + "report");
        req.setPostParams(postParams);
        // No response processor is given, and the listener only logs the outcome, so the caller
        // never learns whether the report arrived.
        req.setup(9201, null, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse response) {
                if (response.isSuccess()) {
                    Yodo1Logger.debug("AnalyticsReporter", "report done");
                } else {
                    Yodo1Logger.warn("AnalyticsReporter", "report failed, errorCode = " + response.getErrorCode());
                }
            }
        });
        // false sends the params as a POST body rather than as a query string.
        sendRequest(req, false);
    }
}
