// Stand-in for the SDK's adapters of the SNS types the first commit has no adapter for
// (sina_weibo, tencent_weibo, tencent_qzone, facebook and twitter; their SNS SDKs are not
// available here). One class serves each of these types: authorize signs in one stand-in user of
// the type at once and saves its account; postStatus takes a status for a signed-in account and
// keeps it (posts()). A test may make the next sign-ins fail (setAuthorizeFails).
package com.drateno.sns.standin;

import android.location.Location;
import android.net.Uri;
import android.os.Message;

import com.drateno.sdk.MainThreadTask;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sns.DataParser;
import com.drateno.sns.KRSNSUser;
import com.drateno.sns.SNSAccount;
import com.drateno.sns.SNSAdapter;

import java.util.ArrayList;
import java.util.List;

public class StandInSNSAdapter extends SNSAdapter {
    private static boolean authorizeFails = false;
    private static final List<String> posts = new ArrayList<String>();

    private final String snsType;

    public StandInSNSAdapter(String snsType) {
        this.snsType = snsType;
    }

    /**
     * For tests: while true, a sign-in fails as if the user cancelled it.
     */
    public static void setAuthorizeFails(boolean fails) {
        authorizeFails = fails;
    }

    /**
     * For tests: "snsType uid: text (n image bytes)" of each status posted.
     */
    public static synchronized List<String> posts() {
        return new ArrayList<String>(posts);
    }

    @Override
    public void authorize(Yodo1RequestListener listener) {
        if (authorizeFails) {
            answer(listener, false, null);
            return;
        }
        SNSAccount account = new SNSAccount();
        account.setSnsType(snsType);
        account.setUserId(snsType + "-user");
        account.setAccessToken(snsType + "-token");
        saveAccount(account, snsType);
        DataParser parser = new DataParser();
        parser.setAccount(account);
        answer(listener, true, parser);
    }

    @Override
    public void requestUserInfoForUser(String screenName, Yodo1RequestListener listener) {
        SNSAccount account = account(snsType);
        if (account == null) {
            answer(listener, false, null);
            return;
        }
        KRSNSUser user = new KRSNSUser();
        user.setSnsType(snsType);
        user.setUserId(account.getUserId());
        user.setNickname(snsType + " player");
        user.setScreenName(snsType + " player");
        DataParser parser = new DataParser();
        parser.setUser(user);
        answer(listener, true, parser);
    }

    @Override
    public void postStatus(String screenName, String text, byte[] imageData, Location location,
            Yodo1RequestListener listener) {
        SNSAccount account = account(snsType);
        if (account == null) {
            answer(listener, false, null);
            return;
        }
        synchronized (StandInSNSAdapter.class) {
            posts.add(snsType + " " + account.getUserId() + ": " + text + " ("
                    + (imageData == null ? 0 : imageData.length) + " image bytes)");
        }
        answer(listener, true, null);
    }

    private void answer(final Yodo1RequestListener listener, boolean success, DataParser parser) {
        final Yodo1SDKResponse res = new Yodo1SDKResponse(0, success);
        res.setDataParse(parser);
        YoSDKManage.getInstance().runOnMainThread(new MainThreadTask() {
            @Override
            public void run(Message msg) {
                listener.onYodo1RequestComplete(res);
            }
        });
    }

    @Override
    public void netAccessToken(Uri uri, Yodo1RequestListener listener) {
    }

    @Override
    public void requestFriendsForUser(String screenName, int maxFriends, String sinceID,
            int requestAccountID, Yodo1RequestListener listener) {
    }

    @Override
    public void requestFriendsIdsForUser(String userId, int maxFriends, String sinceId,
            int friendsAccountID, Yodo1RequestListener listener) {
    }

    @Override
    public void requestMutualFriendsForUser(String screenName, int maxFriends, String sinceId,
            int requestAccountID, Yodo1RequestListener listener) {
    }

    @Override
    public void requestAllMutualFriendsForUser(String screenName, Yodo1RequestListener listener) {
    }

    @Override
    public void requestAllMutualFriendsIdsForUser(String screenName, Yodo1RequestListener listener) {
    }

    @Override
    public void requestFollowersForUser(String userId, int maxFollowers, String sinceId,
            int requestAccountID, Yodo1RequestListener listener) {
    }

    @Override
    public void requestFollowersIdsForUser(String userId, int maxFollowerIDs, String sinceId,
            int requestAccountID, Yodo1RequestListener listener) {
    }

    @Override
    public void requestMutualFriendsIdsForUser(String userId, int maxFollowerIDs, String sinceId,
            int requestAccountID, Yodo1RequestListener listener) {
    }

    @Override
    public void createFriendshipsWithUser(String userId, String sinceId,
            Yodo1RequestListener listener) {
    }
}
