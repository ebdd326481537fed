/*
 * Home tab content: a text with the player count and a button that opens GameStorePage over the
 * tab. Each load first shows the count kept in ContentCache under INSTALLATIONS, then calls
 * CommunityApi.getUsersCount, stores the new count in the cache and shows it. The shown flag makes
 * onResume reload on every call except the first.
 */
package com.drateno.sdk.yoping.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.share.android.resource.ResourceHelper;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.detail.RequestErrorToast;
import com.drateno.sdk.yoping.responseparse.UsersCountPagination;
import com.drateno.util.Yodo1Logger;
import com.drateno.widget.TouchEffectListener;

/**
 * Content of the Home tab: the game's player count and the entry that opens the game store.
 */
public class HomeContent extends BasePage {
    private TextView userCountView;
    /**
     * False until the first onResume has run.
     */
    private boolean shown;

    public HomeContent() {
        super(false);
        Activity activity = getCurrentActivity();
        userCountView = (TextView) getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_hot_user_count"));

        View gameStoreButton = getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_yoping_hot_gome_button"));
        gameStoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPage(new GameStorePage());
            }
        });
        gameStoreButton.setOnTouchListener(new TouchEffectListener());
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_yoping_hot_layout", container);
    }

    /**
     * Shows the count kept from the last answer at once, then asks the server.
     */
    @Override
    protected void onInitData() {
        // Null before any answer has been stored since the cache was made, reset or released; in
        // that case showInstallations leaves the text as the layout has it.
        showInstallations((String) ContentCache.get(ContentCache.INSTALLATIONS));
        final Activity activity = getCurrentActivity();
        CommunityApi.getInstance().getUsersCount(CommunityConfigManage.getInstance().getGameId(), new Yodo1RequestListener() {

            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                if (isDestroyed()) {
                    return;
                }
                if (responseObject.isSuccess()) {
                    String installations = ((UsersCountPagination) responseObject.getParseObj()).getInstallations();
                    // Stored before it is shown, so the next build shows this count at once, even
                    // if its own request fails.
                    ContentCache.put(ContentCache.INSTALLATIONS, installations);
                    showInstallations(installations);
                } else {
                    Yodo1Logger.error("YpHomeContent", "getUsersCount failed, errorCode = " + responseObject.getErrorCode());
                    // On failure the cached count, if any, stays on screen.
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
        // The first call only sets the flag. Every later call loads the count again, so returning
        // to the tab refreshes it.
        if (shown) {
            onInitData();
        }
        shown = true;
    }

    private void showInstallations(String installations) {
        // A null count leaves the text unchanged rather than formatting "null" into it.
        if (installations != null) {
            Activity activity = getCurrentActivity();
            // The count string is the single format argument of the active-players text.
            userCountView.setText(String.format(activity.getString(ResourceHelper.getStringId(activity,
                    "drateno_community_hot_active_players")), installations));
        }
    }
}
