/*
 * Lists the first page of the game's players in the same cache-then-server way as TopicsContent,
 * with its PAGE_SIZE. Tapping a row opens that player's ProfilePage over this content. showUsers
 * builds UserListItem rows, and the click handler relies on that when it casts the tapped item.
 */
package com.drateno.sdk.yoping.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.share.android.resource.ResourceHelper;
import com.drateno.common.list.ListItem;
import com.drateno.common.list.ListItemAdapter;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.detail.RequestErrorToast;
import com.drateno.sdk.yoping.responseparse.UsersPagination;
import com.drateno.ui.community.items.UserListItem;
import com.drateno.util.Yodo1Logger;

import java.util.ArrayList;

/**
 * Content of the Users tab: the first page of the game's players. A player opens a ProfilePage.
 */
public class UsersContent extends BasePage {
    private ListView listView;
    /**
     * False until the first onResume, which therefore does not reload; every later resume does.
     */
    private boolean shown;

    public UsersContent() {
        super(false);
        listView = (ListView) getRootView().findViewById(ResourceHelper.getViewId(getCurrentActivity(), "drateno_community_players_listview"));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast is valid because showUsers fills the adapter only with UserListItem
                // rows.
                UserInfo user = ((UserListItem) parent.getItemAtPosition(position)).getUser();
                openPage(new ProfilePage(true, user, null));
            }
        });
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_community_users_layout", container);
    }

    /**
     * Shows the players kept from the last answer at once, then asks the server.
     */
    @Override
    protected void onInitData() {
        // Cached players appear before the request; a null entry, as on the first visit, leaves
        // the list as it is.
        showUsers((ArrayList<UserInfo>) ContentCache.get(ContentCache.USERS));
        final Activity activity = getCurrentActivity();
        // Offset 0 and TopicsContent.PAGE_SIZE ask for the first twenty players.
        CommunityApi.getInstance().getUsers(CommunityConfigManage.getInstance().getGameId(), 0,
                TopicsContent.PAGE_SIZE, new Yodo1RequestListener() {

            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                // An answer arriving after destruction is ignored entirely, including the cache
                // write.
                if (isDestroyed()) {
                    return;
                }
                if (responseObject.isSuccess()) {
                    ArrayList<UserInfo> users = ((UsersPagination) responseObject.getParseObj()).getUsers();
                    // The cache is updated before the rows, so a rebuilt Users tab starts with
                    // this list.
                    ContentCache.put(ContentCache.USERS, users);
                    showUsers(users);
                } else {
                    Yodo1Logger.error("YpUsersContent", "getUsers failed, errorCode = " + responseObject.getErrorCode());
                    // A failure keeps whatever rows are already shown and reports the error code
                    // in a toast on the activity captured when the request was made.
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
            onInitData();
        }
        shown = true;
    }

    private void showUsers(ArrayList<UserInfo> users) {
        if (users == null) {
            return;
        }
        // One UserListItem per player, with its index; the new adapter below replaces the old one
        // and all its rows.
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        for (int i = 0; i < users.size(); i++) {
            items.add(new UserListItem(users.get(i), i));
        }
        listView.setAdapter(new ListItemAdapter(getCurrentActivity(), listView, items));
    }
}
