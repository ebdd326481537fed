// Stand-in for the Duoku (Baidu) login SDK's result codes and login listener com.a.a.c (the real
// SDK is not available here).
package com.a.a;

public class c {
    public static final int WEB_LOGIN_SUCCESS = 1;
    public static final int NET_LOGIN_SUCCESS = 2;
    public static final int LOGIN_CANCEL = 3;

    public interface a {
        void onLoginFinished(boolean isSuccess, int resultCode, String resultContent,
                com.a.a.a.a dkUser);
    }
}
