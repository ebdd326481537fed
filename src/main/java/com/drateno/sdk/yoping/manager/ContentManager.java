/*
 * A singleton list of StatusListener objects. Pages add themselves, the activity sync calls
 * notifyUserStatus, and a listener that returns true is removed after that call.
 */
package com.drateno.sdk.yoping.manager;

import com.drateno.sdk.yoping.ContentStatus;
import com.drateno.sdk.yoping.UserStatusManager;

import java.util.ArrayList;

/**
 * Passes the user's content status from the activity sync to the registered views and pages.
 */
public class ContentManager {

    /**
     * Told when the user's content status changed. Returning true removes the listener.
     */
    public interface StatusListener {
        public boolean onStatusChanged(ContentStatus status);
    }

    private static ContentManager instance;

    private ArrayList<StatusListener> listeners = new ArrayList<StatusListener>();

    public static ContentManager getInstance() {
        if (instance == null) {
            instance = new ContentManager();
        }
        return instance;
    }

    private ContentManager() {
    }

    public void addListener(StatusListener listener) {
        // The same listener is kept only once, however many times it is added.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyUserStatus(UserStatusManager status) {
        // Looping over a copy lets the loop remove listeners that return true, and lets a listener
        // register others, without a ConcurrentModificationException. A listener added during the
        // call is first told on the next call.
        ArrayList<StatusListener> copy = new ArrayList<StatusListener>(listeners);
        for (StatusListener listener : copy) {
            if (listener.onStatusChanged(status)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Drops the instance with its listeners.
     */
    public void release() {
        // The next getInstance starts with no listeners, so pages have to register again.
        instance = null;
    }
}
