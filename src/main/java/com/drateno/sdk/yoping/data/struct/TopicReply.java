/*
 * Maps one reply between its server JSON and a Java object. fromJson fills the id, text, time and
 * an optional creator with opt getters, so a missing key gives 0 or an empty string. toJson writes
 * the same keys back. The object has no setters, so it stays as parsed.
 */
package com.drateno.sdk.yoping.data.struct;

import com.drateno.util.Yodo1Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reply to a topic.
 */
public class TopicReply {
    private long id;
    private String content;
    private long createTime;
    private UserInfo creator;

    /**
     * Builds a fresh instance from obj. obj must be non-null.
     */
    public static TopicReply fromJson(JSONObject obj) {
        TopicReply reply = new TopicReply();
        reply.id = obj.optLong("reply_id");
        reply.content = obj.optString("content");
        reply.createTime = obj.optLong("create_time");
        // Without a creator object the field stays null, and toJson then leaves the key out.
        JSONObject creatorObj = obj.optJSONObject("creator");
        if (creatorObj != null) {
            reply.creator = UserInfo.fromJson(creatorObj);
        }
        return reply;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // A failed put is only logged; whatever was written up to that point is returned.
        try {
            obj.put("reply_id", id);
            obj.put("content", content);
            obj.put("create_time", createTime);
            if (creator != null) {
                obj.put("creator", creator.toJson());
            }
        } catch (JSONException e) {
            Yodo1Logger.error("YpTopicReply", "toJson failed", e);
        }
        return obj;
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    /**
     * Seconds since the epoch.
     */
    public long getCreateTime() {
        return createTime;
    }

    public UserInfo getCreator() {
        return creator;
    }
}
