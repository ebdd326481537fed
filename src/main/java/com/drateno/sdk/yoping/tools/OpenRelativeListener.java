/*
 * Binds a RelativeLayout to the content and message managers so that one child view is shown or
 * hidden from either kind of event. Each callback looks that child up by resource name, then the
 * content callback takes visibility from the status it receives, while the message callback takes
 * it from the change flag held by NotificationManage. Both callbacks return false.
 */
package com.drateno.sdk.yoping.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.share.android.resource.ResourceHelper;
import com.drateno.sdk.yoping.ContentStatus;
import com.drateno.sdk.yoping.NotificationManage;
import com.drateno.sdk.yoping.manager.ContentManager;
import com.drateno.sdk.yoping.manager.MessageManager;
import com.drateno.sdk.yoping.manager.MessageManager.MessageListener;
import com.drateno.sdk.yoping.responseparse.ResponsePagination;

/**
 * Layout that shows or hides its new-message mark whenever content status or messages change.
 */
public class OpenRelativeListener extends RelativeLayout implements MessageListener, ContentManager.StatusListener {
    /**
     * Registers with both managers on construction. Both callbacks then toggle the same mark.
     */
    public OpenRelativeListener(Context context, AttributeSet attrs) {
        super(context, attrs);
        ContentManager.getInstance().addListener(this);
        MessageManager.getInstance().addListener(this);
    }

    @Override
    public boolean onStatusChanged(ContentStatus status) {
        // The view is looked up by name on every call, so if no child matches, the lookup yields
        // null and the mark is left as it was.
        View newMessageMark = findViewById(ResourceHelper.getViewId(getContext(), "drateno_community_topic_new_msg_close"));
        if (null != newMessageMark) {
            // VISIBLE and GONE are used rather than INVISIBLE, so a hidden mark takes no space in
            // the layout.
            if (status.hasNewMessage()) {
                newMessageMark.setVisibility(VISIBLE);
            } else {
                newMessageMark.setVisibility(GONE);
            }
        }
        return false;
    }

    @Override
    public boolean onMessagesStateChanged(ResponsePagination pagination) {
        View newMessageMark = findViewById(ResourceHelper.getViewId(getContext(), "drateno_community_topic_new_msg_close"));
        if (null != newMessageMark) {
            // Visibility here follows the shared change flag in NotificationManage, not the
            // pagination passed to this callback.
            if (NotificationManage.getInstance().getHasChange()) {
                newMessageMark.setVisibility(VISIBLE);
            } else {
                newMessageMark.setVisibility(GONE);
            }
        }
        return false;
    }
}
