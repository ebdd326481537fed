package com.drateno.sdk.yoping.profile;

import android.view.View;
import android.view.ViewGroup;

/**
 * Asks the server to send a new password to the given email, opened from the login page.
 */
public class ForgetPasswordPage extends BasePage {

    public ForgetPasswordPage(boolean isSubPage) {
        super(isSubPage);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_community_user_forgot_password_layout", container);
    }

    @Override
    protected void onInitData() {

    }
}
