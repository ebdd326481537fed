/*
 * Builds one player row for a community list adapter from the UserInfo given at construction. It
 * reuses a recycled row only when this class built it, sets the nickname, and hands the avatar
 * URL, built by ImageLoader.buildUrl, to the configured image loader.
 */
package com.drateno.ui.community.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.manager.ImageConfigManager;
import com.drateno.sdk.yoping.tools.ImageLoader;
import com.share.android.resource.ResourceHelper;

/**
 * A player row: head and nickname.
 */
public class UserListItem extends CommunityListItem {
    private UserInfo user;

    public UserListItem(UserInfo user, int index) {
        super(index);
        this.user = user;
    }

    public UserInfo getUser() {
        return user;
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        View view = convertView;
        // Same type-marker check as the reply rows: the Class object in the tag shows which item
        // inflated the view.
        if (view == null || view.getTag() != UserListItem.class) {
            view = LayoutInflater.from(context).inflate(
                    ResourceHelper.getLayoutId(context, "drateno_community_users_item_layout"), parent, false);
            view.setTag(UserListItem.class);
        }
        ((TextView) view.findViewById(ResourceHelper.getViewId(context, "drateno_community_users_nickname_id")))
                .setText(user.getNickname());
        ImageView head = (ImageView) view.findViewById(ResourceHelper.getViewId(context, "drateno_community_users_head_id"));
        // The default head is set before any load, so a reused row never keeps the previous
        // player's picture, and players with a null or empty avatar URL keep the default.
        head.setImageResource(ResourceHelper.getDrawableId(context, "drateno_community_default_icon_head"));
        if (user.getAvatarUrl() != null && user.getAvatarUrl().length() > 0) {
            ImageConfigManager.getImageLoader().loadImage(ImageLoader.buildUrl(user.getAvatarUrl()), head);
        }
        return view;
    }
}
