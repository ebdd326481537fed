/*
 * Routes posted events by name to the observers registered for that name, keeping one Observable
 * channel per name. addObserver creates a channel the first time a name is used, and post looks
 * the channel up and notifies its observers synchronously.
 */
package com.drateno.notification;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Process-wide notifications by name. post() calls, on the posting thread, every observer added
 * for that name, handing it a Notification carrying the name.
 */
public class NotificationCenter {

    /**
     * Guarded by the class lock and never shrunk, so a name keeps its observers for the life of
     * the process.
     */
    private static final HashMap<String, Channel> channels = new HashMap<String, Channel>();

    public static synchronized void addObserver(Observer observer, String name) {
        Channel channel = channels.get(name);
        if (channel == null) {
            channel = new Channel();
            channels.put(name, channel);
        }
        // Observable ignores an observer that is already added, so registering the same observer
        // twice still gives one call per post.
        channel.addObserver(observer);
    }

    public static void post(NotificationEvent event) {
        Channel channel;
        synchronized (NotificationCenter.class) {
            // Only the lookup holds the class lock, so observers run unlocked and other threads
            // can register while a post is being delivered.
            channel = channels.get(event.getName());
        }
        if (channel != null) {
            channel.post(new Notification(event.getName()));
        }
    }

    private static class Channel extends Observable {
        void post(Notification notification) {
            // Without setChanged, notifyObservers would skip every observer; notifyObservers
            // clears the flag again after delivering.
            setChanged();
            notifyObservers(notification);
        }
    }
}
