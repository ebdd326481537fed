/*
 * Shows or hides the new-message mark in the Home tab's indicator, once on construction and again
 * each time MessageManager reports a change in message state.
 */
package com.drateno.sdk.yoping.tab;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.share.android.resource.ResourceHelper;
import com.drateno.sdk.yoping.NotificationManage;
import com.drateno.sdk.yoping.manager.MessageManager;
import com.drateno.sdk.yoping.responseparse.ResponsePagination;

/**
 * The Home tab. Its indicator shows the new-message mark while the polled game informs hold
 * something new.
 */
public class HotTabPage extends TabPage implements MessageManager.MessageListener {

    public HotTabPage(Activity activity, ViewGroup indicator) {
        super(activity, indicator);
        // Set before registering, so the mark matches the current state even if no change is ever
        // reported.
        updateNewMessageMark();
        MessageManager.getInstance().addListener(this);
    }

    @Override
    public boolean onMessagesStateChanged(ResponsePagination pagination) {
        // The pagination argument is not used; visibility follows NotificationManage.getHasChange
        // alone.
        updateNewMessageMark();
        return false;
    }

    private void updateNewMessageMark() {
        View mark = getIndicator().findViewById(ResourceHelper.getViewId(activity, "drateno_yoping_tabindicator_new_msg"));
        // An indicator layout without the mark view is left alone.
        if (mark != null) {
            mark.setVisibility(NotificationManage.getInstance().getHasChange() ? View.VISIBLE : View.GONE);
        }
    }
}
