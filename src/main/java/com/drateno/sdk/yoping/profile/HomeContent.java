package com.drateno.sdk.yoping.profile;

import android.view.View;
import android.view.ViewGroup;

/**
 * Content of the Home tab.
 */
public class HomeContent extends BasePage {

    public HomeContent() {
        super(false);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_yoping_hot_layout", container);
    }

    @Override
    protected void onInitData() {

    }
}
