// Stand-in for the Qihoo 360 game SDK's IDispatcherCallback (the real SDK is not available here).
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
    void onFinished(String data);
}
