package com.drateno.sdk.yoping;

/**
 * Listener the game hands over for screen captures. It is kept by CommunityConfigManage; no
 * caller reports to it yet.
 */
public interface Yodo1CommunityCaptureScreenListener {
}
