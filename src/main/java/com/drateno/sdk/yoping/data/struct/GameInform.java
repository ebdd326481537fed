/*
 * Model of one operator message parsed from the server's JSON, including its list of reward items.
 * Only fromJson fills it, since it has no setters.
 */
package com.drateno.sdk.yoping.data.struct;

import com.drateno.kryptanium.KryptaniumRewardItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A message the game's operators send to its players, with the rewards it carries.
 */
public class GameInform {
    private String msgId;
    private String title;
    private String content;
    private String icon_url;
    private String alert_level;
    private ArrayList<KryptaniumRewardItem> rewards;

    /**
     * Builds a fresh instance from obj. obj must be non-null. A missing "alert_level" reads as
     * "0", which never pops up.
     */
    public static GameInform fromJson(JSONObject obj) {
        GameInform inform = new GameInform();
        inform.msgId = obj.optString("msg_id");
        inform.title = obj.optString("title");
        inform.content = obj.optString("content");
        inform.icon_url = obj.optString("icon_url");
        inform.alert_level = obj.optString("alert_level", "0");
        JSONArray rewardArr = obj.optJSONArray("rewards");
        // A missing or non-array "rewards" gives length 0, so rewards is then an empty list and
        // never null.
        int rewardLen = rewardArr == null ? 0 : rewardArr.length();
        inform.rewards = new ArrayList<KryptaniumRewardItem>();
        for (int i = 0; i < rewardLen; i++) {
            JSONObject reward = rewardArr.optJSONObject(i);
            // optDouble yields NaN when "value" is missing or not numeric, and optString gives an
            // empty name when "name" is missing.
            inform.rewards.add(new KryptaniumRewardItem(reward.optString("name"),
                    reward.optDouble("value")));
        }
        return inform;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getAlert_level() {
        return alert_level;
    }

    public ArrayList<KryptaniumRewardItem> getRewards() {
        return rewards;
    }
}
