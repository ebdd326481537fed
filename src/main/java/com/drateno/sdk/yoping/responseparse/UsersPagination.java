/*
 * Holds one page of user entries together with total, game_id and time values taken from a JSON
 * object, and can write itself back to the same keys. fromJson builds an instance and runs parse,
 * and toJson mirrors parse key for key. The Pagination methods return the parsed user count, the
 * total, and the time as the last request time.
 */
package com.drateno.sdk.yoping.responseparse;

import com.drateno.util.Yodo1Logger;
import com.drateno.sdk.yoping.data.struct.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersPagination implements Pagination {
    private int total;
    private int gameId;
    private long time;

    private ArrayList<UserInfo> users;

    public static final UsersPagination fromJson(JSONObject jsonObj) {
        UsersPagination data = new UsersPagination();
        data.parse(jsonObj);
        return data;
    }

    @Override
    public void parse(JSONObject obj) {
        // optInt and optLong give 0 for missing total, game_id or time, so partial responses still
        // parse.
        total = obj.optInt("total");
        gameId = obj.optInt("game_id");
        time = obj.optLong("time");
        // users
        JSONArray usersArr = obj.optJSONArray("users");
        // An absent or non-array users value is treated as length 0, leaving users empty rather
        // than null.
        int usersLen = usersArr == null ? 0 : usersArr.length();
        users = new ArrayList<UserInfo>();
        for (int i = 0; i < usersLen; i++) {
            // Elements that are not JSON objects arrive at UserInfo.fromJson as null.
            UserInfo user = UserInfo.fromJson(usersArr
                    .optJSONObject(i));
            users.add(user);
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("total", total);
            obj.put("game_id", gameId);
            obj.put("time", time);
            JSONArray userArray = new JSONArray();
            // toJson tolerates a null list, writing an empty users array in that case.
            int size = users == null ? 0 : users.size();
            for (int i = 0; i < size; i++) {
                userArray.put(users.get(i).toJson());
            }
            obj.put("users", userArray);
        } catch (JSONException e) {
            Yodo1Logger.error("YpUsersPagination", "toJson failed", e);
        }
        return obj;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<UserInfo> getUsers() {
        return users;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int getListSize() {
        // The list size reflects only users parsed into this page; getListCount returns total, so
        // total 100 with 25 users gives 25 and 100.
        return  getUsers() == null ? 0 : getUsers().size();
    }

    @Override
    public int getListCount() {
        return total;
    }

    @Override
    public long getLastRequestTime() {
        return getTime();
    }
}
