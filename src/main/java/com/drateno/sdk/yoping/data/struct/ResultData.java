/*
 * Turns a request-80402 answer into a new empty ResultData; fromJson never reads obj, so any
 * argument, null included, gives an instance.
 */
package com.drateno.sdk.yoping.data.struct;

import org.json.JSONObject;

/**
 * Parsed answer of request type 80402 (change password). Nothing reads its content, so it keeps
 * none.
 */
public class ResultData {
    public static ResultData fromJson(JSONObject obj) {
        return new ResultData();
    }
}
