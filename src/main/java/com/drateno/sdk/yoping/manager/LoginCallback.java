/*
 * A single-method callback for login results; the callers shown pass 0 as errorCode on success.
 */
package com.drateno.sdk.yoping.manager;

/**
 * Result of a login attempt. errorCode is the server's code when success is false.
 */
public interface LoginCallback {
    public void onResult(boolean success, int errorCode);
}
