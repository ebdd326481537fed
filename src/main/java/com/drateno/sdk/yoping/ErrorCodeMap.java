/*
 * Builds a map from error code to message out of a string-array resource found by name at run
 * time. The resource is read and parsed again on every call.
 */
package com.drateno.sdk.yoping;

import android.content.Context;

import com.drateno.sdk.YoSDKManage;

import java.util.HashMap;

/**
 * The messages the server's error codes map to, read from the string array resource
 * "error_code", whose entries have the form "code:message" (for example
 * "150203:This e-mail address is already registered").
 */
public class ErrorCodeMap {

    /**
     * Keys are the codes as decimal text. Empty when the resource is missing.
     */
    public static HashMap<String, String> getErrorMessages() {
        HashMap<String, String> map = new HashMap<String, String>();
        Context context = YoSDKManage.getInstance().getContext();
        int arrayId = context.getResources().getIdentifier("error_code", "array",
                context.getPackageName());
        // getIdentifier returns 0 when no resource of that name and type exists in the package.
        if (arrayId == 0) {
            return map;
        }
        String[] entries = context.getResources().getStringArray(arrayId);
        for (String entry : entries) {
            int split = entry.indexOf(':');
            // Splitting at the first colon keeps any colons inside the message. Entries without a
            // colon or with an empty code are skipped, and when a code repeats, its last message
            // wins.
            if (split > 0) {
                map.put(entry.substring(0, split), entry.substring(split + 1));
            }
        }
        return map;
    }
}
