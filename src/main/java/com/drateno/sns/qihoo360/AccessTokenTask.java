/*
 * Sends the authorization-code grant as a POST through NetRequestBase and turns the raw response
 * text into an AccessTokenInfo for the caller. getInstance creates one shared instance on first
 * use, without synchronization.
 */
package com.drateno.sns.qihoo360;

import android.content.Context;

import com.drateno.common.netlog.NetRequestBase;
import com.drateno.network.http.HttpRequest;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sns.DataParser;

import java.util.LinkedHashMap;

/**
 * Exchanges a 360 authorization code for an access token at 360's OAuth endpoint.
 */
public class AccessTokenTask extends NetRequestBase {
    private static AccessTokenTask instance;

    public static AccessTokenTask getInstance() {
        if (instance == null) {
            instance = new AccessTokenTask();
        }
        return instance;
    }

    private AccessTokenTask() {
    }

    /**
     * The callback runs on the main thread, with null when the answer holds no token.
     */
    public void requestAccessToken(Context context, String authorizationCode, String appKey,
            String appSecret, final AccessTokenCallback callback) {
        LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
        postParams.put("grant_type", "authorization_code");
        postParams.put("code", authorizationCode);
        postParams.put("client_id", appKey);
        postParams.put("client_secret", appSecret);
        // Under OAuth 2.0, a redirect_uri sent here must match the one used when the code was
        // issued.
        postParams.put("redirect_uri", "oob");
        HttpRequest request = new HttpRequest("https://openapi.360.cn/oauth2/access_token");
        // The DataParser is given nothing, so it yields null, and the listener reads the raw
        // response instead.
        request.setup(17013, new DataParser(), new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                AccessTokenInfo info = null;
                if (responseObject.getResponse() != null) {
                    // A null response skips parsing, and the callback gets null.
                    info = AccessTokenInfo.parseJson(responseObject.getResponse().toString());
                }
                callback.onAccessTokenResult(info);
            }
        });
        request.setPostParams(postParams);
        sendRequest(request, false);
    }
}
