/*
 * Shows a pull-to-refresh list of games from the game store API, on top of BaseListPage. Setup
 * runs findViews, bindListeners and then setupList. setupList first draws any PageNavigator kept
 * by GameStoreCache, then shows the loading state and sends the request. Each response becomes
 * GameStoreListItem rows that either replace the adapter (first page) or are appended to the
 * shared items list, and only first-page results are saved back to the cache. isLoading is set
 * when a request starts and cleared when it ends, so a pull gesture during a request just closes
 * the refresh indicator.
 */
package com.drateno.sdk.yoping.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.share.android.resource.ResourceHelper;
import com.share.android.widget.PullRefreshView;
import com.drateno.util.Yodo1Logger;
import com.drateno.common.list.ListItem;
import com.drateno.common.list.ListItemAdapter;
import com.drateno.sdk.UIUtils;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.sdk.yoping.Yodo1Community;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.manager.GameStoreCache;
import com.drateno.sdk.yoping.data.struct.GameInfo;
import com.drateno.sdk.yoping.detail.RequestErrorToast;
import com.drateno.sdk.yoping.responseparse.PageNavigator;
import com.drateno.ui.community.items.CommunityListItem;
import com.drateno.ui.community.items.GameStoreListItem;
import com.drateno.widget.TouchEffectListener;

import java.util.ArrayList;

