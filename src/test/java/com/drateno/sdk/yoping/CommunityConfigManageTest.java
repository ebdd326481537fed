/*
 * Checks how the answer to the SDK config read decides whether the button appears and which error,
 * if any, the player is shown. Each addKryptaniumButton call starts a new read, and the server's
 * config fields choose the answer: off, a mapped error code, an unmapped code with a message, or
 * no connection at all. The proxy listener records every listener method by name, so the final
 * assertion proves that none of these reads ran a listener method.
 */
package com.drateno.sdk.yoping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Wait.waitFor;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;

import com.drateno.kryptanium.Kryptanium;
import com.drateno.sdk.yoping.api.CommunityApi;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;
import testsupport.Community;
import testsupport.ServerRule;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class CommunityConfigManageTest {

    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void tearDown() throws Exception {
        Community.reset();
    }

    @Test
    public void onlyAnOnConfigStartsTheButtonAndAFailedReadIsShownUnlessItIs10101() throws Exception {
        StandInServer s = server.get();
        Activity activity = Community.start(server);
        final List<String> events = new ArrayList<String>();
        // A dynamic proxy implements every method of the listener interface with one handler.
        // Returning null is enough because the test only expects void callbacks.
        Yodo1Community.getInstance().setCommunityListener((Yodo1CommunityListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Yodo1CommunityListener.class},
                (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));

        s.config().enabled = false;
        Kryptanium.addKryptaniumButton(new Point(0, 0));
        // Waiting for game id 1 shows that the "off" answer was parsed, even though it adds no
        // button.
        waitFor("config read", () -> CommunityConfigManage.getInstance().getGameId() == 1);

        // A code with a mapped message shows it as a toast; another code shows the server's message.
        s.config().errorCode = 150101;
        Kryptanium.addKryptaniumButton(new Point(0, 0));
        waitFor("toast", () -> ShadowToast.shownToastCount() == 1);
        assertEquals("Your login is no longer valid. Please log in again.", ShadowToast.getTextOfLatestToast());
        s.config().errorCode = 500;
        s.config().errorMsg = "Server busy";
        // For a code with no mapped message, the server's own errorMsg is shown in an alert dialog
        // instead of a toast.
        Kryptanium.addKryptaniumButton(new Point(0, 0));
        waitFor("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Server busy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A failed connection (10101) shows nothing.
        s.stop();
        Kryptanium.addKryptaniumButton(new Point(0, 0));
        // Wait.call blocks until this direct read fails with 10101. Idling the looper afterwards
        // lets any UI from the button's read run. The toast count is still 1 and the latest dialog
        // still shows the earlier message.
        assertEquals(10101, Wait.call(l -> CommunityApi.getInstance().readSdkConfig("key", "1.0", l)).getErrorCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Server busy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // None of the reads added a button, and the listener never ran.
        assertNull(Community.button(activity));
        assertEquals("[]", events.toString());
    }
}
