/*
 * Overrides TabPage.refresh, which reloads the existing content, so that the content is dropped
 * instead. If this tab is selected, TabController.refresh then reselects it and builds new
 * content.
 */
package com.drateno.sdk.yoping.tab;

import android.app.Activity;
import android.view.ViewGroup;

import com.drateno.sdk.yoping.callback.ProfileTabCallback;

/**
 * The Profile tab. Its content depends on the logged-in user, so a refresh (after a login
 * change) drops the content to have it built again for the current user, and tells the callback.
 */
public class ProfileTabPage extends TabPage {
    private ProfileTabCallback callback;

    public ProfileTabPage(Activity activity, ViewGroup indicator, ProfileTabCallback callback) {
        super(activity, indicator);
        this.callback = callback;
    }

    @Override
    public void refresh() {
        clear();
        // The callback is optional; null skips the notification.
        if (callback != null) {
            callback.onProfileChanged();
        }
    }
}
