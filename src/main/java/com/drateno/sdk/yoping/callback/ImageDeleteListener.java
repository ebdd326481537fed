/*
 * Takes no argument, so the deleted topic is not identified to the implementation.
 */
package com.drateno.sdk.yoping.callback;

/**
 * Told when an image topic was deleted on the server.
 */
public interface ImageDeleteListener {
    public void onImageDeleted();
}
