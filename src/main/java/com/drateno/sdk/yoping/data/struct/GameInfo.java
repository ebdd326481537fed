/*
 * Plain model of a store game with JSON conversion both ways. fromJson reads the server's keys and
 * toJson writes the same keys back, so an object that was saved can be read in again.
 */
package com.drateno.sdk.yoping.data.struct;

import com.drateno.util.Yodo1Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One game of the game store.
 */
public class GameInfo {
    private int gameId;
    private String name;
    private String description;
    private String iconUrl;
    private String downloadUrl;

    /**
     * Builds a fresh instance from obj. obj must be non-null.
     */
    public static GameInfo fromJson(JSONObject obj) {
        // Missing keys don't throw: optInt gives 0 and optString gives an empty string, so every
        // field is non-null after fromJson.
        GameInfo game = new GameInfo();
        game.gameId = obj.optInt("game_id");
        game.name = obj.optString("name");
        game.description = obj.optString("description");
        game.iconUrl = obj.optString("icon_url");
        game.downloadUrl = obj.optString("download_url");
        return game;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("game_id", gameId);
            obj.put("name", name);
            obj.put("description", description);
            obj.put("icon_url", iconUrl);
            obj.put("download_url", downloadUrl);
        } catch (JSONException e) {
            // A failed put is only logged, and the object is returned with whatever keys were
            // written before the failure.
            Yodo1Logger.error("YpGameInfo", "toJson failed", e);
        }
        return obj;
    }

    public int getGameId() {
        return gameId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
