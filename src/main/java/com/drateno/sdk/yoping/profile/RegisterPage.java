package com.drateno.sdk.yoping.profile;

import android.view.View;
import android.view.ViewGroup;

import com.drateno.sdk.yoping.manager.ResultCallback;

/**
 * Email registration, opened from the login page. A successful registration is reported to the
 * callback (notifyResult) before the page closes.
 */
public class RegisterPage extends BasePage {

    public RegisterPage(boolean isSubPage, ResultCallback callback) {
        super(isSubPage);
        setResultCallback(callback);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_community_user_register_layout", container);
    }

    @Override
    protected void onInitData() {

    }
}
