/*
 * Opens a BasePage inside a new Dialog with a full-screen style. The dialog is created on the
 * context held by YoSDKManage, which must be an Activity for both casts to succeed.
 */
package com.drateno.sdk.yoping.profile;

import android.app.Activity;
import android.app.Dialog;

import com.share.android.resource.ResourceHelper;
import com.drateno.sdk.YoSDKManage;

public class PageDialogHelper {
    /**
     * 全屏显示
     */
    public static void showFullScreen(BasePage page) {
        Dialog dialog = new Dialog((Activity)YoSDKManage.getInstance().getContext(),
                ResourceHelper.getStyleId((Activity)YoSDKManage.getInstance().getContext(),
                        "drateno_community_dialog_fullscreen_style"));
        attachToDialog(dialog, page, false);
    }


    /**
     * 关联dialog
     */
    private static void attachToDialog(Dialog dialog, BasePage page, boolean isFileBrowserPage) {
        // The dialog is attached to the page before show() is called. The file-browser flag is
        // always false when called from showFullScreen.
        page.attachDialog(dialog, isFileBrowserPage);
        page.show();
    }

}
