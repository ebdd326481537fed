/*
 * Owns the logged-in UserInfo and its saved JSON copy, and passes login-state flips on to pages.
 * getUser parses PrefsCache once per instance. setUser replaces the user and saves it at once.
 * When logged-in-ness flips, setUser posts a main-thread task that starts or stops
 * UserActivityManage and then walks the listener list. Each page is then called, given a kept
 * PageChanges, or pruned.
 */
package com.drateno.sdk.yoping.manager;

import android.os.Message;

import com.drateno.sdk.MainThreadTask;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.yoping.UserActivityManage;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.profile.BasePage;
import com.drateno.util.PrefsCache;
import com.drateno.util.Yodo1Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the logged-in user (null when logged out) and stores it as JSON in PrefsCache, so a login
 * survives a restart. Pages register as PageDataListener: a login or logout is reported to a
 * resumed page, and kept as PageChanges for a page that is not resumed until it asks with
 * getChanges.
 */
public class UserManager {
    private static final String TAG = "YpUserManager";
    private static final String RMS_TYPE = "rms_community_datacache_type";
    private static final String RMS_NAME_USER = "rms_community_datacache_name_login_user";

    /**
     * Told when the user logs in (true) or out (false). Returning true removes the listener.
     */
    public interface PageDataListener {
        public boolean onLoginStateChanged(boolean isLogin);
    }

    private static UserManager instance;

    private UserInfo user;
    /**
     * Set on the first getUser, so the stored value is read at most once per instance, even when
     * it was empty or failed to parse.
     */
    private boolean loaded;
    private ArrayList<PageDataListener> listeners = new ArrayList<PageDataListener>();
    /**
     * Holds at most one pending change per listener; a hidden page that misses a login and then a
     * logout keeps only the logout.
     */
    private HashMap<PageDataListener, PageChanges> changes = new HashMap<PageDataListener, PageChanges>();

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private UserManager() {
    }

    /**
     * The stored user is read on the first call.
     */
    public UserInfo getUser() {
        if (!loaded) {
            loaded = true;
            String json = PrefsCache.getString(YoSDKManage.getInstance().getContext(), RMS_TYPE, RMS_NAME_USER);
            if (json != null && json.length() > 0) {
                try {
                    user = UserInfo.fromJson(new JSONObject(json));
                } catch (JSONException e) {
                    // A value that does not parse is logged and leaves user null; loaded is
                    // already true, so it is not read again.
                    Yodo1Logger.error(TAG, "load user failed", e);
                }
            }
        }
        return user;
    }

    /**
     * Replaces and stores the user. Listeners hear of it only when the login state flips (null to a
     * user, or a user to null), in a task posted to the main thread: the caller finishes its own
     * work with the new user first (a login page reports its login before it is closed).
     */
    public void setUser(UserInfo user) {
        // getUser runs first so the stored user is loaded before the comparison. It also sets
        // loaded, so a later getUser cannot replace the new user with the stored one.
        boolean wasLogin = getUser() != null;
        this.user = user;
        save();

        final boolean isLogin = user != null;
        // Example: one logged-in user replaced by another gives true and true, so nothing is
        // posted; only null to a user, or a user to null, notifies.
        if (wasLogin != isLogin) {
            YoSDKManage.getInstance().runOnMainThread(new MainThreadTask() {
                @Override
                public void run(Message message) {
                    // A login starts the user-activity sync, a logout stops it.
                    if (isLogin) {
                        UserActivityManage.getInstance().start();
                    } else {
                        UserActivityManage.getInstance().stop();
                    }
                    notifyLoginStateChanged(isLogin);
                }
            });
        }
    }

    public String getToken() {
        UserInfo current = getUser();
        return current == null ? null : current.getToken();
    }

    /**
     * Writes the current user; a logged-out state is stored as "".
     */
    public void save() {
        String json = user == null ? "" : user.toJson().toString();
        PrefsCache.putString(YoSDKManage.getInstance().getContext(), RMS_TYPE, RMS_NAME_USER, json);
    }

    public void addListener(PageDataListener listener) {
        // Duplicates are ignored, so a page that registers on each resume is still called once per
        // change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns the change kept for this listener and forgets it; null when there is none.
     */
    public PageChanges getChanges(PageDataListener listener) {
        // The change is removed rather than read, so each kept change is delivered once and a
        // second call returns null.
        return changes.remove(listener);
    }

    /**
     * Destroyed pages are dropped. A page that is not resumed (its root view is not shown: covered,
     * hidden or not displayed yet) gets the change kept for later; the newest change replaces an
     * older one.
     */
    private void notifyLoginStateChanged(boolean isLogin) {
        ArrayList<PageDataListener> copy = new ArrayList<PageDataListener>(listeners);
        for (PageDataListener listener : copy) {
            // Only BasePage listeners get the destroyed and shown checks; any other listener is
            // always called directly.
            if (listener instanceof BasePage) {
                BasePage page = (BasePage) listener;
                if (page.isDestroyed()) {
                    listeners.remove(listener);
                    changes.remove(listener);
                    continue;
                }
                // isShown is false when the root view or any ancestor is not visible or not
                // attached to a window, which covers a page under a sub page or in a hidden tab.
                if (!page.getRootView().isShown()) {
                    changes.put(listener, new PageChanges(isLogin));
                    continue;
                }
            }
            // A shown page that returns true is removed from the list; a change kept for it
            // earlier stays in the map.
            if (listener.onLoginStateChanged(isLogin)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Drops the instance with its listeners. The stored user is read again by the next instance.
     */
    public void release() {
        instance = null;
    }
}
