/*
 * fromJson never reads obj, so any value, null included, yields a fresh empty instance.
 */
package com.drateno.sdk.yoping.responseparse;

import org.json.JSONObject;

/**
 * Parsed answer of request types 50002 and 50005. Nothing reads its content, so it keeps none.
 */
public class ActionResult {
    public static ActionResult fromJson(JSONObject obj) {
        return new ActionResult();
    }
}
