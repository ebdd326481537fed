/*
 * Static holder for a screenshot directory, null until set, alongside a pass-through
 * screenshot-state query.
 */
package com.drateno.kryptanium;

import com.drateno.sdk.yoping.Yodo1Community;

public class KryptaniumInternal {
    
    public static boolean queryScreenshotState() {
        return Yodo1Community.queryScreenshotState();
    }
    
    public static void setScreenshotDir(String dir) {
        screenshotDir = dir;
    }
    
    public static String getScreenshotDir() {
        return screenshotDir;
    }
    
    private static String screenshotDir = null;
}
