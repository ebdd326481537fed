/*
 * Maps a community topic between the server's JSON and a Java object. fromJson reads every field
 * with opt getters, so a missing key becomes 0 or an empty string; it builds the creator through
 * UserInfo and copies the image URL array into a list. toJson writes the same keys back, so a
 * Topic can be kept as JSON and read again. setLikeCount is the only mutator, which lets a like
 * change the count on the same object that LoginManager puts into the cached lists.
 */
package com.drateno.sdk.yoping.data.struct;

import com.drateno.util.Yodo1Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A topic of the community: a text post or a screenshot post with its image URLs.
 */
public class Topic {
    private long id;
    private String title;
    private String content;
    private long createTime;
    private int replyCount;
    private int likeCount;
    private UserInfo creator;
    private ArrayList<String> images;

    /**
     * Builds a fresh instance from obj. obj must be non-null.
     */
    public static Topic fromJson(JSONObject obj) {
        Topic topic = new Topic();
        topic.id = obj.optLong("topic_id");
        topic.title = obj.optString("title");
        topic.content = obj.optString("content");
        topic.createTime = obj.optLong("create_time");
        topic.replyCount = obj.optInt("reply_count");
        topic.likeCount = obj.optInt("like_count");
        // A missing or non-object creator leaves the field null; toJson then leaves the key out,
        // so null survives a round trip.
        JSONObject creatorObj = obj.optJSONObject("creator");
        if (creatorObj != null) {
            topic.creator = UserInfo.fromJson(creatorObj);
        }
        JSONArray imageArr = obj.optJSONArray("images");
        // A missing images key counts as zero entries, so after fromJson images is always a list,
        // possibly empty, and never null.
        int imageLen = imageArr == null ? 0 : imageArr.length();
        topic.images = new ArrayList<String>();
        for (int i = 0; i < imageLen; i++) {
            // Elements that are not strings are stored as their string form.
            topic.images.add(imageArr.optString(i));
        }
        return topic;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // A JSONException from put is only logged and the partly filled object is still returned,
        // so callers never see the exception.
        try {
            obj.put("topic_id", id);
            obj.put("title", title);
            obj.put("content", content);
            obj.put("create_time", createTime);
            obj.put("reply_count", replyCount);
            obj.put("like_count", likeCount);
            if (creator != null) {
                obj.put("creator", creator.toJson());
            }
            JSONArray imageArr = new JSONArray();
            // A null images list is written as an empty array rather than leaving the key out.
            int size = images == null ? 0 : images.size();
            for (int i = 0; i < size; i++) {
                imageArr.put(images.get(i));
            }
            obj.put("images", imageArr);
        } catch (JSONException e) {
            Yodo1Logger.error("YpTopic", "toJson failed", e);
        }
        return obj;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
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

    public int getReplyCount() {
        return replyCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * The only setter; the new count goes into this same object, so every list that holds the
     * object shows it.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public UserInfo getCreator() {
        return creator;
    }

    public ArrayList<String> getImages() {
        return images;
    }
}
