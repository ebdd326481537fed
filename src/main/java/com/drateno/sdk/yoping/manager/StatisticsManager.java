package com.drateno.sdk.yoping.manager;

import com.drateno.util.Yodo1Logger;

/**
 * The logged-in user's statistics (topic, image and like counts), refreshed after the user posted
 * or deleted something.
 */
public class StatisticsManager {
    private static StatisticsManager instance;

    public static StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    private StatisticsManager() {
    }

    public void refresh() {
        Yodo1Logger.debug("YpStatisticsManager", "refresh");
    }

    public void release() {
        instance = null;
    }
}
