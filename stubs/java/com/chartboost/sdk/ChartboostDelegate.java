// Stand-in for the Chartboost SDK's delegate (com.chartboost.sdk.ChartboostDelegate): only the
// callbacks the game uses.
package com.chartboost.sdk;

public interface ChartboostDelegate {
    void didCloseInterstitial(String location);

    void didCloseMoreApps();
}
