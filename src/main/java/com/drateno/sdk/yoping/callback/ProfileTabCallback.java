/*
 * Takes no argument, so nothing about the changed profile is passed along.
 */
package com.drateno.sdk.yoping.callback;

/**
 * Told by the profile tab when the shown profile changed.
 */
public interface ProfileTabCallback {
    public void onProfileChanged();
}
