/*
 * PageNavigator and TopicListResult implement it by reading total, time and their list array, and
 * by writing them back in the same shape.
 */
package com.drateno.sdk.yoping.responseparse;

import org.json.JSONObject;

/**
 * One page of a list answered by the server. The list pages read the sizes and the request time,
 * and the caches write a page with toJson and read it back with parse.
 */
public interface Pagination {
    /**
     * Fills this instance in place, replacing its previous content.
     */
    void parse(JSONObject obj);

    JSONObject toJson();

    /**
     * Number of entries held in this page.
     */
    int getListSize();

    /**
     * Number of entries the server reports in total.
     */
    int getListCount();

    long getLastRequestTime();
}
