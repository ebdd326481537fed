/*
 * Reads one page of games from JSON with parse and writes it back with toJson in the same shape
 * (total, time and a games array), so a page written by toJson parses back to the same values.
 */
package com.drateno.sdk.yoping.responseparse;

import com.drateno.util.Yodo1Logger;
import com.drateno.sdk.yoping.data.struct.GameInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the game store.
 */
public class PageNavigator implements Pagination {
    private int total;
    private long time;
    private ArrayList<GameInfo> items;

    /**
     * Builds a fresh instance and fills it from obj. obj must be non-null.
     */
    public static final PageNavigator fromJson(JSONObject obj) {
        PageNavigator data = new PageNavigator();
        data.parse(obj);
        return data;
    }

    @Override
    public void parse(JSONObject obj) {
        // optInt and optLong give 0 when a key is missing or not a number, so an empty object
        // parses to a zero total and time.
        total = obj.optInt("total");
        time = obj.optLong("time");
        JSONArray gameArr = obj.optJSONArray("games");
        // A missing or non-array games entry counts as zero games, so items is always a non-null
        // list after parse.
        int gameLen = gameArr == null ? 0 : gameArr.length();
        // A fresh list on each parse means parsing again replaces the earlier games instead of
        // appending to them.
        items = new ArrayList<GameInfo>();
        for (int i = 0; i < gameLen; i++) {
            items.add(GameInfo.fromJson(gameArr.optJSONObject(i)));
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("total", total);
            obj.put("time", time);
            JSONArray gameArr = new JSONArray();
            int size = items == null ? 0 : items.size();
            for (int i = 0; i < size; i++) {
                gameArr.put(items.get(i).toJson());
            }
            obj.put("games", gameArr);
        } catch (JSONException e) {
            Yodo1Logger.error("YpPageNavigator", "toJson failed", e);
        }
        return obj;
    }

    public ArrayList<GameInfo> getItems() {
        return items;
    }

    @Override
    public int getListSize() {
        // Entries held here, for example 20, while getListCount gives the server's total, for
        // example 57.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getListCount() {
        return total;
    }

    @Override
    public long getLastRequestTime() {
        return time;
    }
}
