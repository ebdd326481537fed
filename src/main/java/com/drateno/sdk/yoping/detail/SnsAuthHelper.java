/*
 * Connects the community's login flows to UserManager and SnsManager. Email login makes one
 * CommunityApi call. SNS login chains three asynchronous steps: the adapter authorizes, the
 * adapter fetches the user info, then the community login runs. Each step starts only inside the
 * success callback of the one before it, and any failure ends the chain by passing its error code
 * to the callback. Only a successful final step stores the returned UserInfo in UserManager, which
 * checkLogin and the pages read.
 */
package com.drateno.sdk.yoping.detail;

import android.app.Activity;

import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.manager.LoginCallback;
import com.drateno.sdk.yoping.manager.SnsManager;
import com.drateno.sdk.yoping.manager.UserManager;
import com.drateno.sdk.yoping.profile.BasePage;
import com.drateno.sns.KRSNSUser;
import com.drateno.sns.SNSAccount;
import com.drateno.sns.SNSAdapter;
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
        // Being logged in means only that UserManager holds a user; YpAuthCheckListener clears it
        // on a rejected token, which makes this false again.
        return UserManager.getInstance().getUser() != null;
    }

    /**
     * Logs in with email and password. On success the returned user becomes the logged-in user
     * before the callback runs; on failure the callback gets the server's error code.
     */
    public static void loginWithEmail(Activity activity, String email, String password, final LoginCallback callback) {
        // The game id is sent as its decimal string.
        CommunityApi.getInstance().loginWithEmail(CommunityConfigManage.getInstance().getGameId() + "",
                email, password, new Yodo1RequestListener() {

                    @Override
                    public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                        if (responseObject.isSuccess()) {
                            UserManager.getInstance().setUser((UserInfo) responseObject.getParseObj());
                            // A success passes 0 as the error code.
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
     * "qihoo360", "baidu"): the type's adapter signs the player in and reports the SNS user, then
     * the community server logs in with that user, its nickname and the saved account's token. On
     * success the returned user becomes the logged-in user and snsType the type screenshots are
     * shared to; a failed step gives the callback its error code. An adapter that sends nothing
     * (the Baidu SDK on a failed or web login) leaves the callback uncalled.
     */
    public static void loginWithSns(BasePage page, Activity activity, final String snsType, final LoginCallback callback) {
        // One adapter serves all three steps, so the authorization, the user info and the account
        // token come from the same SNS.
        final SNSAdapter adapter = SnsManager.getInstance().getAdapter(snsType);
        adapter.authorize(new Yodo1RequestListener() {

            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse authResponse) {
                // A failed authorization ends the chain before any user info is requested.
                if (!authResponse.isSuccess()) {
                    Yodo1Logger.warn(TAG, "loginWithSns(" + snsType + ") authorize failed");
                    callback.onResult(false, authResponse.getErrorCode());
                    return;
                }
                adapter.requestUserInfoForUser(null, new Yodo1RequestListener() {

                    @Override
                    public void onYodo1RequestComplete(Yodo1SDKResponse userResponse) {
                        if (!userResponse.isSuccess()) {
                            Yodo1Logger.warn(TAG, "loginWithSns(" + snsType + ") user info failed");
                            callback.onResult(false, userResponse.getErrorCode());
                            return;
                        }
                        KRSNSUser snsUser = (KRSNSUser) userResponse.getParseObj();
                        // When the adapter has no saved account, the login is still sent, with a
                        // null token, rather than failing here.
                        SNSAccount account = adapter.account(snsType);
                        CommunityApi.getInstance().loginWithSns(CommunityConfigManage.getInstance().getGameId() + "",
                                snsType, snsUser.getUserId(), account == null ? null : account.getAccessToken(),
                                snsUser.getNickname(), new Yodo1RequestListener() {

                                    @Override
                                    public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                                        if (responseObject.isSuccess()) {
                                            UserManager.getInstance().setUser((UserInfo) responseObject.getParseObj());
                                            // The SNS type is recorded only after the server
                                            // accepted the login, so a failed login leaves the
                                            // previous share type in place.
                                            SnsManager.getInstance().setSnsType(snsType);
                                            callback.onResult(true, 0);
                                        } else {
                                            Yodo1Logger.warn(TAG, "loginWithSns failed, errorCode = " + responseObject.getErrorCode());
                                            callback.onResult(false, responseObject.getErrorCode());
                                        }
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * Authorizes the SNS account of snsType through its adapter before a share; listener gets the
     * authorization's result (SnsShareHelper posts the share after a successful one).
     */
    public static void authorize(BasePage page, Activity activity, String snsType, Yodo1RequestListener listener) {
        // Unlike loginWithSns, the result goes to listener unchanged, and nothing is stored in
        // UserManager or SnsManager.
        SnsManager.getInstance().getAdapter(snsType).authorize(listener);
    }
}
