/*
 * Builds and shows an alert for a failed response, with a single OK button that only closes it.
 */
package com.drateno.sdk.yoping.detail;

import android.app.Activity;
import android.app.AlertDialog;

import com.drateno.sdk.Yodo1SDKResponse;
import com.share.android.resource.ResourceHelper;

/**
 * Dialog for a failed request that has no mapped message: the server's message, or the generic
 * network error when there is none.
 */
public class ErrorDialog {

    public static void show(Activity activity, Yodo1SDKResponse response) {
        String message = response.getMessage();
        // An empty message counts as missing, so a blank server message also falls back to the
        // resource text.
        if (message == null || message.length() == 0) {
            message = activity.getString(ResourceHelper.getStringId(activity, "drateno_network_error"));
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(ResourceHelper.getStringId(activity, "drateno_ok"), null)
                .show();
    }
}
