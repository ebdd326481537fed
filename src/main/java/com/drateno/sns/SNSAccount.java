/*
 * Holds an SNS sign-in's type, user id, access token, refresh token and expiry as strings. It
 * converts to and from JSON with Gson, so SNSAdapter can store each account as one string keyed by
 * SNS type.
 */
package com.drateno.sns;

import com.google.gson.Gson;

/**
 * The token of a signed-in SNS account, saved per SNS type. Gson writes and reads it by its
 * field names.
 */
public class SNSAccount {
    private String snsType;
    private String userId;
    private String accessToken;
    private String refreshToken;
    private String expiresIn;

    public static SNSAccount fromJsonString(String json) {
        // Gson returns null for null or empty input, and keys missing from the text leave their
        // fields null.
        return new Gson().fromJson(json, SNSAccount.class);
    }

    public String toJsonString() {
        // By default Gson leaves out null fields, so unset tokens do not appear in the stored
        // text.
        return new Gson().toJson(this);
    }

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

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }
}
