/*
 * Holds title-bar settings as public mutable fields with no logic of its own; a new instance has a
 * null title and zero ids, so its right button starts hidden.
 */
package com.drateno.sdk.yoping.profile;

import android.view.View;

/**
 * What a page's title bar shows: the title text and the optional right button. A page edits the
 * object returned by BasePage.getTitleBarInfo (setRightButton fills the right button fields) and
 * then applies it with BasePage.setTitleBar.
 */
public class TitleBarInfo {
    public String title;

    /**
     * Drawable ids of the right button's icon and background; 0 means the right button is hidden.
     */
    public int rightIconId;
    public int rightBackgroundId;
    public View.OnClickListener rightClickListener;

    /**
     * The word shown on the right button (its icon is a plain placeholder); null shows none.
     */
    public String rightText;
}
