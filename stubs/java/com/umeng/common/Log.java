// Stand-in for Umeng's com.umeng.common.Log (the Umeng SDK is not available here): writes to
// android.util.Log.
package com.umeng.common;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
