package com.drateno.sdk.yoping.profile;

import android.view.View;
import android.view.ViewGroup;

import com.drateno.sdk.yoping.data.struct.Topic;

/**
 * A screenshot topic shown full screen: its images, the ScreenshotDetailsHeader and the replies.
 */
public class FullImagePage extends BasePage {
    private Topic topic;

    public FullImagePage(boolean isSubPage, Topic topic) {
        super(isSubPage);
        this.topic = topic;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_community_fullscreen_layout", container);
    }

    @Override
    protected void onInitData() {

    }

    /**
     * Called before another page is pushed over this one from the detail header.
     */
    public void prepareNavigation() {

    }

    /**
     * An action needs a logged-in user: opens the login page over this one.
     */
    public void requireLogin() {
        openPage(new LoginPage(true));
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        topic = null;
    }
}
