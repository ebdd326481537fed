/*
 * Holds the SNS type, id, nickname and screen name of a user as plain settable fields, and turns
 * them into JSON text to pass on.
 */
package com.drateno.sns;

import com.drateno.util.Yodo1Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as an SNS reports it.
 */
public class KRSNSUser {
    private String snsType;
    private String userId;
    private String nickname;
    private String screenName;

    public String getSnsType() {
        return snsType;
    }

    public void setSnsType(String snsType) {
        this.snsType = snsType;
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

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * The user as JSON text with the keys sns_type, user_id, nickname and screen_name; unset
     * values are left out.
     */
    public String JSONRepresentation() {
        JSONObject obj = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, which is how unset fields end up
            // missing from the output.
            obj.put("sns_type", snsType);
            obj.put("user_id", userId);
            obj.put("nickname", nickname);
            obj.put("screen_name", screenName);
        } catch (JSONException e) {
            // With these string values, put throws only for a null key, which these constants
            // never are. On an exception, the object built so far is still returned.
            Yodo1Logger.error("KRSNSUser", "JSONRepresentation failed", e);
        }
        return obj.toString();
    }
}
