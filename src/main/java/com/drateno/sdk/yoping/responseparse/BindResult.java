/*
 * fromJson ignores obj entirely and returns a new empty instance on each call, even for null.
 */
package com.drateno.sdk.yoping.responseparse;

import org.json.JSONObject;

/**
 * Parsed answer of request type 90601. Nothing reads its content, so it keeps none.
 */
public class BindResult {
    public static BindResult fromJson(JSONObject obj) {
        return new BindResult();
    }
}
