/*
 * Runs the game start for a person to read rather than to assert. It launches with FRAMES drawn
 * frames against a fresh server and waits for the SDK's first requests. It then prints which
 * objects are the game, the engine's surface size, the server's requests and any GL threads.
 * Finally it backs out, closes the Activity and prints how many failed native calls were logged.
 * Nothing is asserted, so the result is in the printed lines.
 */
package com.redrocketgames.olympus;

import com.drateno.sdk.YoSDKManage;
import com.melsator.lib.Yodo1Common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

import testsupport.GameLaunch;
import testsupport.ServerRule;
import testsupport.Wait;

/**
 * The README's start command (kept out of the normal suite): mvn -B test -Dtest=GameStart.
 * It does the host's part only: starts the server stand-in, launches the launcher Activity under
 * Robolectric, plays the GL thread's part (a few frames), pauses and closes the game, and prints
 * what happened. The engine stand-in prints its own lines, marked [olympus-engine].
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    /**
     * onDrawFrame runs this many times on the test thread before anything is printed.
     */
    private static final int FRAMES = 100;
    /** Straight to the process's stdout, as the engine stand-in writes, so the lines keep their order. */
    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void start() {
        say("starting the launcher Activity (server stand-in on 127.0.0.1:" + server.get().port() + ")");
        ActivityController<OpenGLView> controller = GameLaunch.start(FRAMES);
        OpenGLView game = controller.get();
        // One log upload and one report show the SDK has finished its init requests before the
        // state is printed.
        Wait.waitFor("SDK init requests", () -> server.get().logs().size() == 1
                && server.get().reports().size() == 1);
        say("game Activity " + game.getClass().getName() + ", MainGame.instance and OpenGLView.instance are it: "
                + (MainGame.instance == game && OpenGLView.instance == game));
        say("engine set up for a surface of " + Yodo1Common.screenWidth + "x" + Yodo1Common.screenHeight + ", " + FRAMES
                + " frames drawn; SDK context is the game: " + (YoSDKManage.getInstance().getContext() == game));
        say("server requests: " + server.get().requests());
        // Lists threads whose names start with GLThread; their state shows whether the view's
        // thread is alive even though it draws nothing.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("GLThread")) {
                say("GL thread " + t.getName() + " " + t.getState() + " (no surface under Robolectric)");
            }
        }
        say("back, pause, destroy");
        // The back press comes first, then the lifecycle down to destroy, in the order a device
        // would run it.
        game.onBackPressed();
        controller.pause().stop().destroy();
        // Counts failed native calls over the whole run, pause and destroy included.
        say("UnsatisfiedLinkError logged: " + ShadowLog.getLogsForTag("UnsatisfiedLinkError").size());
    }

    /**
     * Prefixes every line with [start], so it can be told apart from the engine's own lines on the
     * same stdout.
     */
    private static void say(String line) {
        OUT.println("[start] " + line);
    }
}
