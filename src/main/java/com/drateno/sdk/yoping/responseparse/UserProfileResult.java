/*
 * Wraps at most one UserInfo, parsed from the answer's user object.
 */
package com.drateno.sdk.yoping.responseparse;

import com.drateno.sdk.yoping.data.struct.UserInfo;

import org.json.JSONObject;

/**
 * A user's profile as shown on the profile page.
 */
public class UserProfileResult {
    private UserInfo user;

    /**
     * Builds a fresh instance from obj, whose "user" object holds the profile. obj must be
     * non-null.
     */
    public static UserProfileResult fromJson(JSONObject obj) {
        UserProfileResult data = new UserProfileResult();
        JSONObject userObj = obj.optJSONObject("user");
        // When there is no user object, or the value is not an object, user stays null, so getUser
        // can return null.
        if (userObj != null) {
            data.user = UserInfo.fromJson(userObj);
        }
        return data;
    }

    public UserInfo getUser() {
        return user;
    }
}
