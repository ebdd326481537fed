package com.drateno.sdk.yoping.manager;

import com.drateno.util.Yodo1Logger;

/**
 * The community session; resumed with the game.
 */
public class SessionManager {
    private static SessionManager instance;

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    private SessionManager() {
    }

    public void resume() {
        Yodo1Logger.debug("YpSessionManager", "resume");
    }

    public void release() {
        instance = null;
    }
}
