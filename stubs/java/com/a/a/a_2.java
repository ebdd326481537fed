// Stand-in for the Duoku (Baidu) login SDK's platform singleton (the real SDK is not available
// here). Once initialised with an app id, key and secret, its login signs in one stand-in user at
// once; without that it answers a failed login. A test may set the next logins' answer
// (setLoginResult) and start it afresh (reset).
package com.a.a;

import android.app.Activity;
import android.content.Context;

public class a_2 {
    private static a_2 instance;
    private static boolean loginSuccess = true;
    private static int loginResultCode = c.NET_LOGIN_SUCCESS;

    private b settings;
    private int orientation = -1;
    private com.a.a.a.a user;

    public static a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /**
     * For tests: the answer of the next logins (a success comes with the stand-in user), e.g.
     * (false, c.LOGIN_CANCEL) for a cancelled login or (true, c.WEB_LOGIN_SUCCESS).
     */
    public static void setLoginResult(boolean isSuccess, int resultCode) {
        loginSuccess = isSuccess;
        loginResultCode = resultCode;
    }

    /**
     * For tests: a platform not initialised, nobody logged in, logins answering NET_LOGIN_SUCCESS.
     */
    public static void reset() {
        instance = null;
        setLoginResult(true, c.NET_LOGIN_SUCCESS);
    }

    /**
     * Initialises the platform with the app's settings.
     */
    public void a(Context context, b settings) {
        this.settings = settings;
    }

    /**
     * Sets the screen orientation of the SDK's pages: 0 landscape, 1 portrait.
     */
    public void a(int orientation) {
        this.orientation = orientation;
    }

    /**
     * For tests: the orientation last set, -1 before any.
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Logs in and reports the result to listener at once.
     */
    public void a(Activity activity, c.a listener) {
        if (settings == null || settings.appKey == null || settings.appSecret == null
                || settings.appId == null) {
            listener.onLoginFinished(false, 0, "platform not initialised", null);
            return;
        }
        if (!loginSuccess) {
            listener.onLoginFinished(false, loginResultCode, "login failed", null);
            return;
        }
        user = new com.a.a.a.a("10001", "DuokuPlayer");
        listener.onLoginFinished(true, loginResultCode, "", user);
    }

    /**
     * The logged-in user, or null.
     */
    public com.a.a.a.a a(Context context) {
        return user;
    }

    /**
     * Logs out.
     */
    public void a(Activity activity) {
        user = null;
    }
}
