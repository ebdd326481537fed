package com.drateno.sdk.yoping.profile;

import android.view.View;
import android.view.ViewGroup;

/**
 * Content of the Topics tab.
 */
public class TopicsContent extends BasePage {

    public TopicsContent() {
        super(false);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_yoping_topic_layout", container);
    }

    @Override
    protected void onInitData() {

    }
}
