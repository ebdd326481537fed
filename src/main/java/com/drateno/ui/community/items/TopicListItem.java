/*
 * Builds or recycles the row view for one Topic: the creator's name, the relative create time, the
 * content and reply count, the creator's avatar, and a thumbnail of the topic's first image when
 * there is one. No view holder is kept, so every child is looked up again on each bind.
 */
package com.drateno.ui.community.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.sdk.yoping.data.struct.Topic;
import com.drateno.sdk.yoping.manager.ImageConfigManager;
import com.drateno.sdk.yoping.tools.ImageLoader;
import com.drateno.sdk.yoping.tools.Tools;
import com.share.android.resource.ResourceHelper;

/**
 * A topic row: the creator's head and name, the time, the content, the reply count and, for a
 * screenshot, its first image as a thumbnail.
 */
public class TopicListItem extends CommunityListItem {
    private Topic topic;

    public TopicListItem(Topic topic, int index) {
        super(index);
        this.topic = topic;
    }

    public Topic getTopic() {
        return topic;
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        View view = convertView;
        // The class object used as the tag marks views this item inflated. Any other convert view
        // is replaced by a fresh inflation.
        if (view == null || view.getTag() != TopicListItem.class) {
            view = LayoutInflater.from(context).inflate(
                    ResourceHelper.getLayoutId(context, "drateno_community_adapter_item_topic"), parent, false);
            view.setTag(TopicListItem.class);
        }
        // getCreator and getImages are used without null checks, so both must be set. The create
        // time goes to formatTime, which expects seconds.
        ImageView head = (ImageView) view.findViewById(ResourceHelper.getViewId(context, "drateno_community_topic_item_creator_head"));
        ((TextView) view.findViewById(ResourceHelper.getViewId(context, "drateno_community_topic_item_creator_name")))
                .setText(topic.getCreator().getNickname());
        ((TextView) view.findViewById(ResourceHelper.getViewId(context, "drateno_community_topic_item_create_time")))
                .setText(Tools.formatTime(context, topic.getCreateTime()));
        ((TextView) view.findViewById(ResourceHelper.getViewId(context, "drateno_community_topic_item_content")))
                .setText(topic.getContent());
        ((TextView) view.findViewById(ResourceHelper.getViewId(context, "drateno_community_topic_item_reply_num")))
                .setText(String.format(context.getString(ResourceHelper.getStringId(context,
                        "drateno_community_topicreply_num_show")), topic.getReplyCount()));

        // The default head replaces whatever the recycled row showed before the avatar loads.
        head.setImageResource(ResourceHelper.getDrawableId(context, "drateno_community_default_icon_head"));
        if (topic.getCreator().getAvatarUrl() != null && topic.getCreator().getAvatarUrl().length() > 0) {
            ImageConfigManager.getImageLoader().loadImage(ImageLoader.buildUrl(topic.getCreator().getAvatarUrl()), head);
        }

        View imageGroup = view.findViewById(ResourceHelper.getViewId(context, "drateno_community_topic_item_image_group"));
        ImageView thumbnail = (ImageView) view.findViewById(ResourceHelper.getViewId(context, "drateno_community_image_thumbnail"));
        // Reset even when the group will be hidden, so the thumbnail never keeps another topic's
        // image.
        thumbnail.setImageResource(ResourceHelper.getDrawableId(context, "drateno_community_default_icon_image_small"));
        // Only the first image is shown; further images do not change the row.
        if (topic.getImages().size() > 0) {
            imageGroup.setVisibility(View.VISIBLE);
            ImageConfigManager.getImageLoader().loadImage(ImageLoader.buildUrl(topic.getImages().get(0)), thumbnail);
        } else {
            // GONE rather than INVISIBLE, so a topic without images leaves no empty space for the
            // group.
            imageGroup.setVisibility(View.GONE);
        }
        return view;
    }
}
