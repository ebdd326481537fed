/*
 * A lazily created singleton whose refresh passes the call on to CommunityConfigManage; release
 * drops the instance, so the next getInstance builds a new one.
 */
package com.drateno.sdk.yoping.manager;

import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.util.Yodo1Logger;

/**
 * Community configuration refreshed on every resume of the game.
 */
public class ConfigManager {
    private static ConfigManager instance;

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private ConfigManager() {
    }

    /**
     * Reads the community config again (CommunityConfigManage), once the community has loaded it.
     */
    public void refresh() {
        Yodo1Logger.debug("YpConfigManager", "refresh");
        // This class only passes the call on and keeps no configuration of its own.
        CommunityConfigManage.getInstance().refresh();
    }

    public void release() {
        instance = null;
    }
}
