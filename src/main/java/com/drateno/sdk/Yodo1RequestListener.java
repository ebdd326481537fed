/*
 * A single callback carries the full response, whether it succeeded or failed.
 */
package com.drateno.sdk;

/**
 * Receives the outcome of a request. NetRequestBase always calls it on the main thread.
 */
public interface Yodo1RequestListener {
    void onYodo1RequestComplete(Yodo1SDKResponse response);
}
