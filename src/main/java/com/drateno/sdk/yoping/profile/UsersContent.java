package com.drateno.sdk.yoping.profile;

import android.view.View;
import android.view.ViewGroup;

/**
 * Content of the Users tab.
 */
public class UsersContent extends BasePage {

    public UsersContent() {
        super(false);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_community_users_layout", container);
    }

    @Override
    protected void onInitData() {

    }
}
