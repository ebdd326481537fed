/*
 * Posts an access token and app key to the user endpoint through NetRequestBase and hands the raw
 * response text to UserInfo.parseJson. One shared instance, created lazily, serves every call.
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
 * Reads the signed-in 360 user from 360's user API.
 */
public class UserInfoTask extends NetRequestBase {
    private static UserInfoTask instance;

    public static UserInfoTask getInstance() {
        if (instance == null) {
            instance = new UserInfoTask();
        }
        return instance;
    }

    private UserInfoTask() {
    }

    /**
     * The callback runs on the main thread, with null when the answer holds no user.
     */
    public void requestUserInfo(Context context, String accessToken, String appKey,
            final UserInfoCallback callback) {
        LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
        postParams.put("access_token", accessToken);
        postParams.put("client_id", appKey);
        HttpRequest request = new HttpRequest("https://openapi.360.cn/user/me.json");
        // An empty DataParser makes the pipeline leave the raw response to this listener.
        request.setup(17014, new DataParser(), new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                UserInfo info = null;
                // A null response skips parsing, and the callback gets null.
                if (responseObject.getResponse() != null) {
                    info = UserInfo.parseJson(responseObject.getResponse().toString());
                }
                callback.onUserInfoResult(info);
            }
        });
        request.setPostParams(postParams);
        sendRequest(request, false);
    }
}
