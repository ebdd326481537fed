/*
 * Reports a stored login to the community server again when the game resumes. resume sends the
 * report only when UserManager has a user and the config has a positive game id. It passes the
 * game id as a string and the user's token, with a null listener, so nothing here handles the
 * reply. A missing user or a game id of 0 makes resume only log.
 */
package com.drateno.sdk.yoping.manager;

import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.util.Yodo1Logger;
import com.drateno.utils.ManifestReader;

/**
 * The community session; resumed with the game: a logged-in player's login is reported again, as
 * the login page reports it, once the community config is loaded.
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
        if (UserManager.getInstance().getUser() != null && CommunityConfigManage.getInstance().getGameId() > 0) {
            CommunityApi.getInstance().reportLogin(ManifestReader.getAppKey(), ManifestReader.getAppKey(),
                    CommunityConfigManage.getInstance().getGameId() + "", UserManager.getInstance().getToken(), null);
        }
    }

    public void release() {
        instance = null;
    }
}
