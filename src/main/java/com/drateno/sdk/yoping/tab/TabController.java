/*
 * Keeps one shared instance that owns the tab list and the selected index. init must come before
 * addTab, because addTab places indicators in the tab bar given to init. Selecting a tab hides the
 * previous tab's content and shows the new one. Content a tab lacks is first built through the
 * TabListener and its root view added to the content area. refresh, clear and destroy act on all
 * tabs: they reload contents, drop them, or also forget the tabs.
 */
package com.drateno.sdk.yoping.tab;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.drateno.sdk.yoping.profile.BasePage;
import com.drateno.sdk.yoping.profile.MessageBoxPage;

import java.util.ArrayList;

/**
 * Keeps the tabs of the community window: their indicators in the tab bar and, in the content
 * area, the content of the selected tab. A tab's content is built by the TabListener the first
 * time the tab is selected after init or clear.
 */
public class TabController {

    public interface TabListener {
        /**
         * Returning null leaves the tab empty; the listener is asked again on the tab's next
         * selection.
         */
        BasePage buildContentForTab(int index);
    }

    private static TabController instance;

    private ViewGroup indicatorParent;
    private ViewGroup contentParent;
    private TabListener tabListener;
    private ArrayList<TabPage> tabs = new ArrayList<TabPage>();
    /**
     * -1 means no tab is selected; otherwise it is an index into tabs.
     */
    private int currentIndex = -1;

    public static TabController getInstance() {
        if (instance == null) {
            instance = new TabController();
        }
        return instance;
    }

    /**
     * Starts over with no tabs, using the given tab bar and content area.
     */
    public void init(Activity activity, ViewGroup indicatorParent, ViewGroup contentParent) {
        this.indicatorParent = indicatorParent;
        this.contentParent = contentParent;
        // Earlier tabs are forgotten here without their contents being closed.
        tabs.clear();
        currentIndex = -1;
    }

    public void setTabListener(TabListener listener) {
        tabListener = listener;
    }

    /**
     * The tab's index is the number of tabs added before it. Its indicator goes to the tab bar and
     * selects the tab when tapped.
     */
    public void addTab(TabPage tab) {
        // Fixed when the tab is added: the third tab added gets 2, and its indicator always
        // selects index 2.
        final int index = tabs.size();
        tabs.add(tab);
        indicatorParent.addView(tab.getIndicator());
        tab.getIndicator().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTab(index);
            }
        });
    }

    /**
     * Hides the current tab's content and shows the given tab's, building it first if needed.
     */
    public void selectTab(int index) {
        // An index outside the tabs throws before any state changes.
        TabPage tab = tabs.get(index);

        // Selecting the tab that is already selected skips the hide, so its content is just shown
        // again.
        if (currentIndex >= 0 && currentIndex != index) {
            TabPage current = tabs.get(currentIndex);
            current.setSelected(false);
            if (current.getContent() != null) {
                current.getContent().hide();
            }
        }
        currentIndex = index;
        tab.setSelected(true);

        BasePage content = tab.getContent();
        if (content == null && tabListener != null) {
            content = tabListener.buildContentForTab(index);
            tab.setContent(content);
            if (content != null) {
                // The root view joins the content area only when the content is built, so a
                // reselection does not add it twice.
                contentParent.addView(content.getRootView());
            }
        }
        if (content != null) {
            // show runs on every selection, including a reselect of the current tab.
            content.show();
        }
    }

    public TabPage getCurrentTab() {
        if (currentIndex < 0) {
            return null;
        }
        return tabs.get(currentIndex);
    }

    /**
     * Opens the window on the game informs: the Home tab is selected and the page listing the
     * informs is opened over its content.
     */
    public void openInform(Activity activity) {
        selectTab(0);
        // Relies on selectTab having built tab 0's content.
        getCurrentTab().getContent().openPage(new MessageBoxPage());
    }

    /**
     * Refreshes every tab (a tab may drop its content); the selected tab, if any, is then shown
     * again, its content built anew if it was dropped.
     */
    public void refresh() {
        for (TabPage tab : tabs) {
            // Tabs refresh first, so any tab that dropped its content, such as the Profile tab,
            // gets a new one from the reselect below.
            tab.refresh();
        }
        if (currentIndex >= 0) {
            selectTab(currentIndex);
        }
    }

    /**
     * Closes every tab's content and leaves no tab selected; the tabs stay and build their
     * contents again when selected.
     */
    public void clear() {
        for (TabPage tab : tabs) {
            tab.setSelected(false);
            tab.clear();
        }
        // Tabs and their indicators stay in place; only the contents and the selection are
        // dropped.
        currentIndex = -1;
    }

    /**
     * Closes the contents and forgets the tabs and views.
     */
    public void destroy() {
        clear();
        tabs.clear();
        currentIndex = -1;
        tabListener = null;
        indicatorParent = null;
        contentParent = null;
    }
}
