// Stand-in for the Kontagent analytics SDK (com.kontagent.Kontagent): only the members the game
// calls. Events are logged under the tag "Kontagent" and go nowhere else.
package com.kontagent;

import android.util.Log;

import java.util.Map;

public class Kontagent {

    public static void customEvent(String name, Map<String, String> params) {
        Log.i("Kontagent", "customEvent " + name + " " + params);
    }

    public static void revenueTracking(int value, Map<String, String> params) {
        Log.i("Kontagent", "revenueTracking " + value + " " + params);
    }
}
