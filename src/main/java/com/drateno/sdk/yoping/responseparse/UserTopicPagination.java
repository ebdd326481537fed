/*
 * Holds one page of topics with a total and a time value, read from JSON by parse and written back
 * under the same total, time and topics keys by toJson. fromJson is the factory that pairs
 * construction with parse, and the Pagination methods report the page size, the total and the
 * time.
 */
package com.drateno.sdk.yoping.responseparse;

import com.drateno.util.Yodo1Logger;
import com.drateno.sdk.yoping.data.struct.Topic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTopicPagination implements Pagination {
    private int total;

    private long time;

    private ArrayList<Topic> topics;

    public static final UserTopicPagination fromJson(JSONObject obj) {
        UserTopicPagination data = new UserTopicPagination();
        data.parse(obj);
        return data;
    }

    @Override
    public void parse(JSONObject obj) {
        // Missing total or time keys read as 0 rather than throwing.
        total = obj.optInt("total");
        time = obj.optLong("time");
        // topics
        JSONArray topicArr = obj.optJSONArray("topics");
        // When topics is absent or not an array the length is 0, so topics ends up an empty list,
        // not null.
        int topicLen = topicArr == null ? 0 : topicArr.length();
        topics = new ArrayList<Topic>();
        for (int i = 0; i < topicLen; i++) {
            // A non-object element reaches Topic.fromJson as null.
            Topic topic = Topic.fromJson(topicArr
                    .optJSONObject(i));
            topics.add(topic);
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("total", total);
            obj.put("time", time);
            JSONArray topicArray = new JSONArray();
            // A null check keeps toJson usable on an instance that was never parsed.
            int size = topics == null ? 0 : topics.size();
            for (int i = 0; i < size; i++) {
                topicArray.put(topics.get(i).toJson());
            }
            obj.put("topics", topicArray);
        } catch (JSONException e) {
            Yodo1Logger.error("YpUserTopicPagination", "toJson failed", e);
        }
        return obj;
    }

    public ArrayList<Topic> getTopics() {
        return topics;
    }

    @Override
    public int getListSize() {
        // Page size comes from the parsed list, whereas getListCount reports the total field; the
        // two differ whenever more topics exist than this page holds.
        return  getTopics() == null ? 0 : getTopics().size();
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
