/*
 * Parses the token endpoint's JSON answer into access token, expiry, refresh token and scope
 * strings. AccessTokenTask builds it from the response text and passes it to its callback.
 */
package com.drateno.sns.qihoo360;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 360 access token an authorization code was exchanged for.
 */
public class AccessTokenInfo {
    private String accessToken;
    private String expiresIn;
    private String refreshToken;
    private String scope;

    /**
     * Returns null for empty or malformed input and when access_token is missing.
     */
    public static AccessTokenInfo parseJson(String json) {
        AccessTokenInfo info = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                info = new AccessTokenInfo();
                // getString throws when access_token is absent, which sends the parse to the catch
                // and gives a null result. The other keys use optString and become empty strings
                // when absent.
                info.accessToken = jsonObject.getString("access_token");
                info.expiresIn = jsonObject.optString("expires_in");
                info.refreshToken = jsonObject.optString("refresh_token");
                info.scope = jsonObject.optString("scope");
            } catch (JSONException e) {
                e.printStackTrace();
                // Reset here because info was already assigned before the getString call failed.
                info = null;
            }
        }
        return info;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getScope() {
        return scope;
    }
}
