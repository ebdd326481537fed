/*
 * Immutable holder of one third-party SDK's keys. Only fromJson, within this package, builds it,
 * and each getter returns null where the JSON had no such field.
 */
package com.drateno.common.oauth;

import org.json.JSONObject;

/**
 * The keys of one third-party SDK (an SNS login or an analytics SDK), as the SDK server gives
 * them: {"app_key":..., "client_id":..., "client_secret":..., "redirect_uri":...}, every field
 * optional.
 */
public class OAuthConfig {

    private String appKey;
    private String clientId;
    private String clientSecret;
    private String redirectUri;

    static OAuthConfig fromJson(JSONObject obj) {
        OAuthConfig cfg = new OAuthConfig();
        // optString with a null fallback leaves absent fields null instead of returning empty
        // strings.
        cfg.appKey = obj.optString("app_key", null);
        cfg.clientId = obj.optString("client_id", null);
        cfg.clientSecret = obj.optString("client_secret", null);
        cfg.redirectUri = obj.optString("redirect_uri", null);
        return cfg;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}