public class GameStorePage
        extends BaseListPage {

    /**
     * refreshView is looked up in getRootView here, so the layout from createContentView must
     * already be in the root when this constructor body runs. If the id is not found, refreshView
     * stays null and no pull listener is attached.
     */
    public GameStorePage() {
        super(false);
        setupPullRefresh(getRootView());
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_yoping_game_store_layout", container);
    }

    @Override
    protected void onInitData() {
        findViews();
        bindListeners();
        setupList();
    }

    @Override
    public void onDisplayChanged(boolean isDisplay) {
        super.onDisplayChanged(isDisplay);

        if (!isDisplay) {
            UIUtils.hideKeyboard(inputView);
        }
    }

    private void findViews() {
        Activity mActivity = BasePage.getCurrentActivity();

        closeButton = (ImageView) getRootView().findViewById(ResourceHelper.getViewId(mActivity,
                "drateno_community_hot_game_close"));

        listView = (ListView) getRootView().findViewById(ResourceHelper.getViewId(mActivity, "drateno_community_topic_listview"));
    }

    private void bindListeners() {

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });
        closeButton.setOnTouchListener(new TouchEffectListener());
    }

    /**
     * The list is bound to the base page first. Any cached rows are then drawn as page 0, and only
     * after that is the network request started. The first-page response later replaces those
     * cached rows with a new adapter.
     */
    private void setupList() {
        bindListView(listView);
        loadCachedPagination();
        showLoading();
        loadData();
    }

    /**
     * A null result leaves the list empty until the network request completes.
     */
    private void loadCachedPagination() {
        PageNavigator cached = GameStoreCache.load(BasePage.getCurrentActivity());
        if (cached != null) {
            showPagination(cached);
        }
    }

    /**
     * Clears the view and list references after the base teardown. The request callback checks
     * isDestroyed first, so it does not reach these cleared fields.
     */
    @Override
    protected void onDestroyView() {
        super.onDestroyView();

        closeButton = null;
        listView = null;
        refreshView = null;
        inputView = null;
        items = null;
    }

    @Override
    protected void loadData() {
        requestStoreData();
    }

    private void requestStoreData() {
        final Activity mActivity = BasePage.getCurrentActivity();
        // The page index is captured before the request, so the callback renders and caches
        // against the page that was asked for, even if getCurrentPage changes while the request is
        // in flight.
        final int loadedPages = getCurrentPage();

        isLoading = true;

        CommunityApi.getInstance().requestGameStore(CommunityConfigManage.getInstance().getGameId(),  Yodo1Community.channelId,new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                        // The response may arrive after the page is torn down, and returning here
                        // keeps the nulled views untouched. UI work is then posted with
                        // runOnUiThread because Android views may only be changed on the main
                        // thread.
                        if (isDestroyed()) {
                            return;
                        }

                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                hideLoading();
                                refreshView.onRefreshComplete();
                                isLoading = false;

                                PageNavigator store = null;

                                if (responseObject.isSuccess()) {
                                    store = (PageNavigator) responseObject.getParseObj();

                                    if (store != null) {
                                        // Only the first page is cached, so a later launch shows
                                        // one page of games from GameStoreCache before the fresh
                                        // request completes.
                                        if (isFirstPage(loadedPages)) {
                                            GameStoreCache.save(mActivity, store);
                                        }
                                        ArrayList<GameInfo> games = store.getItems();
                                        ArrayList<ListItem> addItems = toListItems(games);
                                        renderItems(addItems, loadedPages);
                                    }
                                } else {
                                    Yodo1Logger.error("YpMoreGamesListPage", "postRequestStoreData failed, errorCode = " + responseObject.getErrorCode());
                                    RequestErrorToast.show(mActivity, responseObject.getErrorCode());
                                }

                                // Called for both outcomes. store is null when the request failed
                                // or the parsed object was null, and the failure flag is true only
                                // for an unsuccessful response.
                                onPageLoaded(store, !responseObject.isSuccess(), 15);
                            }
                        });
                    }
                });
            }

    private void setupPullRefresh(View view) {
        refreshView = (PullRefreshView) view.findViewById(ResourceHelper.getViewId(BasePage.getCurrentActivity(), "drateno_community_pull_refresh_viewgroup"));
        if (refreshView != null) {
            refreshView.setOnRefreshListener(new PullRefreshView.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // A pull during a running request is not queued. The indicator closes at once,
                    // and the list will show the running request's result.
                    if (isLoading == false) {
                        refresh();
                    } else {
                        refreshView.onRefreshComplete();
                    }
                }
            });
        }
    }

    /**
     * Each row gets its index within this batch, not within the whole list. For example, three
     * games give rows with indexes 0, 1 and 2, whichever page they came from. A null list yields
     * an empty result.
     */
    private ArrayList<ListItem> toListItems(
            ArrayList<GameInfo> games) {
        int length = games == null ? 0 : games.size();
        ArrayList<ListItem> addItems = new ArrayList<ListItem>();
        CommunityListItem item;
        for (int i = 0; i < length; i++) {
            item = new GameStoreListItem(games.get(i), i);
            addItems.add(item);
        }
        return addItems;
    }

    /**
     * Renders a cached navigator as offset 0, so it takes the replace branch of renderItems and
     * installs a fresh adapter.
     */
    private void showPagination(PageNavigator store) {
        ArrayList<GameInfo> games = store.getItems();
        ArrayList<ListItem> addItems = toListItems(games);
        renderItems(addItems, 0);
    }

    /**
     * For the first page, addItems becomes the backing list of a new adapter, and later pages
     * append into that same list object. For other pages, each item is attached to the existing
     * adapter, added to items, and then the adapter is told to redraw. So a later page depends on
     * an earlier first-page call having set items and the adapter.
     */
    private void renderItems(ArrayList<ListItem> addItems, int offset) {

        isLoading = false;


        if (isFirstPage(offset)) {
            items = addItems;

            ListItemAdapter adapter = new ListItemAdapter(BasePage.getCurrentActivity(), listView, items);
            listView.setAdapter(adapter);
        } else {
            ListItemAdapter adapter = ListItemAdapter
                    .fromListView(listView);

            int length = addItems == null ? 0 : addItems.size();

            for (int i = 0; i < length; i++) {

                    ListItem item = addItems.get(i);
                    item.setAdapter(adapter);
                    items.add(item);

            }

            adapter.notifyItemsChanged();
        }
    }

    @Override
    protected boolean addFooter() {
        // Both footer hooks change the ListView's footer using the view from getFooterView and
        // then return true.
        listView.addFooterView(getFooterView());
        return true;
    }

    @Override
    protected boolean removeFooter() {
        listView.removeFooterView(getFooterView());
        return true;
    }

    private ArrayList<ListItem> items;
    private EditText inputView;
    private ListView listView;
    private PullRefreshView refreshView;
    private ImageView closeButton;
    private boolean isLoading;

}
