/*
 * obj is never read by fromJson, so it returns a new empty instance whatever is passed.
 */
package com.drateno.sdk.yoping.responseparse;

import org.json.JSONObject;

/**
 * Parsed answer of request types 80201 and 90112. Nothing reads its content, so it keeps none.
 */
public class MessageResult {
    public static MessageResult fromJson(JSONObject obj) {
        return new MessageResult();
    }
}
