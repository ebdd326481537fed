/*
 * Maps a community user between server JSON and a Java object, including the login token. fromJson
 * fills the profile fields and counters with opt getters and turns the bind_sns array into the
 * snsUids map keyed by SNS type. toJson writes the same keys, rebuilding bind_sns from the map in
 * insertion order, so a user can be stored as JSON and read back with the same content. Setters
 * let the profile and counters change after parsing; the SNS bindings are set only by fromJson.
 */
package com.drateno.sdk.yoping.data.struct;

import com.drateno.util.Yodo1Logger;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A community user: the logged-in user (with its token) or a creator/member shown in a list.
 */
public class UserInfo {
    private String userId;
    private String nickname;
    private String email;
    private String token;
    private String avatarUrl;
    private int topicCount;
    private int replyCount;
    private int likeCount;
    private int imageCount;
    // SNS type -> user id on that SNS, for the accounts bound to this user.
    private Map<String, String> snsUids = new LinkedHashMap<String, String>();

    /**
     * Builds a fresh instance from obj. obj must be non-null.
     */
    public static UserInfo fromJson(JSONObject obj) {
        UserInfo user = new UserInfo();
        user.userId = obj.optString("user_id");
        user.nickname = obj.optString("nickname");
        user.email = obj.optString("email");
        // The token is read like any other field, so a user parsed from a list without one gets an
        // empty string rather than null.
        user.token = obj.optString("token");
        user.avatarUrl = obj.optString("avatar_url");
        user.topicCount = obj.optInt("topic_count");
        user.replyCount = obj.optInt("reply_count");
        user.likeCount = obj.optInt("like_count");
        user.imageCount = obj.optInt("image_count");
        JSONArray snsArr = obj.optJSONArray("bind_sns");
        int snsLen = snsArr == null ? 0 : snsArr.length();
        for (int i = 0; i < snsLen; i++) {
            JSONObject sns = snsArr.optJSONObject(i);
            // A repeated sns_type keeps only the last uid but stays where it first appeared in the
            // LinkedHashMap. For example, two facebook entries with uids a then b leave
            // {facebook=b}.
            user.snsUids.put(sns.optString("sns_type"), sns.optString("sns_uid"));
        }
        return user;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // A failed put is logged, and the object built so far is returned.
        try {
            obj.put("user_id", userId);
            obj.put("nickname", nickname);
            obj.put("email", email);
            // The token is written as well, so the JSON of a logged-in user can be read back as a
            // logged-in user.
            obj.put("token", token);
            obj.put("avatar_url", avatarUrl);
            obj.put("topic_count", topicCount);
            obj.put("reply_count", replyCount);
            obj.put("like_count", likeCount);
            obj.put("image_count", imageCount);
            JSONArray snsArr = new JSONArray();
            for (Map.Entry<String, String> entry : snsUids.entrySet()) {
                JSONObject sns = new JSONObject();
                sns.put("sns_type", entry.getKey());
                sns.put("sns_uid", entry.getValue());
                snsArr.put(sns);
            }
            obj.put("bind_sns", snsArr);
        } catch (JSONException e) {
            Yodo1Logger.error("YpUserInfo", "toJson failed", e);
        }
        return obj;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    /**
     * Counts distinct SNS types, because repeated types collapse into one map entry.
     */
    public int getBindSnsCount() {
        return snsUids.size();
    }

    /**
     * The user's id on the given SNS, or null when no account of that type is bound.
     */
    public String getSnsUid(String snsType) {
        return snsUids.get(snsType);
    }
}
