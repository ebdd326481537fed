package com.drateno.sdk.yoping;

/**
 * Status of the logged-in user's content, handed to ContentManager.StatusListener.
 */
public interface ContentStatus {
    /**
     * True when something new arrived for the user (topics, replies or likes).
     */
    public boolean hasNewMessage();
}
