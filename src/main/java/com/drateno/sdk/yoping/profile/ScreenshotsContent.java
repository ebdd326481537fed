package com.drateno.sdk.yoping.profile;

import android.view.View;
import android.view.ViewGroup;

/**
 * Content of the Screenshots tab.
 */
public class ScreenshotsContent extends BasePage {

    public ScreenshotsContent() {
        super(false);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_yoping_image_layout", container);
    }

    @Override
    protected void onInitData() {

    }
}
