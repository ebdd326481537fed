/*
 * Checks the launch done through GameLaunch against a fresh server. The game Activity becomes both
 * static instances, the engine gets the GL view's size, nativeInit runs without a failed native
 * call, and the SDK starts on the game and sends its init requests. A second test checks that a
 * single launch begins an analytics session.
 */
package com.redrocketgames.olympus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import com.drateno.common.analytics.Yodo1Analytics;
import com.drateno.sdk.YoSDKManage;
import com.melsator.lib.Yodo1Common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testsupport.GameLaunch;
import testsupport.ServerRule;
import testsupport.Wait;

/**
 * The launcher Activity, started as the start command starts it, loads and initialises the
 * engine, starts the SDK and runs frames. Every AndroidNativeInterface wrapper logs a failed native
 * call (library not loaded or a native not bound) under the tag UnsatisfiedLinkError, so none
 * logged means the load, the set-up calls, nativeInit and each frame's NativeLoop reached the
 * engine library.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void launcherStartsEngineSdkAndLoop() {
        // Three frames run NativeLoop more than once, so a failure on a later frame would also be
        // logged.
        OpenGLView game = GameLaunch.start(3).get();

        assertSame(game, MainGame.instance);
        assertSame(game, OpenGLView.instance);
        GLSurfaceView view = GameLaunch.glView(game);
        // The view needs a real size; with a size of zero, the match against screenWidth and
        // screenHeight would prove little.
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        assertEquals(view.getWidth(), Yodo1Common.screenWidth);
        assertEquals(view.getHeight(), Yodo1Common.screenHeight);
        assertTrue(ShadowLog.getLogsForTag("LANGUAGE").toString().contains("nativeInit()"));
        // An empty log list prints as [], and any logged failure shows up in the assertion
        // message.
        assertEquals("[]", ShadowLog.getLogsForTag("UnsatisfiedLinkError").toString());

        // Kryptanium.startWithAppKey: the SDK runs on the game Activity and sends its init requests.
        assertSame(game, YoSDKManage.getInstance().getContext());
        // Waits for the SDK's requests made off the test thread. The config path confirms that the
        // OAuth step ran.
        Wait.waitFor("SDK init requests", () -> server.get().logs().size() == 1
                && server.get().reports().size() == 1
                && server.get().requests().toString().contains("/1/oauth/config"));
    }

    @Test
    public void firstLaunchStartsAnAnalyticsSession() {
        // The controller is not kept; the session flag is read right after the launch.
        GameLaunch.start(1);

        assertTrue(Yodo1Analytics.hasStartedSession());
    }
}
