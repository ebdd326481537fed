/*
 * One callback per opened page, set through BasePage.setResultCallback and invoked by its
 * notifyResult.
 */
package com.drateno.sdk.yoping.manager;

/**
 * Result of a page's operation (register and the like), with the data it produced.
 */
public interface ResultCallback {
    public void onResult(boolean success, int errorCode, Object data);
}
