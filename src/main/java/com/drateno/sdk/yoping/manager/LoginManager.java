package com.drateno.sdk.yoping.manager;

import com.drateno.sdk.yoping.data.struct.Topic;
import com.drateno.util.Yodo1Logger;

/**
 * The logged-in user's own content: reloaded after a publish, told of deleted images and of
 * topics changed by a like.
 */
public class LoginManager {
    private static final String TAG = "YpLoginManager";

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    private LoginManager() {
    }

    public void refresh() {
        Yodo1Logger.debug(TAG, "refresh");
    }

    public void removeImage(String imageId) {
        Yodo1Logger.debug(TAG, "removeImage " + imageId);
    }

    public void updateTopic(Topic topic) {
        Yodo1Logger.debug(TAG, "updateTopic " + topic.getId());
    }

    public void release() {
        instance = null;
    }
}
