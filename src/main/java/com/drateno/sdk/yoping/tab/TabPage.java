/*
 * Pairs a tab-bar indicator view with a content page that is built when first needed.
 * TabController sets the content and calls setSelected, refresh and clear.
 */
package com.drateno.sdk.yoping.tab;

import android.app.Activity;
import android.view.ViewGroup;

import com.drateno.sdk.yoping.profile.BasePage;

/**
 * One tab of the community window: its indicator (the button in the tab bar) and its content
 * page, which TabController builds the first time the tab is selected.
 */
public class TabPage {
    /**
     * Protected so that subclasses such as HotTabPage can look up resources.
     */
    protected Activity activity;
    private ViewGroup indicator;
    private BasePage content;

    public TabPage(Activity activity, ViewGroup indicator) {
        this.activity = activity;
        this.indicator = indicator;
    }

    public ViewGroup getIndicator() {
        return indicator;
    }

    public BasePage getContent() {
        return content;
    }

    public void setContent(BasePage content) {
        this.content = content;
    }

    public void setSelected(boolean selected) {
        // Only the indicator's selected state changes; showing or hiding the content is left to
        // TabController.
        indicator.setSelected(selected);
    }

    /**
     * Reloads the content's data, if the content was built.
     */
    public void refresh() {
        if (content != null) {
            content.refresh();
        }
    }

    /**
     * Closes the content (and the pages opened over it); the next selection builds it again.
     */
    public void clear() {
        if (content != null) {
            BasePage page = content;
            // The field is cleared before close, so anything reached during close sees no content,
            // and the next selection builds a fresh one.
            content = null;
            page.close();
        }
    }
}
