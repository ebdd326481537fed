/*
 * Builds or recycles the row view for one GameInfo. It binds the name and description, loads the
 * icon through the shared ImageLoader, and wires the download button to open the download URL in
 * another app.
 */
package com.drateno.ui.community.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.sdk.yoping.data.struct.GameInfo;
import com.drateno.sdk.yoping.manager.ImageConfigManager;
import com.drateno.sdk.yoping.tools.ImageLoader;
import com.drateno.widget.TouchEffectListener;
import com.share.android.resource.ResourceHelper;

/**
 * A game store row: icon, name, description and a download button that opens the game's
 * download URL.
 */
public class GameStoreListItem extends CommunityListItem {
    private GameInfo game;

    public GameStoreListItem(GameInfo game, int index) {
        super(index);
        this.game = game;
    }

    @Override
    public View getView(final Context context, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A convert view whose tag is not this class's ViewHolder came from another row type, so a
        // fresh view is inflated instead.
        if (view == null || !(view.getTag() instanceof ViewHolder)) {
            view = LayoutInflater.from(context).inflate(
                    ResourceHelper.getLayoutId(context, "drateno_yoping_hot_item_game_layout"), parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(ResourceHelper.getViewId(context, "drateno_yoping_hot_game_portrait"));
            holder.name = (TextView) view.findViewById(ResourceHelper.getViewId(context, "drateno_yoping_hot_game_name"));
            holder.description = (TextView) view.findViewById(ResourceHelper.getViewId(context, "drateno_yoping_hot_game_desc"));
            holder.download = view.findViewById(ResourceHelper.getViewId(context, "drateno_yoping_hot_game_donwload"));
            // Set only when the view is inflated, because the touch effect does not depend on the
            // game.
            holder.download.setOnTouchListener(new TouchEffectListener());
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(game.getName());
        holder.description.setText(game.getDescription());

        // The placeholder goes in first, so a recycled view does not keep showing the previous
        // game's icon while this one loads.
        holder.icon.setImageResource(ResourceHelper.getDrawableId(context, "drateno_community_default_icon_image_small"));
        if (game.getIconUrl() != null && game.getIconUrl().length() > 0) {
            // buildUrl turns a relative icon path into a full URL. Passing the view lets the
            // loader drop a late result meant for a game this view showed before.
            ImageConfigManager.getImageLoader().loadImage(ImageLoader.buildUrl(game.getIconUrl()), holder.icon);
        }

        // Replaced on every bind, so a recycled button opens this row's game and not an earlier
        // one.
        holder.download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(game.getDownloadUrl()));
                // NEW_TASK lets the intent start from a context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Keeps the child views of each inflated row, so later binds skip the findViewById lookups.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView description;
        View download;
    }
}
