/*
 * Collects game informs into one list that grows with each page the poll delivers, and passes each
 * page on to listeners. addMessages appends a page's items and then calls notifyListeners. The
 * same notify path is called with null to report a state change that brings no new items. There is
 * one main listener, which setListener replaces, plus a list of added listeners without
 * duplicates, and each listener unregisters itself by returning true. getInstance creates the
 * single instance lazily; after release, the next getInstance starts with an empty list and no
 * listeners.
 */
package com.drateno.sdk.yoping.manager;

import com.drateno.sdk.yoping.data.struct.GameInform;
import com.drateno.sdk.yoping.responseparse.ResponsePagination;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the game informs received by the notification poll and tells the listeners of each new
 * batch: first the main listener (the community window), then the added ones.
 */
public class MessageManager {

    /**
     * Told of each new batch of informs, and with null when the informs were seen. Returning true
     * removes the listener.
     */
    public interface MessageListener {
        public boolean onMessagesStateChanged(ResponsePagination pagination);
    }

    private static MessageManager instance;

    private MessageListener listener;
    /**
     * Added listeners, kept in the order they were added; addListener skips a listener already
     * present by equals.
     */
    private ArrayList<MessageListener> listeners = new ArrayList<MessageListener>();
    private ArrayList<GameInform> messages = new ArrayList<GameInform>();

    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    private MessageManager() {
    }

    /**
     * Sets the main listener, replacing the previous one.
     */
    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void addListener(MessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Keeps the batch's informs, newest last, and notifies the listeners with the batch.
     */
    public void addMessages(ResponsePagination pagination) {
        List<GameInform> items = pagination.getItems();
        messages.addAll(items);
        notifyListeners(pagination);
    }

    /**
     * Tells the listeners of a batch, or with null that the new-message state changed.
     */
    public void notifyListeners(ResponsePagination pagination) {
        // The main listener is called before the added ones; once it returns true it is cleared,
        // and only a later setListener brings batches to a main listener again.
        if (listener != null && listener.onMessagesStateChanged(pagination)) {
            listener = null;
        }
        // The loop runs over a copy, so a listener can remove itself or add another during its own
        // callback; a listener added during this pass is first called on the next batch.
        ArrayList<MessageListener> copy = new ArrayList<MessageListener>(listeners);
        for (MessageListener l : copy) {
            if (l.onMessagesStateChanged(pagination)) {
                listeners.remove(l);
            }
        }
    }

    public ArrayList<GameInform> getMessages() {
        return messages;
    }

    /**
     * Drops the instance with its informs and listeners.
     */
    public void release() {
        instance = null;
    }
}
