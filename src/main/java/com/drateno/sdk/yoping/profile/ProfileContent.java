package com.drateno.sdk.yoping.profile;

import android.view.View;
import android.view.ViewGroup;

import com.drateno.sdk.yoping.data.struct.UserInfo;

/**
 * Content of the Profile tab: the given user's profile (null when nobody is logged in).
 */
public class ProfileContent extends BasePage {
    private UserInfo userInfo;

    public ProfileContent(boolean isSubPage, UserInfo userInfo) {
        super(isSubPage);
        this.userInfo = userInfo;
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
    }
}
