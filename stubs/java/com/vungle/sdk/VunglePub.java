// Stand-in for the Vungle video-ad SDK (com.vungle.sdk.VunglePub): only the members the game calls.
// A video shows nothing: displayAdvert posts to the main thread, where the listener set at that
// time hears that the ad started and then that it ended. A video is available unless a test's own
// call to setVideoAvailable(false) says otherwise.
package com.vungle.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class VunglePub {

    public interface EventListener {
        void onVungleAdStart();

        void onVungleAdEnd();

        void onVungleView(double watchedSeconds, double totalAdSeconds);
    }

    private static EventListener listener;
    private static boolean videoAvailable = true;

    /** Test hook. */
    public static void setVideoAvailable(boolean available) {
        videoAvailable = available;
    }

    public static boolean isVideoAvailable() {
        return videoAvailable;
    }

    public static void setEventListener(EventListener eventListener) {
        listener = eventListener;
    }

    public static void displayAdvert() {
        Log.i("VunglePub", "displayAdvert");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // This stub never calls onVungleView, through which the Vungle SDK reports the
                    // seconds watched and the ad's length after a view.
                    listener.onVungleAdStart();
                    listener.onVungleAdEnd();
                }
            }
        });
    }
}
