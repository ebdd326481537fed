/*
 * Parsing, serialisation and the list getters all come from TopicListResult; only fromJson
 * differs, returning this subclass so a caller can cast the parsed answer to it.
 */
package com.drateno.sdk.yoping.responseparse;

import org.json.JSONObject;

/**
 * One page of the game's screenshot topics: the same list as the topic list, under the name
 * ResponseParse gives it.
 */
public class ImageTopicPagination extends TopicListResult {

    /**
     * Builds a fresh instance and fills it from obj. obj must be non-null.
     */
    public static ImageTopicPagination fromJson(JSONObject obj) {
        ImageTopicPagination data = new ImageTopicPagination();
        data.parse(obj);
        return data;
    }
}
