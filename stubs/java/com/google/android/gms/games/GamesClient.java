// Stand-in for the Google Play games client (com.google.android.gms.games.GamesClient): only the
// members the game calls. It connects at once as the one stand-in player; unlocked achievements are
// logged under the tag "GamesClient" and the achievements screen is an intent nothing answers.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

public class GamesClient {

    public static final String PLAYER_ID = "stand-in-player";

    private boolean connected;

    public void connect() {
        connected = true;
        Log.i("GamesClient", "connected as " + PLAYER_ID);
    }

    public boolean isConnected() {
        return connected;
    }

    public void unlockAchievement(String id) {
        Log.i("GamesClient", "unlockAchievement " + id);
    }

    public Intent getAchievementsIntent() {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }
}
