package com.drateno.sns.qihoo360;

public interface UserInfoCallback {
    /**
     * userInfo is null when the request failed.
     */
    void onUserInfoResult(UserInfo userInfo);
}
