/*
 * Profile tab content, built around the UserInfo given at construction. A non-null user means each
 * resume shows UserManager's current user and clears the activity flags. A null user means each
 * resume opens LoginPage while UserManager has no user. The three edit buttons share
 * bindEditButton, which opens EditUserProfilePage with a state number; logout only clears
 * UserManager's user.
 */
package com.drateno.sdk.yoping.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.sdk.yoping.UserActivityManage;
import com.drateno.sdk.yoping.UserStatusManager;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.manager.ContentManager;
import com.drateno.sdk.yoping.manager.ImageConfigManager;
import com.drateno.sdk.yoping.manager.MessageManager;
import com.drateno.sdk.yoping.manager.UserManager;
import com.drateno.sdk.yoping.tools.ImageLoader;
import com.drateno.widget.TouchEffectListener;
import com.share.android.resource.ResourceHelper;

/**
 * Content of the Profile tab for the given user (null when nobody is logged in). Logged out, it
 * opens the login page over itself. Logged in, it shows the stored user's nickname, avatar and
 * counts, opens EditUserProfilePage for the nickname, password and email, and logs out. On a login
 * or logout Yodo1Community refreshes the tabs, which builds this content again for the new user.
 */
public class ProfileContent extends BasePage {
    /**
     * Decides only which onResume branch runs; the nickname, avatar and counts shown come from
     * UserManager.
     */
    private UserInfo userInfo;
    private ImageView avatarView;
    private TextView nicknameText;
    private TextView countsText;

    public ProfileContent(boolean isSubPage, UserInfo userInfo) {
        super(isSubPage);
        this.userInfo = userInfo;

        // The tab's own content: closing it would leave the tab empty.
        if (getBackView() != null) {
            getBackView().setVisibility(View.INVISIBLE);
        }

        Activity activity = getCurrentActivity();
        avatarView = (ImageView) getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_profile_avatar"));
        nicknameText = (TextView) getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_profile_name_text"));
        countsText = (TextView) getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_profile_counts"));
        // States 0, 1 and 2 open EditUserProfilePage for the password, nickname and email buttons
        // in turn.
        bindEditButton(activity, "drateno_community_profile_set_password", 0);
        bindEditButton(activity, "drateno_community_profile_set_nickname", 1);
        bindEditButton(activity, "drateno_community_profile_set_email", 2);

        View logoutButton = getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_profile_logout"));
        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing on this page changes in the click itself; the shown user stays until the
                // content is built again.
                UserManager.getInstance().setUser(null);
            }
        });
        logoutButton.setOnTouchListener(new TouchEffectListener());
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_community_user_profile_layout", container);
    }

    /**
     * Nothing loads here; showing is done in onResume so that it repeats every time the page is
     * back on top.
     */
    @Override
    protected void onInitData() {

    }

    /**
     * Shows the stored user each time the page is back on top (an edit may have changed it), or
     * opens the login page when nobody is logged in. A login from that page keeps this content
     * until the tabs are refreshed for the new user.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (userInfo != null) {
            // showUser reads UserManager, not userInfo, so changes saved on an edit page appear
            // here on return.
            showUser();
            // The player has seen the new activity: the marks go until a sync finds more.
            UserStatusManager status = UserActivityManage.getInstance().getStatusManager();
            status.setTopicChanged(false);
            status.setReplyChanged(false);
            status.setLikeChanged(false);
            // The status object is passed after all three flags are cleared.
            ContentManager.getInstance().notifyUserStatus(status);
            MessageManager.getInstance().notifyListeners(null);
        } else if (UserManager.getInstance().getUser() == null) {
            // Reached only while UserManager has no user. With a null userInfo but a stored user,
            // onResume does nothing and the content waits to be built again.
            openPage(new LoginPage());
        }
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        userInfo = null;
    }

    /**
     * state is captured as final, so every click opens a new EditUserProfilePage for that button's
     * state.
     */
    private void bindEditButton(Activity activity, String viewName, final int state) {
        View button = getRootView().findViewById(ResourceHelper.getViewId(activity, viewName));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPage(new EditUserProfilePage(state));
            }
        });
        button.setOnTouchListener(new TouchEffectListener());
    }

    private void showUser() {
        Activity activity = getCurrentActivity();
        // The stored user, read fresh on each call rather than kept in a field.
        UserInfo user = UserManager.getInstance().getUser();
        nicknameText.setText(user.getNickname());
        // The four counts fill the format in order: topics, replies, likes, images.
        countsText.setText(String.format(activity.getString(ResourceHelper.getStringId(activity,
                "drateno_community_profile_counts")), user.getTopicCount(), user.getReplyCount(),
                user.getLikeCount(), user.getImageCount()));
        // A null or empty avatar URL leaves the avatar view showing what it already had.
        if (user.getAvatarUrl() != null && user.getAvatarUrl().length() > 0) {
            ImageConfigManager.getImageLoader().loadImage(ImageLoader.buildUrl(user.getAvatarUrl()), avatarView);
        }
    }
}
