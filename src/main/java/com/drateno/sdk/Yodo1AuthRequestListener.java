/*
 * The waiting listener is passed as is; this interface supplies no response of its own.
 */
package com.drateno.sdk;

/**
 * Asked to authorize when a request needs a sign-in first; it is handed the listener of the
 * request waiting for that sign-in.
 */
public interface Yodo1AuthRequestListener {
    void onYodo1RequestComplete(Yodo1RequestListener listener);
}
