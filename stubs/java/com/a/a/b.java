// Stand-in for the Duoku (Baidu) login SDK's platform settings com.a.a.b (the real SDK is not
// available here): b(appKey), a(appSecret), c(appId), a(orientation-or-mode flag).
package com.a.a;

public class b {
    String appKey;
    String appSecret;
    String appId;
    private int mode;

    public void b(String appKey) {
        this.appKey = appKey;
    }

    public void a(String appSecret) {
        this.appSecret = appSecret;
    }

    public void c(String appId) {
        this.appId = appId;
    }

    public void a(int mode) {
        this.mode = mode;
    }
}
