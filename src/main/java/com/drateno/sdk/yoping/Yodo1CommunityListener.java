/*
 * Callback set driven by the community window; the game implements all seven methods to follow the
 * window's life and to receive rewards.
 */
package com.drateno.sdk.yoping;

import com.drateno.kryptanium.KryptaniumRewardItem;

import java.util.ArrayList;

/**
 * Callbacks of the community window: start and end of the community, show and hide of the open
 * button, window opened and closed, and rewards carried by game informs.
 */
public interface Yodo1CommunityListener {
    public void onStart();

    public void onEnd();

    public void onShow();

    public void onHide();

    public void onWindowOpened();

    public void onWindowClosed();

    /**
     * Receives the reward items of one inform, each made of a name and a numeric value.
     */
    public void onReward(ArrayList<KryptaniumRewardItem> rewards);
}
