/*
 * Defines the operations each SNS adapter implements: authorization, token exchange, posting,
 * user, friend and follower queries, and following, all reporting to a request listener. It also
 * provides the shared account store. account and saveAccount read and write an account as JSON
 * under its SNS type, so an account saved by one adapter instance is seen by any other. Both reach
 * the store through YoSDKManage's context, so that context must be set before either is called.
 */
package com.drateno.sns;

import android.location.Location;
import android.net.Uri;

import com.drateno.common.netlog.NetRequestBase;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.util.PrefsCache;

/**
 * Base of the SNS sign-in adapters (SnsManager keeps one per SNS type). Signed-in accounts are
 * kept per SNS type in the key store, so they outlast the adapter and the process.
 */
public abstract class SNSAdapter extends NetRequestBase {
    /**
     * Store name passed to PrefsCache; the SNS type is the key inside it.
     */
    private static final String ACCOUNT_STORE = "rms_sns_account_type";

    /**
     * The saved account of snsType, or null when none was saved.
     */
    public SNSAccount account(String snsType) {
        String json = PrefsCache.getString(YoSDKManage.getInstance().getContext(), ACCOUNT_STORE,
                snsType);
        // A missing value and an empty one both count as no saved account.
        if (json == null || "".equals(json)) {
            return null;
        }
        // The stored text is parsed again on every call, so an account written by saveAccount is
        // seen at once.
        return SNSAccount.fromJsonString(json);
    }

    protected void saveAccount(SNSAccount account, String snsType) {
        // Overwrites any account saved earlier for the same type. account must not be null.
        PrefsCache.putString(YoSDKManage.getInstance().getContext(), ACCOUNT_STORE, snsType,
                account.toJsonString());
    }

    public abstract void netAccessToken(Uri uri, Yodo1RequestListener listener);

    public abstract void authorize(Yodo1RequestListener listener);

    /**
     * SnsShareHelper calls this only once an account of the type is stored, and passes imageData
     * and location on as given.
     */
    public abstract void postStatus(String screenName, String text, byte[] imageData,
            Location location, Yodo1RequestListener listener);

    public abstract void requestUserInfoForUser(String screenName, Yodo1RequestListener listener);

    public abstract void requestFriendsForUser(String screenName, int maxFriends, String sinceID,
            int requestAccountID, Yodo1RequestListener listener);

    public abstract void requestFriendsIdsForUser(String userId, int maxFriends, String sinceId,
            int friendsAccountID, Yodo1RequestListener listener);

    public abstract void requestMutualFriendsForUser(String screenName, int maxFriends,
            String sinceId, int requestAccountID, Yodo1RequestListener listener);

    public abstract void requestAllMutualFriendsForUser(String screenName,
            Yodo1RequestListener listener);

    public abstract void requestAllMutualFriendsIdsForUser(String screenName,
            Yodo1RequestListener listener);

    public abstract void requestFollowersForUser(String userId, int maxFollowers, String sinceId,
            int requestAccountID, Yodo1RequestListener listener);

    public abstract void requestFollowersIdsForUser(String userId, int maxFollowerIDs,
            String sinceId, int requestAccountID, Yodo1RequestListener listener);

    public abstract void requestMutualFriendsIdsForUser(String userId, int maxFollowerIDs,
            String sinceId, int requestAccountID, Yodo1RequestListener listener);

    public abstract void createFriendshipsWithUser(String userId, String sinceId,
            Yodo1RequestListener listener);

    /**
     * Signs out of the SNS. Adapters whose SDK keeps a session override it; the base keeps
     * nothing to sign out of.
     */
    public void logout() {
    }
}
