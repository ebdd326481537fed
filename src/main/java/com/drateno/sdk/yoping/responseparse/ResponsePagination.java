/*
 * Built only through fromJson and has no setters, so lastMsgId and the list never change after
 * parsing.
 */
package com.drateno.sdk.yoping.responseparse;

import com.drateno.sdk.yoping.data.struct.GameInform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game informs newer than the last message id the client sent, and the server's newest
 * message id to send next time.
 */
public class ResponsePagination {
    private String lastMsgId;
    private List<GameInform> items;

    /**
     * Builds a fresh instance from obj. obj must be non-null. A missing "last_msg_id" reads as
     * "0".
     */
    public static ResponsePagination fromJson(JSONObject obj) {
        ResponsePagination data = new ResponsePagination();
        // The id is kept as a string; optString turns a non-string value, such as a number, into
        // its text.
        data.lastMsgId = obj.optString("last_msg_id", "0");
        JSONArray informArr = obj.optJSONArray("informs");
        // A missing or non-array informs entry yields an empty list, never null.
        int informLen = informArr == null ? 0 : informArr.length();
        data.items = new ArrayList<GameInform>();
        for (int i = 0; i < informLen; i++) {
            // Each element goes through GameInform.fromJson in order, so the list keeps the
            // server's order.
            data.items.add(GameInform.fromJson(informArr.optJSONObject(i)));
        }
        return data;
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public List<GameInform> getItems() {
        return items;
    }
}
