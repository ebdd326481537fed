// Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost), the interstitial and more-apps
// service behind OpenGLView.cb: only the members the game calls. Nothing is shown: each request is
// logged and the delegate hears at once that the window closed.
package com.chartboost.sdk;

import android.util.Log;

public class Chartboost {

    private static Chartboost instance;
    private ChartboostDelegate delegate;

    public static Chartboost sharedChartboost() {
        if (instance == null) {
            instance = new Chartboost();
        }
        return instance;
    }

    public void setDelegate(ChartboostDelegate delegate) {
        this.delegate = delegate;
    }

    public void showInterstitial() {
        Log.i("Chartboost", "showInterstitial");
        if (delegate != null) {
            delegate.didCloseInterstitial("Default");
        }
    }

    public void showMoreApps() {
        Log.i("Chartboost", "showMoreApps");
        if (delegate != null) {
            delegate.didCloseMoreApps();
        }
    }
}
