/*
 * Shows another player's profile in two steps. onInitData first fills nickname, counts and avatar
 * from the UserInfo passed in. It then sends two requests that are not ordered against each other:
 * the server's profile, sent with the current user's token, and the player's first PAGE_SIZE
 * topics. Each answer is ignored once the page is destroyed. A profile answer redraws through the
 * same showUser, and the topics go to TopicsContent.showTopics.
 */
package com.drateno.sdk.yoping.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.share.android.resource.ResourceHelper;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.detail.RequestErrorToast;
import com.drateno.sdk.yoping.manager.ImageConfigManager;
import com.drateno.sdk.yoping.manager.UserManager;
import com.drateno.sdk.yoping.responseparse.UserProfileResult;
import com.drateno.sdk.yoping.responseparse.UserTopicPagination;
import com.drateno.sdk.yoping.tools.ImageLoader;
import com.drateno.util.Yodo1Logger;

/**
 * Another player's profile, opened from a screenshot's detail page (the creator's head) or from
 * the Users tab: nickname, avatar and counts, then the player's topics.
 */
public class ProfilePage extends BasePage {
    /**
     * Must be non-null with a user id when onInitData runs; it is cleared in onDestroyView.
     */
    private UserInfo userInfo;
    private FullImagePage fullImagePage;

    public ProfilePage(boolean isSubPage, UserInfo userInfo, FullImagePage fullImagePage) {
        super(isSubPage);
        this.userInfo = userInfo;
        this.fullImagePage = fullImagePage;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_community_user_profile_userinfo_layout", container);
    }

    /**
     * Shows the player as given at once; the server's profile and the player's topics follow.
     */
    @Override
    protected void onInitData() {
        final Activity activity = getCurrentActivity();
        // The given user fills the views at once; the server's copy overwrites them when it
        // arrives.
        showUser(userInfo);
        int gameId = CommunityConfigManage.getInstance().getGameId();
        CommunityApi.getInstance().getUserProfile(gameId, userInfo.getUserId(), UserManager.getInstance().getToken(),
                new Yodo1RequestListener() {

            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                // Checked before touching views or the fields that onDestroyView cleared.
                if (isDestroyed()) {
                    return;
                }
                if (responseObject.isSuccess()) {
                    // The server's user redraws every view through showUser, but the avatar
                    // changes only when this user has a URL.
                    showUser(((UserProfileResult) responseObject.getParseObj()).getUser());
                } else {
                    Yodo1Logger.error("YpProfilePage", "getUserProfile failed, errorCode = " + responseObject.getErrorCode());
                    RequestErrorToast.show(activity, responseObject.getErrorCode());
                }
            }
        });
        // Either answer can arrive first; each one updates only its own views.
        CommunityApi.getInstance().getUserTopics(gameId, userInfo.getUserId(), 0, TopicsContent.PAGE_SIZE,
                new Yodo1RequestListener() {

            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                if (isDestroyed()) {
                    return;
                }
                if (responseObject.isSuccess()) {
                    // The list is looked up when the answer arrives rather than kept in a field.
                    ListView listView = (ListView) getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_topic_listview"));
                    // Offset 0 and PAGE_SIZE, as in the other lists, so only the first page of
                    // topics shows.
                    TopicsContent.showTopics(listView, ((UserTopicPagination) responseObject.getParseObj()).getTopics());
                } else {
                    Yodo1Logger.error("YpProfilePage", "getUserTopics failed, errorCode = " + responseObject.getErrorCode());
                    RequestErrorToast.show(activity, responseObject.getErrorCode());
                }
            }
        });
    }

    /**
     * Looks each view up by id on every call, so it serves both the given user and the server's
     * user.
     */
    private void showUser(UserInfo user) {
        Activity activity = getCurrentActivity();
        ((TextView) getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_profile_name_text")))
                .setText(user.getNickname());
        ((TextView) getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_profile_counts")))
                .setText(String.format(activity.getString(ResourceHelper.getStringId(activity, "drateno_community_profile_counts")),
                        user.getTopicCount(), user.getReplyCount(), user.getLikeCount(), user.getImageCount()));
        // With no avatar URL the view keeps what it had, so an avatar loaded on the first call
        // stays if the server's user has none.
        if (user.getAvatarUrl() != null && user.getAvatarUrl().length() > 0) {
            ImageView avatarView = (ImageView) getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_profile_avatar"));
            ImageConfigManager.getImageLoader().loadImage(ImageLoader.buildUrl(user.getAvatarUrl()), avatarView);
        }
    }

    @Override
    protected void onDestroyView() {
        // Both references are dropped with the view; the callbacks above check isDestroyed before
        // use.
        super.onDestroyView();
        userInfo = null;
        fullImagePage = null;
    }
}
