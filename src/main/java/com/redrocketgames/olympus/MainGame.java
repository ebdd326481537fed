/*
 * Bridges the Activity lifecycle and input to the native engine through AndroidNativeInterface.
 * Renderer callbacks run on the GL thread, and touches are posted there with queueEvent. Pause,
 * resume and destroy call the engine from the UI thread, but only while the GL thread is stopped.
 * Engine initialisation waits for the first surface size.
 */
package com.redrocketgames.olympus;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

import com.drateno.kryptanium.Kryptanium;
import com.drateno.utils.ManifestReader;
import com.melsator.lib.AndroidNativeInterface;
import com.melsator.lib.MediaPlayerManager;
import com.melsator.lib.Yodo1Common;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game Activity's engine part (OpenGLView extends it). It shows a GLSurfaceView whose renderer
 * drives the engine on the GL thread: when the surface first gets its size it hands the engine the
 * activity, the media manager and its paths and initialises it; each frame runs NativeLoop. It
 * starts the community SDK with the app key and secret from the manifest, and forwards touch (on
 * the GL thread), pause, resume and destroy. The engine libraries are loaded by AndroidApplication.
 */
public class MainGame extends Activity implements GLSurfaceView.Renderer {

    /** The running game Activity; the static game code reads online settings with it. */
    public static MainGame instance;

    protected GLSurfaceView glView;
    /**
     * Per Activity instance, and read and written only on the GL thread, inside onSurfaceChanged.
     */
    private boolean engineStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        new Yodo1Common(this);

        glView = new GLSurfaceView(this);
        glView.setRenderer(this);
        setContentView(glView);

        // Runs after setContentView, with both keys read from this Activity's own manifest
        // meta-data; a missing key arrives as null.
        Kryptanium.startWithAppKey(this, ManifestReader.getMetaData(this, "KRYPTANIUM_APPKEY"),
                ManifestReader.getMetaData(this, "KRYPTANIUM_APPSECRET"));
        Yodo1Common.KryptaniumCallback();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Stored on every size change, including a surface rebuilt after resume, before choosing
        // between a full start and a size update.
        Yodo1Common.screenWidth = width;
        Yodo1Common.screenHeight = height;
        if (engineStarted) {
            AndroidNativeInterface.NativeSurfaceChanged();
            return;
        }
        // Set first, so later size changes only call NativeSurfaceChanged; the engine gets its
        // activity, Yodo1Common and the media manager before NativeInitApplication.
        engineStarted = true;
        AndroidNativeInterface.NativeSetMainActivity(this);
        AndroidNativeInterface.NativeYodo1Common();
        AndroidNativeInterface.NativeYodo1CommonActivity(this);
        AndroidNativeInterface.NativeSetMediaManager(new MediaPlayerManager());
        // Only when checkDownloadResource returns 2 is the downloaded resource file set as the
        // asset path; otherwise no asset path is set.
        if (ResourceDownloader.checkDownloadResource() == 2) {
            AndroidNativeInterface.NativeSetAssetPath(ResourceDownloader.getResourceFile().getAbsolutePath());
        }
        AndroidNativeInterface.NativeInitApplication(getPackageResourcePath(), getFilesDir().getAbsolutePath(),
                width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        AndroidNativeInterface.NativeLoop();
    }

    /**
     * The game view takes no touch itself, so every touch comes here. Each touch goes to the engine as (pointer id, phase, x, y), phase being MotionEvent's action:
     * 0 down, 1 up, 2 move, 3 cancel (a second finger's down and up count as down and up).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // MOVE and CANCEL concern every finger, so each pointer is sent with its own id and
        // position; a two-finger move, for example, queues two events.
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL) {
            for (int i = 0; i < event.getPointerCount(); i++) {
                queueTouch(event.getPointerId(i), action, event.getX(i), event.getY(i));
            }
        } else {
            // Other actions report only the pointer at the action index. POINTER_DOWN (5) and
            // POINTER_UP (6) become 0 and 1, so every finger starts and ends the same way, and any
            // other code passes through unchanged.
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

    /**
     * The values are copied into final parameters because the MotionEvent is recycled after
     * onTouchEvent returns, while the runnable runs later on the GL thread.
     */
    private void queueTouch(final int id, final int phase, final float x, final float y) {
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                AndroidNativeInterface.NativeTouchEvent(id, phase, x, y);
            }
        });
    }

    /** The GL thread stops drawing first, so the engine is called from one thread at a time. */
    @Override
    protected void onPause() {
        super.onPause();
        glView.onPause();
        Yodo1Common.gamePause = true;
        AndroidNativeInterface.NativeGamePause(true);
        Kryptanium.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Yodo1Common.gamePause = false;
        AndroidNativeInterface.NativeGamePause(false);
        Kryptanium.onResume(this);
        // Restarted last, so the first frame after resume already sees the engine unpaused.
        glView.onResume();
    }

    /** The GL thread is paused since onPause: the engine ends its session and is destroyed here. */
    @Override
    protected void onDestroy() {
        AndroidNativeInterface.NativeSessionEnd();
        AndroidNativeInterface.NativeDestroy();
        super.onDestroy();
    }
}
