/*
 * Picks one text for a response and toasts it. Both public methods go through getText and differ
 * only in the fallback string name they pass.
 */
package com.drateno.sdk.yoping.detail;

import android.content.Context;

import com.drateno.network.http.HttpRequest;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.ErrorCodeMap;
import com.share.android.resource.ResourceHelper;

import java.util.HashMap;

/**
 * Toasts the outcome of a request.
 */
public class ErrorHelper {

    public static void showError(Context context, Yodo1SDKResponse response) {
        ToastHelper.show(context, getText(context, response, null));
    }

    /**
     * defaultName names the string shown when nothing more specific is known.
     */
    public static void showErrorWithDefault(Context context, Yodo1SDKResponse response, String defaultName) {
        ToastHelper.show(context, getText(context, response, defaultName));
    }

    /**
     * A failure is told first by the network error (10101) or ErrorCodeMap's text. Then the
     * server's message, then the default string, then the generic success or failure text.
     */
    private static String getText(Context context, Yodo1SDKResponse response, String defaultName) {
        if (!response.isSuccess()) {
            // This check comes first, so a connection failure always gets the network text,
            // whatever message the response holds.
            if (response.getErrorCode() == HttpRequest.ERROR_CONNECTION) {
                return context.getString(ResourceHelper.getStringId(context, "drateno_yoping_net_error"));
            }
            HashMap<String, String> codeMap = ErrorCodeMap.getErrorMessages();
            // The map is keyed by decimal strings, so error code -3 is looked up as "-3".
            String key = response.getErrorCode() + "";
            if (codeMap.containsKey(key)) {
                return codeMap.get(key);
            }
        }

        // Reached for every success and for failures with no mapped code, so a success also shows
        // the server's message when it has one.
        String message = response.getMessage();
        if (message != null && message.length() > 0) {
            return message;
        }
        // defaultName applies to success and failure alike, so when it is given it replaces both
        // generic texts.
        if (defaultName != null) {
            return context.getString(ResourceHelper.getStringId(context, defaultName));
        }
        if (response.isSuccess()) {
            return context.getString(ResourceHelper.getStringId(context, "drateno_community_tip_operation_success"));
        }
        return context.getString(ResourceHelper.getStringId(context, "drateno_community_tip_operation_faild"));
    }
}
