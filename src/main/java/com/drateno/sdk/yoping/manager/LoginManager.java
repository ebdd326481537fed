/*
 * A singleton that edits the topic lists kept in ContentCache under TOPICS and SCREENSHOTS.
 * refresh drops both lists, removeImage deletes matching topics, and updateTopic replaces matching
 * ones in place. The lists are changed directly, so anything that holds the same list object sees
 * the change.
 */
package com.drateno.sdk.yoping.manager;

import com.drateno.sdk.yoping.data.struct.Topic;
import com.drateno.sdk.yoping.profile.ContentCache;
import com.drateno.util.Yodo1Logger;

import java.util.ArrayList;

/**
 * The logged-in user's own content: reloaded after a publish, told of deleted images and of
 * topics changed by a like. The topic lists the tabs keep in ContentCache follow at once, so a
 * tab shown again has the change before its reload answers.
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

    /**
     * After a publish: the topic lists kept for the tabs are dropped, so the tabs load them again
     * with the new screenshot.
     */
    public void refresh() {
        Yodo1Logger.debug(TAG, "refresh");
        // Both lists are dropped together, so no tab keeps a list from before the publish.
        ContentCache.put(ContentCache.TOPICS, null);
        ContentCache.put(ContentCache.SCREENSHOTS, null);
    }

    /**
     * imageId is the id of the deleted screenshot's topic.
     */
    public void removeImage(String imageId) {
        Yodo1Logger.debug(TAG, "removeImage " + imageId);
        String[] keys = {ContentCache.TOPICS, ContentCache.SCREENSHOTS};
        for (String key : keys) {
            ArrayList<Topic> topics = (ArrayList<Topic>) ContentCache.get(key);
            // Walking from the end keeps the indexes valid while removing, and a missing list
            // starts at -1 and skips the loop. For ids 5, 7, 5 and imageId "5", index 2 and then
            // index 0 are removed, leaving [7].
            for (int i = topics == null ? -1 : topics.size() - 1; i >= 0; i--) {
                // Ids are compared as decimal strings, so "007" never matches id 7.
                if (imageId.equals(String.valueOf(topics.get(i).getId()))) {
                    topics.remove(i);
                }
            }
        }
    }

    public void updateTopic(Topic topic) {
        Yodo1Logger.debug(TAG, "updateTopic " + topic.getId());
        String[] keys = {ContentCache.TOPICS, ContentCache.SCREENSHOTS};
        for (String key : keys) {
            ArrayList<Topic> topics = (ArrayList<Topic>) ContentCache.get(key);
            for (int i = topics == null ? -1 : topics.size() - 1; i >= 0; i--) {
                // Every entry with the same id, in both lists, becomes this one object, so a later
                // setLikeCount on it shows in every list.
                if (topics.get(i).getId() == topic.getId()) {
                    topics.set(i, topic);
                }
            }
        }
    }

    public void release() {
        instance = null;
    }
}
