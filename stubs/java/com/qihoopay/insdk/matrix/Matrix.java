// Stand-in for the Qihoo 360 SDK's Matrix entry point (the real SDK is not available here).
// Its login signs in one stand-in user at once; a test may make the next logins cancel.
package com.qihoopay.insdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
    private static boolean loginCancelled = false;

    /**
     * For tests: while true, a login answers as cancelled by the user.
     */
    public static void setLoginCancelled(boolean cancelled) {
        loginCancelled = cancelled;
    }

    /**
     * The QHOPENSDK_APPKEY meta-data value, or null when it is absent.
     */
    public static String getAppKey(Context context) {
        try {
            ApplicationInfo appi = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appi.metaData == null) {
                return null;
            }
            Object value = appi.metaData.get("QHOPENSDK_APPKEY");
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Answers the login intent at once with an authorization code for the stand-in user, in the
     * form the real SDK uses: {"errno":0,"data":{"code":"..."}}.
     */
    public static void invokeActivity(Activity activity, Intent intent, IDispatcherCallback callback) {
        if (loginCancelled) {
            callback.onFinished("{\"errno\":-1,\"data\":{\"errmsg\":\"cancelled\"}}");
        } else {
            callback.onFinished("{\"errno\":0,\"data\":{\"code\":\"standin360code\"}}");
        }
    }
}
