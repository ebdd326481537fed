/*
 * Holds one page of topic replies together with a total and a time value, read from a JSON object
 * and written back in the same shape. fromJson creates an instance and runs parse, and toJson
 * emits the total, time and replies keys that parse reads. The Pagination methods expose the page
 * size, the total, and the time as the last request time.
 */
package com.drateno.sdk.yoping.responseparse;

import com.drateno.util.Yodo1Logger;
import com.drateno.sdk.yoping.data.struct.TopicReply;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicReplyPagination implements Pagination {
    private int total;

    private long time;

    private ArrayList<TopicReply> replies;

    public static final TopicReplyPagination fromJson(JSONObject obj) {
        TopicReplyPagination data = new TopicReplyPagination();
        data.parse(obj);
        return data;
    }

    @Override
    public void parse(JSONObject obj) {
        // The opt readers return 0 for a missing key, so an absent total or time does not throw.
        total = obj.optInt("total");
        time = obj.optLong("time");
        // replies
        JSONArray replyArr = obj.optJSONArray("replies");
        // A missing or non-array replies value counts as length 0, which leaves an empty list
        // rather than null.
        int replyLen = replyArr == null ? 0 : replyArr.length();
        replies = new ArrayList<TopicReply>();
        for (int i = 0; i < replyLen; i++) {
            // optJSONObject yields null for an element that is not an object, and that null is
            // handed to TopicReply.fromJson unchanged.
            TopicReply reply = TopicReply.fromJson(replyArr
                    .optJSONObject(i));
            replies.add(reply);
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("total", total);
            obj.put("time", time);
            JSONArray replyArray = new JSONArray();
            // Guards against replies still being null when toJson is called before parse.
            int size = replies == null ? 0 : replies.size();
            for (int i = 0; i < size; i++) {
                replyArray.put(replies.get(i).toJson());
            }
            obj.put("replies", replyArray);
        } catch (JSONException e) {
            Yodo1Logger.error("YpTopicReplyPagination", "toJson failed", e);
        }
        return obj;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<TopicReply> getReplies() {
        return replies;
    }

    @Override
    public int getListSize() {
        // Counts replies held on this page, while getListCount returns the total; with total 45
        // and 20 parsed replies these give 20 and 45.
        return  getReplies() == null ? 0 : getReplies().size();
    }

    @Override
    public int getListCount() {
        return total;
    }

    @Override
    public long getLastRequestTime() {
        return getTime();
    }

    public long getTime() {
        return time;
    }
}
