/*
 * Lists the game informs held by MessageManager, one item view per inform with its title and
 * content. Each load first clears the new-message state and tells MessageManager's listeners, then
 * rebuilds the whole list.
 */
package com.drateno.sdk.yoping.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.share.android.resource.ResourceHelper;
import com.drateno.sdk.yoping.NotificationManage;
import com.drateno.sdk.yoping.data.struct.GameInform;
import com.drateno.sdk.yoping.manager.MessageManager;

import java.util.ArrayList;

/**
 * The game informs received so far, newest first, with the title and content of each. Opened
 * over the Home tab when the player asks for an inform's details.
 */
public class MessageBoxPage extends BasePage {

    public MessageBoxPage() {
        super(true);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_yoping_msgbox_layout", container);
    }

    /**
     * The player has seen the informs: the new-message marks go until a new inform arrives.
     */
    @Override
    protected void onInitData() {
        // The flag is cleared before the listeners are told, so they read no pending change.
        NotificationManage.getInstance().setHasChange(false);
        MessageManager.getInstance().notifyListeners(null);
        Activity activity = getCurrentActivity();
        ViewGroup list = (ViewGroup) getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_msgbox_listview"));
        // Cleared first, so loading again does not add every item a second time.
        list.removeAllViews();

        ArrayList<GameInform> informs = MessageManager.getInstance().getMessages();
        // Walks from the end, so the last inform in the manager's list comes first: for three
        // informs the order is 2, 1, 0.
        for (int i = informs.size() - 1; i >= 0; i--) {
            View item = inflateLayout("drateno_community_adapter_item_msgbox", list);
            ((TextView) item.findViewById(ResourceHelper.getViewId(activity, "drateno_community_msgbox_item_title"))).setText(informs.get(i).getTitle());
            ((TextView) item.findViewById(ResourceHelper.getViewId(activity, "drateno_community_msgbox_item_content"))).setText(informs.get(i).getContent());
            // Each item is added to the list only after both of its texts are set.
            list.addView(item);
        }
    }
}
