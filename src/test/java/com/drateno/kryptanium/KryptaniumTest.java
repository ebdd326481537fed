/*
 * Drives the public Kryptanium calls end to end under Robolectric against the server that
 * ServerRule supplies, covering start-up configuration, pause and resume polling, config re-reads
 * and the floating button that opens the community window. Each test starts the game with
 * Community.start, then calls the static Kryptanium methods. Work the SDK does in the background
 * is awaited with waitFor before the server's recorded requests are checked; each request is
 * stored as a "METHOD host path" string. The SDK keeps its state in singletons that live as long
 * as the JVM, so every test ends with Community.reset. The events list gathers listener callbacks
 * in the order they arrive.
 */
package com.drateno.kryptanium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Wait.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.sdk.yoping.Yodo1Community;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.manager.UserManager;
import com.drateno.sdk.yoping.profile.BasePage;
import com.drateno.sdk.yoping.profile.HomeContent;
import com.drateno.sdk.yoping.tab.TabController;
import com.drateno.util.PrefsCache;
import com.share.android.resource.ResourceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;
import testsupport.Community;
import testsupport.ServerRule;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class KryptaniumTest {

    /**
     * Each test gets its own server, and server.get() returns it for adding users, changing the
     * config and reading the recorded requests.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Filled only by the listener that listen() installs, so a test compares its toString, such as
     * "[appear, disappear]", to check both which callbacks ran and their order.
     */
    private final List<String> events = new ArrayList<String>();

    @After
    public void tearDown() throws Exception {
        // Runs after every test, pass or fail, so state held in the SDK's singletons does not
        // carry into the next test.
        Community.reset();
    }

    /**
     * Records only the kind of each callback, never the reward items. A test must call it before
     * the button is clicked, or the appear event is lost.
     */
    private void listen() {
        Kryptanium.setCallback(new Kryptanium.Listener() {
            @Override
            public void kryptaniumDidDispatchReward(ArrayList<KryptaniumRewardItem> list) {
                events.add("reward");
            }

            @Override
            public void kryptaniumDidAppear() {
                events.add("appear");
            }

            @Override
            public void kryptaniumDidDisappear() {
                events.add("disappear");
            }
        });
    }

    /**
     * SDK views are found by resource name through ResourceHelper rather than through generated
     * ids; returns null when root holds no view with that id.
     */
    private static View view(View root, String name) {
        return root.findViewById(ResourceHelper.getViewId(root.getContext(), name));
    }

    @Test
    public void startWithAppKeyInitialisesTheSdkForTheBuildTypeAndRegion() {
        StandInServer s = server.get();
        Activity activity = Community.start(server);

        // The manifest's inter build: the international servers, the channel and key given.
        assertEquals(BuildType.INTER, BuildType.getBuildType());
        // With sandbox off, the base URL is the international host with its version-2 path.
        // Setting sandbox below switches it to the sandbox host.
        assertEquals("http://api.example/2/", ApiConfig.getBaseUrl());
        // Passing the request list as the message prints every recorded request if the report is
        // missing.
        assertTrue(s.requests().toString(), s.requests().contains("POST sdk.example /1/report"));
        assertEquals("14", s.reports().get(0).get("type"));
        assertEquals("key", YoSDKManage.getInstance().getAppKey());
        assertEquals("secret", YoSDKManage.getInstance().getAppSecret());
        // The language saved under the init-info preference keys is the default locale's string,
        // for example "en_US".
        assertEquals(Locale.getDefault().toString(), PrefsCache.getString(activity,
                Kryptanium.RMS_TYPE_YODO1INIT_INFO, Kryptanium.RMS_NAME_YODO1INIT_INFO_LANGUAGE));

        // setSandbox changes the base URL at once. The config read that addKryptaniumButton starts
        // then goes to the sandbox host, as the last assertion checks.
        Kryptanium.setSandbox(true);
        assertEquals("http://sandbox.api.example/2/", ApiConfig.getBaseUrl());
        Kryptanium.addKryptaniumButton(new Point(0, 0));
        // The button only appears after the config read comes back, so the test polls for it
        // instead of checking right away.
        waitFor("open button", () -> Community.button(activity) != null);
        assertTrue(s.requests().toString(), s.requests().contains("POST sandbox.api.example /2/sdk/config"));
    }

    @Test
    public void pauseStopsPollingAndResumeOnAnotherActivityMovesTheButton() {
        StandInServer s = server.get();
        Activity first = Community.start(server);
        Community.addButton(first);
        // Waits for the first inform poll, so that the count taken after the pause already
        // includes it.
        waitFor("first poll", () -> s.requests().toString().contains("/2/notification/inform"));

        Kryptanium.onPause(first);
        // After onPause, two manual poll ticks must leave the request count at this value.
        int before = s.requests().size();
        Community.poll();
        Community.poll();
        assertEquals(s.requests().toString(), before, s.requests().size());

        // The game's Activity was recreated: the SDK follows it and the button moves over.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        Kryptanium.onResume(second);
        // onResume makes the resumed activity the SDK's context.
        assertEquals(second, YoSDKManage.getInstance().getContext());
        waitFor("button on the new activity", () -> Community.button(second) != null);
        assertNull(Community.button(first));
        // lastIndexOf only moves past the count saved before the pause if a new inform request
        // went out after the resume.
        waitFor("polling again", () -> s.requests().lastIndexOf("POST api.example /2/notification/inform") > before);
    }

    @Test
    public void resumeReadsTheCommunityConfigAgainAndReportsTheStoredLogin() {
        StandInServer s = server.get();
        Activity activity = Community.start(server);
        s.addUser("ann@x.example", "secret1", "Ann");
        // Wait.call blocks until the login listener answers. The parsed UserInfo becomes the
        // current user, so the resume below has a stored login to report.
        UserManager.getInstance().setUser((UserInfo) Wait.call(
                l -> CommunityApi.getInstance().loginWithEmail("1", "ann@x.example", "secret1", l)).getParseObj());
        // With the config off, the read completes and sets the game id, but no button is added.
        s.config().enabled = false;
        Kryptanium.addKryptaniumButton(new Point(0, 0));
        waitFor("config read", () -> CommunityConfigManage.getInstance().getGameId() == 1);
        assertNull(Community.button(activity));

        // Turned on at the server while the game was away: the next resume shows the button.
        s.config().enabled = true;
        s.config().appName = "Olympus 2";
        // The pause and resume cause a second config read. The new app name proves it happened,
        // because the value changed only at the server.
        Kryptanium.onPause(activity);
        Kryptanium.onResume(activity);
        waitFor("open button", () -> Community.button(activity) != null);
        assertEquals("Olympus 2", CommunityConfigManage.getInstance().getAppName());
        // Exactly one login report arrives, and it carries the stored user's email.
        waitFor("login report", () -> s.loginReports().size() == 1);
        assertEquals("ann@x.example", s.loginReports().get(0).get("email"));
    }

    @Test
    public void theButtonOpensTheWindowWithFiveTabsAndCloseClearsIt() throws Exception {
        Activity activity = Community.start(server);
        listen();
        // Both coordinates fall off the screen. The test expects the button pinned to the right
        // edge minus its own width and to the top, so on a 480-pixel-wide display with a 96-pixel
        // bitmap the left margin would be 384.
        Kryptanium.addKryptaniumButton(new Point(100000, -5));
        waitFor("open button", () -> Community.button(activity) != null);
        View open = Community.button(activity);
        // The point is kept inside the screen.
        int buttonWidth = BitmapFactory.decodeResource(activity.getResources(),
                ResourceHelper.getDrawableId(activity, "drateno_community_show_dialog_img")).getWidth();
        ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) open.getLayoutParams();
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels - buttonWidth, at.leftMargin);
        assertEquals(0, at.topMargin);

        open.performClick();
        // Idling the main looper runs the dialog show and the callbacks that the click posts.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the appear callback has run so far, and no reward was dispatched.
        assertEquals("[appear]", events.toString());
        assertTrue(Yodo1Community.getInstance().isWindowOpened());
        // The tab strip lives in the dialog's decor view. It has five tabs, the first is selected,
        // and its page is the home page, which is visible.
        ViewGroup tabs = (ViewGroup) view(dialog.getWindow().getDecorView(), "drateno_yoping_tabpage_indicator_parentview");
        assertEquals(5, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).isSelected());
        BasePage home = TabController.getInstance().getCurrentTab().getContent();
        assertTrue(home instanceof HomeContent);
        assertTrue(home.getRootView().isShown());

        // The profile tab's image follows the login state.
        ImageView profile = (ImageView) view(tabs.getChildAt(4), "drateno_yoping_tabindicator_image");
        // This is the drawable resource that the profile tab shows while nobody is logged in.
        // getCreatedFromResId reports which resource a drawable was loaded from.
        int loginImage = ResourceHelper.getDrawableId(activity, "drateno_yoping_tabindicator_button_profile_login");
        assertEquals(loginImage, shadowOf(profile.getDrawable()).getCreatedFromResId());
        StandInServer.User ann = server.get().addUser("ann@x.example", "secret1", "Ann");
        // Setting a user built from only an id and a token is enough to switch the icon once the
        // looper is idled. Setting null switches it back.
        UserManager.getInstance().setUser(UserInfo.fromJson(new JSONObject().put("user_id", ann.id).put("token", ann.token)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(loginImage, shadowOf(profile.getDrawable()).getCreatedFromResId());
        UserManager.getInstance().setUser(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loginImage, shadowOf(profile.getDrawable()).getCreatedFromResId());

        // Closing the window fires disappear, marks the window as closed, destroys the home page
        // and leaves no current tab.
        view(dialog.getWindow().getDecorView(), "drateno_yoping_close_dialog").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("[appear, disappear]", events.toString());
        assertFalse(Yodo1Community.getInstance().isWindowOpened());
        assertTrue(home.isDestroyed());
        assertNull(TabController.getInstance().getCurrentTab());

        assertEquals(1, CommunityConfigManage.getInstance().getGameId());
        // Removing the button also resets the game id from 1 to 0.
        Kryptanium.removeKryptaniumButton();
        assertNull(Community.button(activity));
        assertEquals(0, CommunityConfigManage.getInstance().getGameId());
    }
}
