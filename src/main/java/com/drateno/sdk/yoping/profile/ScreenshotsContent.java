/*
 * Lists the first page of the game's screenshot topics. Cached topics from ContentCache show at
 * once, then the server's answer replaces them and is written back to the cache. A tap on a row
 * opens that topic's FullImagePage over this content. The add button requests a screenshot and
 * closes the community window. The list reloads on every resume after the first, so coming back
 * from a page opened over it picks up likes or deletions made there.
 */
package com.drateno.sdk.yoping.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.share.android.resource.ResourceHelper;
import com.drateno.kryptanium.Kryptanium;
import com.drateno.kryptanium.KryptaniumFeatureManager;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.sdk.yoping.Yodo1Community;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.data.struct.Topic;
import com.drateno.sdk.yoping.detail.RequestErrorToast;
import com.drateno.sdk.yoping.responseparse.ImageTopicPagination;
import com.drateno.ui.community.items.TopicListItem;
import com.drateno.util.Yodo1Logger;

import java.util.ArrayList;

/**
 * Content of the Screenshots tab: the first page of the game's screenshot topics, newest first,
 * with thumbnails. A screenshot opens its FullImagePage; the take-screenshot button asks for a
 * screenshot and closes the window.
 */
public class ScreenshotsContent extends BasePage {
    private ListView listView;
    /**
     * False until the first onResume, so onResume can tell the first showing apart from later
     * ones.
     */
    private boolean shown;

    public ScreenshotsContent() {
        super(false);
        // The id is looked up in the root view, so the layout inflated by createContentView must
        // contain it, or the listener setup below fails.
        listView = (ListView) getRootView().findViewById(ResourceHelper.getViewId(getCurrentActivity(), "drateno_yoping_image_list"));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because TopicsContent.showTopics fills the adapter only with
                // TopicListItem rows.
                Topic topic = ((TopicListItem) parent.getItemAtPosition(position)).getTopic();
                openPage(new FullImagePage(true, topic));
            }
        });
        // Take a screenshot: the request is kept and the window closes, so the game's next frame
        // (Kryptanium.update) captures the game's screen. Not offered with FEATURE_SCREENSHOT off.
        View addButton = getRootView().findViewById(ResourceHelper.getViewId(getCurrentActivity(), "drateno_yoping_image_button_add"));
        if (!KryptaniumFeatureManager.hasFeature(Kryptanium.FEATURE_SCREENSHOT)) {
            addButton.setVisibility(View.GONE);
        }
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Yodo1Community.getInstance().requestScreenshot();
                Yodo1Community.getInstance().closeWindow();
            }
        });
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_yoping_image_layout", container);
    }

    /**
     * Shows the screenshots kept from the last answer at once, then asks the server.
     */
    @Override
    protected void onInitData() {
        // The cast is unchecked; this file writes the SCREENSHOTS entry only with an ArrayList of
        // Topic. A null entry on the first visit leaves the list empty until the answer arrives.
        TopicsContent.showTopics(listView, (ArrayList<Topic>) ContentCache.get(ContentCache.SCREENSHOTS));
        final Activity activity = getCurrentActivity();
        // Offset 0 with PAGE_SIZE 20 asks for the first twenty screenshot topics; this class never
        // asks for a later page.
        CommunityApi.getInstance().getScreenshotTopics(CommunityConfigManage.getInstance().getGameId(), 0,
                TopicsContent.PAGE_SIZE, new Yodo1RequestListener() {

            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                // The answer can arrive after the page was destroyed; it is then dropped without
                // touching the cache, the list or a toast.
                if (isDestroyed()) {
                    return;
                }
                if (responseObject.isSuccess()) {
                    ArrayList<Topic> topics = ((ImageTopicPagination) responseObject.getParseObj()).getTopics();
                    ContentCache.put(ContentCache.SCREENSHOTS, topics);
                    TopicsContent.showTopics(listView, topics);
                } else {
                    Yodo1Logger.error("YpScreenshotsContent", "getScreenshotTopics failed, errorCode = " + responseObject.getErrorCode());
                    RequestErrorToast.show(activity, responseObject.getErrorCode());
                }
            }
        });
    }

    /**
     * Shown again (its tab selected again, or a page over it closed, which may have liked or
     * deleted a screenshot): loads again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (shown) {
            // Every resume after the first shows the cached list again and asks the server once
            // more.
            onInitData();
        }
        shown = true;
    }
}
