/*
 * Turns a request-90114 answer into a new empty MessageList; fromJson never reads obj, so any
 * argument, null included, gives an instance.
 */
package com.drateno.sdk.yoping.data.struct;

import org.json.JSONObject;

/**
 * Parsed answer of request type 90114. Nothing reads its content, so it keeps none.
 */
public class MessageList {
    public static MessageList fromJson(JSONObject obj) {
        return new MessageList();
    }
}
