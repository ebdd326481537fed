/*
 * fromJson never reads obj and gives back a new empty instance on every call.
 */
package com.drateno.sdk.yoping.responseparse;

import org.json.JSONObject;

/**
 * Parsed answer of request type 90201. Nothing reads its content, so it keeps none.
 */
public class ScriptNotice {
    public static ScriptNotice fromJson(JSONObject obj) {
        return new ScriptNotice();
    }
}
