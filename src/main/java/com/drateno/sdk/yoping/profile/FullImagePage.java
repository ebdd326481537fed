/*
 * Shows one screenshot topic full screen: the first image large, a ScreenshotDetailsHeader at the
 * top of a ListView, and the first PAGE_SIZE replies from CommunityApi.getTopicReplies below it.
 * The page hands itself to the header in three of its arguments. prepareNavigation, requireLogin
 * and onImageDeleted are the page's public entry points for that header. Every asynchronous step
 * checks isDestroyed first, because onDestroyView nulls the fields these steps use.
 */
package com.drateno.sdk.yoping.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.share.android.resource.ResourceHelper;
import com.drateno.common.list.ListItem;
import com.drateno.common.list.ListItemAdapter;
import com.drateno.sdk.UIUtils;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.callback.ImageDeleteListener;
import com.drateno.sdk.yoping.data.struct.Topic;
import com.drateno.sdk.yoping.data.struct.TopicReply;
import com.drateno.sdk.yoping.detail.RequestErrorToast;
import com.drateno.sdk.yoping.detail.ScreenshotDetailsHeader;
import com.drateno.sdk.yoping.manager.ImageConfigManager;
import com.drateno.sdk.yoping.responseparse.TopicReplyPagination;
import com.drateno.sdk.yoping.tools.ImageLoader;
import com.drateno.ui.community.items.TopicReplyListItem;
import com.drateno.util.Yodo1Logger;

import java.util.ArrayList;

/**
 * A screenshot topic shown full screen: its images, the ScreenshotDetailsHeader and the replies.
 */
public class FullImagePage extends BasePage implements ImageDeleteListener {
    private Topic topic;
    private ScreenshotDetailsHeader header;
    private ListView replyList;

    public FullImagePage(boolean isSubPage, Topic topic) {
        super(isSubPage);
        this.topic = topic;
        replyList = (ListView) getRootView().findViewById(ResourceHelper.getViewId(getCurrentActivity(), "drateno_community_topicrepley_listview"));
        // Built before any adapter is set, so it can be added as a header before setAdapter, which
        // older Android list views require.
        header = new ScreenshotDetailsHeader(this, topic, this, this);
        // Added as not selectable, so taps on it are not treated as clicks on a list item.
        replyList.addHeaderView(header.getHeaderView(), null, false);
        // A list shows its header only with an adapter; the replies replace this empty one.
        replyList.setAdapter(new ListItemAdapter(getCurrentActivity(), replyList, new ArrayList<ListItem>()));
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_community_fullscreen_layout", container);
    }

    /**
     * The image, then the first page of the replies under the header.
     */
    @Override
    protected void onInitData() {
        final Activity activity = getCurrentActivity();
        ImageView imageView = (ImageView) getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_fullscreen_image"));
        // A topic without images leaves the image view as the layout has it.
        if (topic.getImages().size() > 0) {
            // Only the first image is loaded, even when the topic has several.
            ImageConfigManager.getImageLoader().loadImage(ImageLoader.buildUrl(topic.getImages().get(0)), imageView);
        }
        // The header measures its content on its first draw; the expand control follows once
        // that draw is done.
        header.getHeaderView().post(new Runnable() {

            @Override
            public void run() {
                // A page closed before the posted runnable runs has a null header, so the check
                // must come first.
                if (!isDestroyed()) {
                    header.updateExpandControl(false);
                }
            }
        });

        // Offset 0 and TopicsContent.PAGE_SIZE: only the first page of replies is fetched, and
        // this page fetches no further pages.
        CommunityApi.getInstance().getTopicReplies(CommunityConfigManage.getInstance().getGameId(), topic.getId(), 0,
                TopicsContent.PAGE_SIZE, new Yodo1RequestListener() {

            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                if (isDestroyed()) {
                    return;
                }
                if (responseObject.isSuccess()) {
                    ArrayList<TopicReply> replies = ((TopicReplyPagination) responseObject.getParseObj()).getReplies();
                    ArrayList<ListItem> items = new ArrayList<ListItem>();
                    for (int i = 0; i < replies.size(); i++) {
                        // Each item gets its position in the page, 0 for the first reply.
                        items.add(new TopicReplyListItem(replies.get(i), i));
                    }
                    // A new adapter replaces the empty one set in the constructor. The header
                    // belongs to the list, not the adapter, so it stays.
                    replyList.setAdapter(new ListItemAdapter(activity, replyList, items));
                } else {
                    Yodo1Logger.error("YpFullImagePage", "getTopicReplies failed, errorCode = " + responseObject.getErrorCode());
                    // On failure the empty list from the constructor stays, and the toast shows
                    // the error code's text.
                    RequestErrorToast.show(activity, responseObject.getErrorCode());
                }
            }
        });
    }

    /**
     * Called before another page is pushed over this one from the detail header.
     */
    public void prepareNavigation() {
        UIUtils.hideKeyboard(getRootView());
    }

    /**
     * An action needs a logged-in user: opens the login page over this one.
     */
    public void requireLogin() {
        // The login page opens over this one, so closing it returns here.
        openPage(new LoginPage(true));
    }

    /**
     * The screenshot was deleted: the page closes, and the list below shows the list without it.
     */
    @Override
    public void onImageDeleted() {
        close();
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view; late reply callbacks and the posted runnable check isDestroyed
        // before they would touch these fields.
        topic = null;
        header = null;
        replyList = null;
    }
}
