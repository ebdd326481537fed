package com.redrocketgames.olympus;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.drateno.util.Yodo1Logger;
import com.melsator.lib.AndroidNativeInterface;
import com.melsator.lib.MediaPlayerManager;
import com.melsator.lib.Yodo1Common;

import java.util.ArrayList;

/**
 * The game's view and loop. The view gives the surface size and the touches; one plain thread,
 * "GameLoop", drives the engine: once the size is known it hands the engine the activity, the
 * media manager and its paths, initialises it and then runs NativeLoop about 30 times a second.
 * Touch, back, pause and resume are queued as events and run on that thread before the next frame,
 * so the engine is called from one thread. While paused the events still run but no frame does.
 */
public class MainGame extends View implements Runnable {

    private static final String TAG = "MainGame";
    private static final long FRAME_MILLIS = 33;

    /** The context the static game code reads online settings with (the game Activity). */
    public static Context instance;

    private final ArrayList<Runnable> events = new ArrayList<Runnable>();
    private Thread loopThread;
    private volatile boolean running;
    private volatile boolean paused;
    private int surfaceWidth;
    private int surfaceHeight;

    public MainGame(Context context) {
        super(context);
        instance = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Yodo1Logger.info(TAG, "surface " + w + "x" + h);
        surfaceWidth = w;
        surfaceHeight = h;
        Yodo1Common.screenWidth = w;
        Yodo1Common.screenHeight = h;
        if (loopThread == null) {
            running = true;
            loopThread = new Thread(this, "GameLoop");
            loopThread.setDaemon(true);
            loopThread.start();
        } else {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    AndroidNativeInterface.NativeSurfaceChanged();
                }
            });
        }
    }

    @Override
    public void run() {
        Activity activity = (Activity) getContext();
        AndroidNativeInterface.NativeSetMainActivity(activity);
        AndroidNativeInterface.NativeYodo1Common();
        AndroidNativeInterface.NativeYodo1CommonActivity(activity);
        AndroidNativeInterface.NativeSetMediaManager(new MediaPlayerManager());
        if (ResourceDownloader.checkDownloadResource() == 2) {
            AndroidNativeInterface.NativeSetAssetPath(ResourceDownloader.getResourceFile().getAbsolutePath());
        }
        AndroidNativeInterface.NativeInitApplication(activity.getPackageResourcePath(),
                activity.getFilesDir().getAbsolutePath(), surfaceWidth, surfaceHeight);
        AndroidNativeInterface.NativeSurfaceChanged();

        while (running) {
            runEvents();
            if (!paused) {
                AndroidNativeInterface.NativeLoop();
            }
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                break;
            }
        }
        runEvents();
        AndroidNativeInterface.NativeSessionEnd();
        AndroidNativeInterface.NativeDestroy();
        Yodo1Logger.info(TAG, "game loop ended");
    }

    /** Runs the event on the game thread before its next frame. */
    public void queueEvent(Runnable event) {
        synchronized (events) {
            events.add(event);
        }
    }

    private void runEvents() {
        ArrayList<Runnable> toRun;
        synchronized (events) {
            toRun = new ArrayList<Runnable>(events);
            events.clear();
        }
        for (Runnable event : toRun) {
            event.run();
        }
    }

    /**
     * Each touch goes to the engine as (pointer id, phase, x, y), phase being MotionEvent's action:
     * 0 down, 1 up, 2 move, 3 cancel (a second finger's down and up count as down and up).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL) {
            for (int i = 0; i < event.getPointerCount(); i++) {
                queueTouch(event.getPointerId(i), action, event.getX(i), event.getY(i));
            }
        } else {
            int phase = action;
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                phase = MotionEvent.ACTION_DOWN;
            } else if (action == MotionEvent.ACTION_POINTER_UP) {
                phase = MotionEvent.ACTION_UP;
            }
            int index = event.getActionIndex();
            queueTouch(event.getPointerId(index), phase, event.getX(index), event.getY(index));
        }
        return true;
    }

    private void queueTouch(final int id, final int phase, final float x, final float y) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                AndroidNativeInterface.NativeTouchEvent(id, phase, x, y);
            }
        });
    }

    public void onBackPressed() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    AndroidNativeInterface.AndroidBackPressed();
                } catch (UnsatisfiedLinkError e) {
                    Yodo1Logger.error(TAG, "AndroidBackPressed", e);
                }
            }
        });
    }

    public void onPause() {
        paused = true;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                AndroidNativeInterface.NativeGamePause(true);
            }
        });
    }

    public void onResume() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                AndroidNativeInterface.NativeGamePause(false);
            }
        });
        paused = false;
    }

    /** Ends the loop; the game thread ends the engine's session and destroys it, then stops. */
    public void onDestroy() {
        running = false;
        if (loopThread != null) {
            try {
                loopThread.join();
            } catch (InterruptedException e) {
                Yodo1Logger.error(TAG, "join", e);
            }
        }
    }
}
