package com.drateno.sdk.yoping.detail;

import android.app.Activity;

import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.manager.LoginCallback;
import com.drateno.sdk.yoping.manager.UserManager;
import com.drateno.sdk.yoping.profile.BasePage;
import com.drateno.util.Yodo1Logger;

/**
 * Login and SNS authorization for the community pages.
 */
public class SnsAuthHelper {
    private static final String TAG = "YpSnsAuthHelper";

    /**
     * True when a user is logged in. The caller prompts for login otherwise.
     */
    public static boolean checkLogin(BasePage page) {
        return UserManager.getInstance().getUser() != null;
    }

    /**
     * Logs in with email and password. On success the returned user becomes the logged-in user
     * before the callback runs; on failure the callback gets the server's error code.
     */
    public static void loginWithEmail(Activity activity, String email, String password, final LoginCallback callback) {
        CommunityApi.getInstance().loginWithEmail(CommunityConfigManage.getInstance().getGameId() + "",
                email, password, new Yodo1RequestListener() {

                    @Override
                    public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                        if (responseObject.isSuccess()) {
                            UserManager.getInstance().setUser((UserInfo) responseObject.getParseObj());
                            callback.onResult(true, 0);
                        } else {
                            Yodo1Logger.warn(TAG, "loginWithEmail failed, errorCode = " + responseObject.getErrorCode());
                            callback.onResult(false, responseObject.getErrorCode());
                        }
                    }
                });
    }

    /**
     * Login through an SNS or channel account (snsType such as "sina_weibo", "facebook",
     * "qihoo360", "baidu"). Not wired yet: it reports a failed connection (10101).
     */
    public static void loginWithSns(BasePage page, Activity activity, String snsType, LoginCallback callback) {
        Yodo1Logger.warn(TAG, "loginWithSns(" + snsType + ") is not available yet");
        callback.onResult(false, 10101);
    }

    /**
     * Authorizes the SNS account before a share; listener gets the share's result. Not wired yet:
     * nothing is sent and the listener is not called.
     */
    public static void authorize(BasePage page, Activity activity, String snsType, Yodo1RequestListener listener) {
        Yodo1Logger.warn(TAG, "authorize(" + snsType + ") is not available yet");
    }
}
