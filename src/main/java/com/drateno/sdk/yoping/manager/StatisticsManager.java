/*
 * Refreshes the count fields on the logged-in UserInfo from the server. refresh captures the
 * current user and requests that user's profile by game id, user id and token. On a successful
 * reply it copies the topic, reply, like and image counts onto the captured object. It then hands
 * that object to UserManager.setUser, which writes it to PrefsCache. Without a logged-in user,
 * refresh sends nothing.
 */
package com.drateno.sdk.yoping.manager;

import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.responseparse.UserProfileResult;
import com.drateno.util.Yodo1Logger;

/**
 * The logged-in user's statistics (topic, reply, like and image counts), refreshed after the user
 * posted or deleted something: the server's profile of the user gives the counts, which are stored
 * with the user.
 */
public class StatisticsManager {
    private static final String TAG = "YpStatisticsManager";

    private static StatisticsManager instance;

    public static StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    private StatisticsManager() {
    }

    public void refresh() {
        // The user is captured here so the reply can check by identity that no logout or new login
        // happened in between.
        final UserInfo user = UserManager.getInstance().getUser();
        if (user == null) {
            return;
        }
        CommunityApi.getInstance().getUserProfile(CommunityConfigManage.getInstance().getGameId(),
                user.getUserId(), user.getToken(), new Yodo1RequestListener() {

                    @Override
                    public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                        // The counts go to the user only while that user is still logged in.
                        if (!responseObject.isSuccess() || UserManager.getInstance().getUser() != user) {
                            Yodo1Logger.warn(TAG, "refresh failed, errorCode = " + responseObject.getErrorCode());
                            return;
                        }
                        UserInfo profile = ((UserProfileResult) responseObject.getParseObj()).getUser();
                        user.setTopicCount(profile.getTopicCount());
                        user.setReplyCount(profile.getReplyCount());
                        user.setLikeCount(profile.getLikeCount());
                        user.setImageCount(profile.getImageCount());
                        // setUser with the same non-null user saves the new counts but posts no
                        // listener task, because the login state does not flip.
                        UserManager.getInstance().setUser(user);
                    }
                });
    }

    public void release() {
        instance = null;
    }
}
