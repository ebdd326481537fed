/*
 * Carries a single installations string read from JSON and written back under the same key. It
 * implements Pagination but holds no list, so its size, count and last request time are fixed at
 * zero.
 */
package com.drateno.sdk.yoping.responseparse;

import com.drateno.util.Yodo1Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersCountPagination implements Pagination{
    private String installations;

    public static final UsersCountPagination fromJson(JSONObject jsonObj) {
        UsersCountPagination data = new UsersCountPagination();
        data.parse(jsonObj);
        return data;
    }

    @Override
    public void parse(JSONObject jsonObj) {
        // The value is kept as text exactly as optString returns it, and a missing key does not
        // throw.
        installations = jsonObj.optString("installations");
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("installations", installations);
        } catch (JSONException e) {
            Yodo1Logger.error("YpUsersCountPagination", "toJson failed", e);
        }
        return obj;
    }

    public String getInstallations() {
        return installations;
    }

    @Override
    public int getListSize() {
        // These three methods return constant zeros because this type has no list or time to
        // report.
        return 0;
    }

    @Override
    public int getListCount() {
        return 0;
    }

    @Override
    public long getLastRequestTime() {
        return 0;
    }
}
