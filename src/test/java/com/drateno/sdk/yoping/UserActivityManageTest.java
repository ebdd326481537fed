/*
 * Tests the user sync. While a user is logged in and the SDK is resumed, it posts /2/user/sync,
 * adds the returned counts to the stored user and marks the button. A logout or an expired token
 * stops the sync. login() creates a server user, logs in through the API and stores the result in
 * UserManager, and that stored user is what the sync runs for. syncs() returns the index of the
 * last sync request, or -1 when there is none.
 */
package com.drateno.sdk.yoping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Wait.waitFor;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.drateno.kryptanium.Kryptanium;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.manager.UserManager;
import com.share.android.resource.ResourceHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;
import testsupport.Community;
import testsupport.Pages;
import testsupport.ServerRule;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class UserActivityManageTest {

    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void tearDown() throws Exception {
        Community.reset();
    }

    /**
     * Returns the server's record of the user so a test can add activity to it or expire its
     * token.
     */
    private StandInServer.User login(Activity activity) {
        StandInServer.User ann = server.get().addUser("ann@x.example", "secret1", "Ann");
        UserInfo user = (UserInfo) Wait.call(l -> CommunityApi.getInstance().loginWithEmail(
                "1", "ann@x.example", "secret1", l)).getParseObj();
        UserManager.getInstance().setUser(user);
        return ann;
    }

    private int syncs() {
        return server.get().requests().lastIndexOf("POST api.example /2/user/sync");
    }

    @Test
    public void theSyncAddsNewCountsToTheStoredUserAndMarksTheButton() {
        StandInServer s = server.get();
        Activity activity = Community.start(server);
        StandInServer.User ann = login(activity);
        // One topic with one reply gives the user a topic count of 1 and a reply count of 1.
        s.addReply(s.addTopic(ann, "Hi", "First", null), ann, "Reply");
        s.activity(ann, "topic_like_count");
        // The like count adds both kinds of like, so these two activities make it 2.
        s.activity(ann, "like_count");

        View button = Community.addButton(activity);
        waitFor("sync", () -> UserManager.getInstance().getUser().getLikeCount() == 2);
        UserInfo user = UserManager.getInstance().getUser();
        assertEquals(1, user.getTopicCount());
        assertEquals(1, user.getReplyCount());
        View mark = button.getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_topic_new_msg_close"));
        assertEquals(View.VISIBLE, mark.getVisibility());

        // The change time was kept: the next sync adds only what is new. The user was stored.
        s.activity(ann, "reply_like_count");
        Community.poll();
        waitFor("second sync", () -> UserManager.getInstance().getUser().getLikeCount() == 3);
        // After release, getUser still returns the same counts, which shows the synced user was
        // stored and not only held in memory.
        UserManager.getInstance().release();
        assertEquals(1, UserManager.getInstance().getUser().getTopicCount());
        assertEquals(3, UserManager.getInstance().getUser().getLikeCount());
    }

    @Test
    public void aStatusFoundBeforeTheButtonIsShownAndClearedOnceTheProfileIsSeen() {
        StandInServer s = server.get();
        Activity activity = Community.start(server);
        StandInServer.User ann = login(activity);
        s.activity(ann, "like_count");
        s.activity(ann, "topic_like_count");
        // onResume alone starts the sync, before any button exists.
        Kryptanium.onResume(activity);
        waitFor("sync", () -> UserManager.getInstance().getUser().getLikeCount() == 2);

        View button = Community.addButton(activity);
        View mark = button.getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_topic_new_msg_close"));
        // A status synced before the button existed still marks the button once it is added.
        assertEquals(View.VISIBLE, mark.getVisibility());
        // Opening the window and then the tab at TAB_PROFILE counts as seeing the profile. After
        // idling, the mark is gone.
        button.performClick();
        ((ViewGroup) Pages.view(Yodo1Community.getInstance().getRootView(), "drateno_yoping_tabpage_indicator_parentview"))
                .getChildAt(Yodo1Community.TAB_PROFILE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, mark.getVisibility());
    }

    @Test
    public void aLoginStartsTheSyncAndALogoutStopsIt() {
        Activity activity = Community.start(server);
        Community.addButton(activity);
        Community.poll();
        // With nobody logged in, even a manual poll sends no sync request.
        assertEquals(-1, syncs());

        login(activity);
        waitFor("sync after login", () -> syncs() >= 0);
        // After logout, idling lets the change take effect. Two more poll ticks must leave the
        // last sync index unchanged.
        UserManager.getInstance().setUser(null);
        shadowOf(Looper.getMainLooper()).idle();
        int syncs = syncs();
        Community.poll();
        Community.poll();
        assertEquals(syncs, syncs());
    }

    @Test
    public void anExpiredLoginDropsTheUserAndEndsTheSync() {
        Activity activity = Community.start(server);
        // Marking the token expired at the server makes the first sync fail, and the SDK then
        // drops the stored user.
        login(activity).tokenExpired = true;

        Community.addButton(activity);
        waitFor("user dropped", () -> UserManager.getInstance().getUser() == null);
        int syncs = syncs();
        Community.poll();
        Community.poll();
        assertEquals(syncs, syncs());
    }
}
