/*
 * Holds one pending login state, true for logged in, which a page fetches through
 * UserManager.getChanges.
 */
package com.drateno.sdk.yoping.manager;

/**
 * A login change kept by UserManager for a page that was not resumed when it happened.
 */
public class PageChanges {
    public boolean isLogin;

    public PageChanges(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
