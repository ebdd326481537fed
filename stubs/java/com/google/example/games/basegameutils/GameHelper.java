// Stand-in for the Google Play game-services sign-in helper
// (com.google.example.games.basegameutils.GameHelper): only the members the game calls. A sign-in
// succeeds at once with the one stand-in player, unless a test's own call to setCancelSignIn(true)
// makes it report a failed (cancelled) sign-in.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.games.GamesClient;

public class GameHelper {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private static boolean cancelSignIn;

    private final GamesClient gamesClient = new GamesClient();
    private GameHelperListener listener;

    /** Test hook: true makes every sign-in report failure, as a cancelled one does. */
    public static void setCancelSignIn(boolean cancel) {
        cancelSignIn = cancel;
    }

    public GameHelper(Activity activity) {
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public void beginUserInitiatedSignIn() {
        if (cancelSignIn) {
            Log.i("GameHelper", "sign-in cancelled");
            listener.onSignInFailed();
        } else {
            gamesClient.connect();
            listener.onSignInSucceeded();
        }
    }

    public boolean isSignedIn() {
        return gamesClient.isConnected();
    }

    public GamesClient getGamesClient() {
        return gamesClient;
    }
}
