package com.drateno.sdk.yoping.profile;

import android.view.View;
import android.view.ViewGroup;

import com.drateno.sdk.yoping.data.struct.UserInfo;

/**
 * Another player's profile, opened from a screenshot's detail page (the creator's head).
 */
public class ProfilePage extends BasePage {
    private UserInfo userInfo;
    private FullImagePage fullImagePage;

    public ProfilePage(boolean isSubPage, UserInfo userInfo, FullImagePage fullImagePage) {
        super(isSubPage);
        this.userInfo = userInfo;
        this.fullImagePage = fullImagePage;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_community_user_profile_layout", container);
    }

    @Override
    protected void onInitData() {

    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        userInfo = null;
        fullImagePage = null;
    }
}
