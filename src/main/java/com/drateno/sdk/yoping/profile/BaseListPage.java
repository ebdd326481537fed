/*
 * Adds paging to BasePage with a counter of loaded pages, a hasMore flag, and a loading flag that
 * keeps a single request in flight. refresh resets these and calls loadData, and the subclass
 * answers through onPageLoaded, which advances the counter and decides hasMore. The scroll
 * listener calls loadData again when the last row comes into view while more remains. updateFooter
 * keeps the subclass's footer in step with hasMore.
 */
package com.drateno.sdk.yoping.profile;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.drateno.sdk.yoping.responseparse.PageNavigator;

import java.util.List;

/**
 * A page showing a list loaded page by page. The subclass sends the request in loadData, renders
 * the reply and then reports it with onPageLoaded; scrolling to the end of the list bound with
 * bindListView loads the next page while the pages so far hold fewer items than the reply's total.
 * A footer (addFooter/removeFooter, done by the subclass on its list) is shown while more pages can
 * follow.
 */
public abstract class BaseListPage extends BasePage {
    private int currentPage;
    private boolean hasMore;
    private boolean loading;
    /**
     * Tracks whether the footer is attached, so addFooter and removeFooter are called only when
     * hasMore changes; a call that returned false is tried again on the next update.
     */
    private boolean footerShown;
    private View footerView;
    private ProgressBar loadingView;

    public BaseListPage(boolean isSubPage) {
        super(isSubPage);
    }

    /**
     * Sends the request for the next page (getCurrentPage pages are loaded already).
     */
    protected abstract void loadData();

    protected abstract boolean addFooter();

    protected abstract boolean removeFooter();

    /**
     * Number of pages loaded since the last refresh; 0 means the next reply is the first page.
     */
    protected int getCurrentPage() {
        return currentPage;
    }

    protected boolean isFirstPage(int page) {
        return page == 0;
    }

    /**
     * Called by the subclass once a reply was handled. A successful reply counts as one more page;
     * more pages follow only while the pages so far (pageSize items each before this one) hold fewer
     * items than the reply's total.
     */
    protected void onPageLoaded(PageNavigator pagination, boolean failed, int pageSize) {
        // Cleared even on failure, so the next scroll to the end can send the request again; a
        // failure keeps currentPage and hasMore as they were.
        loading = false;
        if (!failed) {
            currentPage++;
            int count = 0;
            int total = 0;
            if (pagination != null) {
                List<?> items = pagination.getItems();
                count = items == null ? 0 : items.size();
                total = pagination.getListCount();
            }
            // Example: with pageSize 20 and total 45, the first page of 20 items gives 0+20<45,
            // true, and the third page of 5 items gives 40+5<45, false. A null pagination gives
            // 0<0, so paging stops.
            hasMore = (currentPage - 1) * pageSize + count < total;
        }
        updateFooter();
    }

    protected void bindListView(ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is at least partly visible. totalItemCount > 0 keeps an
                // empty list from firing it, and the loading flag stops repeats while onScroll
                // keeps being called.
                if (hasMore && !loading && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loading = true;
                    loadData();
                }
            }
        });
    }

    protected View getFooterView() {
        if (footerView == null) {
            // Created on first use and then reused, so addFooter and removeFooter deal with the
            // same view.
            footerView = new ProgressBar(getCurrentActivity());
        }
        return footerView;
    }

    protected void showLoading() {
        if (loadingView == null) {
            loadingView = new ProgressBar(getCurrentActivity());
            // Added once to the content area, centred over the content view.
            getContentContainer().addView(loadingView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts over from the first page.
     */
    @Override
    public void refresh() {
        if (isDestroyed()) {
            return;
        }
        // Unlike BasePage.refresh, this never calls onInitData again; loadData does the reloading,
        // and loading is set first so a scroll during that first request cannot start a second
        // one.
        onReset();
        loading = true;
        loadData();
    }

    @Override
    protected void onReset() {
        super.onReset();
        currentPage = 0;
        hasMore = false;
        loading = false;
        updateFooter();
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        footerView = null;
        loadingView = null;
    }

    private void updateFooter() {
        if (hasMore && !footerShown) {
            footerShown = addFooter();
        } else if (!hasMore && footerShown) {
            footerShown = !removeFooter();
        }
    }
}
