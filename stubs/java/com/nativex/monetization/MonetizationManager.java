// Stand-in for the NativeX monetization SDK (com.nativex.monetization.MonetizationManager): only the
// member the game calls. An ad shows nothing: it is logged as shown and dismissed at once.
package com.nativex.monetization;

import android.app.Activity;
import android.util.Log;

import com.nativex.monetization.enums.NativeXAdPlacement;

public class MonetizationManager {

    public static void showAd(Activity activity, NativeXAdPlacement placement) {
        Log.i("MonetizationManager", "showAd " + placement + ": shown");
        Log.i("MonetizationManager", "showAd " + placement + ": dismissed");
    }
}
