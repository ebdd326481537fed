// Stand-in for the Duoku (Baidu) login SDK's platform singleton (the real SDK is not available
// here). Its login signs in one stand-in user at once; a test may make the next logins cancel.
package com.a.a;

import android.app.Activity;
import android.content.Context;

public class a_2 {
    private static a_2 instance;
    private static boolean loginCancelled = false;

    private com.a.a.a.a user;

    public static a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /**
     * For tests: while true, a login answers as cancelled by the user.
     */
    public static void setLoginCancelled(boolean cancelled) {
        loginCancelled = cancelled;
    }

    /**
     * Initialises the platform with the app's settings.
     */
    public void a(Context context, b settings) {
    }

    /**
     * Sets the screen orientation of the SDK's pages: 0 landscape, 1 portrait.
     */
    public void a(int orientation) {
    }

    /**
     * Logs in and reports the result to listener at once.
     */
    public void a(Activity activity, c.a listener) {
        if (loginCancelled) {
            listener.onLoginFinished(false, c.LOGIN_CANCEL, "cancelled", null);
            return;
        }
        user = new com.a.a.a.a("10001", "DuokuPlayer");
        listener.onLoginFinished(true, c.NET_LOGIN_SUCCESS, "", user);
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
