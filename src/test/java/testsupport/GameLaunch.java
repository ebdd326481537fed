/*
 * Launches OpenGLView through Robolectric and drives its renderer by hand on the calling thread,
 * so engine set-up and all frames have run when start returns. The renderer is taken from the
 * GLSurfaceView that glView finds as the first child of the content frame. onGlThread blocks the
 * caller until its call ends on a separate thread named GLThread.
 */
package testsupport;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.redrocketgames.olympus.OpenGLView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.FutureTask;

/**
 * Starts the game as the device would: the launcher Activity (OpenGLView) through create, start,
 * resume and visible. Robolectric gives the GLSurfaceView no surface, so its GL thread never draws;
 * start(frames) plays that thread's part with the renderer the view was given: onSurfaceCreated,
 * onSurfaceChanged with the view's size, then frames calls of onDrawFrame.
 */
public class GameLaunch {

    public static ActivityController<OpenGLView> start(int frames) {
        ActivityController<OpenGLView> controller = Robolectric.buildActivity(OpenGLView.class).setup();
        GLSurfaceView view = glView(controller.get());
        // Reads the renderer by reflection from GLSurfaceView's private mRenderer field; this
        // throws if that field name does not exist.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        // The GL arguments are null because no GL context exists, so the renderer's code must cope
        // with null.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        for (int i = 0; i < frames; i++) {
            renderer.onDrawFrame(null);
        }
        return controller;
    }

    public static GLSurfaceView glView(OpenGLView game) {
        // The GL view must be child 0 of the content frame; the cast fails if the layout puts
        // another view first.
        return (GLSurfaceView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Runs a call as the engine makes it: on its GL thread, not the main thread. */
    public static void onGlThread(Runnable call) throws Exception {
        // A FutureTask lets get() rethrow the call's exception on the test thread, wrapped in an
        // ExecutionException.
        FutureTask<Void> task = new FutureTask<Void>(call, null);
        new Thread(task, "GLThread").start();
        task.get();
    }
}
