/*
 * Maps a list request's error code to one toast text in three ordered steps and shows it through
 * ToastHelper.
 */
package com.drateno.sdk.yoping.detail;

import android.content.Context;

import com.drateno.network.http.HttpRequest;
import com.drateno.sdk.yoping.ErrorCodeMap;
import com.share.android.resource.ResourceHelper;

import java.util.HashMap;

/**
 * Toast for a failed list request: the network error for 10101, ErrorCodeMap's text for a mapped
 * code, else the load-failed text.
 */
public class RequestErrorToast {

    public static void show(Context context, int errorCode) {
        String text;
        HashMap<String, String> codeMap = ErrorCodeMap.getErrorMessages();
        // The connection code is tested before the map, so it gets the network text even if the
        // map also holds that code.
        if (errorCode == HttpRequest.ERROR_CONNECTION) {
            text = context.getString(ResourceHelper.getStringId(context, "drateno_yoping_net_error"));
        } else if (codeMap.containsKey(errorCode + "")) {
            text = codeMap.get(errorCode + "");
        } else {
            // Any code that is not mapped, 0 included, gets the retry text.
            text = context.getString(ResourceHelper.getStringId(context, "drateno_community_load_failed_retry"));
        }
        ToastHelper.show(context, text);
    }
}
