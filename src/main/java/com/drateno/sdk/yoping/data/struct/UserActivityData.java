/*
 * Holds one activity-sync answer and has no setters. fromJson copies the change time and five
 * counters with opt getters, so a missing counter gives 0. There is no toJson; the values only
 * flow from the server into the object.
 */
package com.drateno.sdk.yoping.data.struct;

import org.json.JSONObject;

/**
 * The user's activity since the last sync: counts to add to the local totals and the server's
 * change time to send with the next sync.
 */
public class UserActivityData {
    private String changeTime;
    private int topicCount;
    private int replyCount;
    private int topicLikeCount;
    private int replyLikeCount;
    private int likeCount;

    /**
     * Builds a fresh instance from obj. obj must be non-null.
     */
    public static UserActivityData fromJson(JSONObject obj) {
        UserActivityData data = new UserActivityData();
        // optString gives an empty string rather than null for a missing key, so getChangeTime
        // never returns null on a parsed instance.
        data.changeTime = obj.optString("change_time");
        data.topicCount = obj.optInt("topic_count");
        data.replyCount = obj.optInt("reply_count");
        data.topicLikeCount = obj.optInt("topic_like_count");
        data.replyLikeCount = obj.optInt("reply_like_count");
        data.likeCount = obj.optInt("like_count");
        return data;
    }

    public String getChangeTime() {
        return changeTime;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getTopicLikeCount() {
        return topicLikeCount;
    }

    public int getReplyLikeCount() {
        return replyLikeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }
}
