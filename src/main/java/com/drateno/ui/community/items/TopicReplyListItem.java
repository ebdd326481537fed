/*
 * Builds one reply row for a community list adapter. getView reuses the recycled row only when
 * this class built it, and otherwise inflates the reply layout, looked up by name through
 * ResourceHelper. It then fills in the creator's nickname, the formatted creation time and the
 * content of the TopicReply given at construction.
 */
package com.drateno.ui.community.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateno.sdk.yoping.data.struct.TopicReply;
import com.drateno.sdk.yoping.tools.Tools;
import com.share.android.resource.ResourceHelper;

/**
 * A reply row: the creator's name, the time and the content.
 */
public class TopicReplyListItem extends CommunityListItem {
    private TopicReply reply;

    public TopicReplyListItem(TopicReply reply, int index) {
        super(index);
        this.reply = reply;
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        View view = convertView;
        // The tag holds the Class object as a marker of which item type inflated the view, so a
        // row left over from another item type is replaced instead of being filled through the
        // wrong layout's view ids.
        if (view == null || view.getTag() != TopicReplyListItem.class) {
            view = LayoutInflater.from(context).inflate(
                    ResourceHelper.getLayoutId(context, "drateno_community_adapter_item_topicreply"), parent, false);
            view.setTag(TopicReplyListItem.class);
        }
        ((TextView) view.findViewById(ResourceHelper.getViewId(context, "drateno_community_topicreply_item_creator_name")))
                .setText(reply.getCreator().getNickname());
        ((TextView) view.findViewById(ResourceHelper.getViewId(context, "drateno_community_topicreply_item_create_time")))
                .setText(Tools.formatTime(context, reply.getCreateTime()));
        ((TextView) view.findViewById(ResourceHelper.getViewId(context, "drateno_community_topicreply_item_content")))
                .setText(reply.getContent());
        return view;
    }
}
