// Stand-in for the Fuse Powered SDK (com.fusepowered.fuseapi.FuseAPI): only the member the game
// calls. Events are logged under the tag "FuseAPI" and go nowhere else.
package com.fusepowered.fuseapi;

import android.util.Log;

import java.util.HashMap;

public class FuseAPI {

    public static void registerEvent(String name, HashMap<String, String> values) {
        Log.i("FuseAPI", "registerEvent " + name + " " + values);
    }
}
