/*
 * Lists the first page of the game's topics: cached topics show immediately, then the server's
 * answer replaces them and refreshes the cache. showTopics and PAGE_SIZE are package-visible, so
 * ScreenshotsContent shares the row building and page size, and UsersContent the page size. The
 * list reloads on every resume after the first.
 */
package com.drateno.sdk.yoping.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.share.android.resource.ResourceHelper;
import com.drateno.common.list.ListItem;
import com.drateno.common.list.ListItemAdapter;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.data.struct.Topic;
import com.drateno.sdk.yoping.detail.RequestErrorToast;
import com.drateno.sdk.yoping.responseparse.TopicListResult;
import com.drateno.ui.community.items.TopicListItem;
import com.drateno.util.Yodo1Logger;

import java.util.ArrayList;

/**
 * Content of the Topics tab: the first page of the game's topics, newest first.
 */
public class TopicsContent extends BasePage {
    /**
     * Rows asked for per request by all three list tabs; changing it changes all of them.
     */
    static final int PAGE_SIZE = 20;

    private ListView listView;
    private boolean shown;

    public TopicsContent() {
        super(false);
        listView = (ListView) getRootView().findViewById(ResourceHelper.getViewId(getCurrentActivity(), "drateno_community_topic_listview"));
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_yoping_topic_layout", container);
    }

    /**
     * Shows the topics kept from the last answer at once, then asks the server.
     */
    @Override
    protected void onInitData() {
        // A null cache entry, as before the first answer, leaves the list untouched.
        showTopics(listView, (ArrayList<Topic>) ContentCache.get(ContentCache.TOPICS));
        final Activity activity = getCurrentActivity();
        CommunityApi.getInstance().getTopics(CommunityConfigManage.getInstance().getGameId(), 0, PAGE_SIZE, new Yodo1RequestListener() {

            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                // Skips answers that return after the page is gone, so no stale cache write or
                // toast follows.
                if (isDestroyed()) {
                    return;
                }
                if (responseObject.isSuccess()) {
                    ArrayList<Topic> topics = ((TopicListResult) responseObject.getParseObj()).getTopics();
                    // Cached before display, so the next time this content is built it starts with
                    // this list.
                    ContentCache.put(ContentCache.TOPICS, topics);
                    showTopics(listView, topics);
                } else {
                    Yodo1Logger.error("YpTopicsContent", "getTopics failed, errorCode = " + responseObject.getErrorCode());
                    RequestErrorToast.show(activity, responseObject.getErrorCode());
                }
            }
        });
    }

    /**
     * Shown again (its tab selected again, or a page over it closed): loads again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (shown) {
            // The first resume only sets shown; later ones fetch again.
            onInitData();
        }
        shown = true;
    }

    /**
     * A new adapter over one TopicListItem per topic; null leaves the list as it is.
     */
    static void showTopics(ListView listView, ArrayList<Topic> topics) {
        if (topics == null) {
            return;
        }
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        // Each row gets its topic and its index in the list; the third topic, for example, is
        // built with 2.
        for (int i = 0; i < topics.size(); i++) {
            items.add(new TopicListItem(topics.get(i), i));
        }
        // A new adapter replaces the old one on every call, so all rows are rebuilt rather than
        // updated. getCurrentActivity is called from this static method, so it is static in
        // BasePage.
        listView.setAdapter(new ListItemAdapter(getCurrentActivity(), listView, items));
    }
}
