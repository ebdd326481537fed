/*
 * Turns one page of a topic-list JSON reply into a total count, a request time and the page's
 * topics. toJson writes them back under the same keys, and the Pagination getters hand these
 * values to paging code.
 */
package com.drateno.sdk.yoping.responseparse;

import com.drateno.util.Yodo1Logger;
import com.drateno.sdk.yoping.data.struct.Topic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the game's topic list.
 */
public class TopicListResult implements Pagination {
    private int total;
    private long time;
    private ArrayList<Topic> topics;

    public static TopicListResult fromJson(JSONObject obj) {
        TopicListResult data = new TopicListResult();
        data.parse(obj);
        return data;
    }

    @Override
    public void parse(JSONObject obj) {
        // optInt and optLong answer 0 when a key is absent, so a bare {} parses to total 0 and
        // time 0.
        total = obj.optInt("total");
        time = obj.optLong("time");
        JSONArray topicArr = obj.optJSONArray("topics");
        // A missing or non-array "topics" gives length 0, so after parse the list is empty but
        // never null.
        int topicLen = topicArr == null ? 0 : topicArr.length();
        topics = new ArrayList<Topic>();
        for (int i = 0; i < topicLen; i++) {
            topics.add(Topic.fromJson(topicArr.optJSONObject(i)));
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("total", total);
            obj.put("time", time);
            JSONArray topicArr = new JSONArray();
            // topics is null only on an instance that was never parsed, and it is then written as
            // an empty array.
            int size = topics == null ? 0 : topics.size();
            for (int i = 0; i < size; i++) {
                topicArr.put(topics.get(i).toJson());
            }
            obj.put("topics", topicArr);
        } catch (JSONException e) {
            // After a failure the object is still returned, holding only the keys put before it.
            Yodo1Logger.error("YpTopicListResult", "toJson failed", e);
        }
        return obj;
    }

    public ArrayList<Topic> getTopics() {
        return topics;
    }

    @Override
    public int getListSize() {
        // This is the page's own size, while getListCount is the server's total, e.g. 20 here
        // against a total of 45.
        return topics == null ? 0 : topics.size();
    }

    @Override
    public int getListCount() {
        return total;
    }

    @Override
    public long getLastRequestTime() {
        return time;
    }
}
