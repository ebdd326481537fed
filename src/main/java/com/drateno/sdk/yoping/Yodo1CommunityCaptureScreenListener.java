package com.drateno.sdk.yoping;

import android.graphics.Bitmap;

/**
 * Listener the game hands over for screen captures (a game drawing with GL, whose screen the
 * window's views don't hold). It is kept by CommunityConfigManage; when set, Tools.takeScreenshot
 * asks it for the screen instead of drawing the window's views.
 */
public interface Yodo1CommunityCaptureScreenListener {
    /**
     * Called on the thread that runs Kryptanium.update (the game's frame). Returns the screen as
     * a bitmap, or null when it could not be captured.
     */
    public Bitmap onCaptureScreen();
}
