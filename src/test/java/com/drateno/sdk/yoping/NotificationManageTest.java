/*
 * Tests inform polling. When the server holds a new inform for the game, the next poll shows a
 * popup with its title and content, marks the button, sends the inform's rewards to the game's
 * callback and stores the last message id. Opening the details opens the window on the inform list
 * and clears the marks until another inform arrives. The second test shows that a level-0 inform
 * is only marked, and that once FEATURE_NOTIFICATION_AND_REWARD is disabled and the game pauses
 * and resumes, no notification request is sent. Community.poll runs a poll tick by hand, and
 * informPolls tells whether a new inform request reached the server.
 */
package com.drateno.sdk.yoping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Wait.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateno.kryptanium.Kryptanium;
import com.drateno.kryptanium.KryptaniumRewardItem;
import com.drateno.util.PrefsCache;
import com.share.android.resource.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;
import testsupport.Community;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class NotificationManageTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Holds each reward as "name=value", followed by "appear" when the window opens.
     */
    private final List<String> events = new ArrayList<String>();

    @After
    public void tearDown() throws Exception {
        Community.reset();
    }

    private static View view(View root, String name) {
        return root.findViewById(ResourceHelper.getViewId(root.getContext(), name));
    }

    /**
     * Returns the most recent PopupWindow the application created, or null if none was ever made.
     * It stays non-null after dismissal, which is why tests also check isShowing.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Returns the index of the last inform request in the log, or -1 before the first one. The log
     * only grows, so a larger index means a later poll went out.
     */
    private int informPolls() {
        return server.get().requests().lastIndexOf("POST api.example /2/notification/inform");
    }

    @Test
    public void aPolledInformPopsUpMarksTheButtonRewardsTheGameAndOpensInTheWindow() {
        StandInServer s = server.get();
        Activity activity = Community.start(server);
        Kryptanium.setCallback(new Kryptanium.Listener() {
            @Override
            public void kryptaniumDidDispatchReward(ArrayList<KryptaniumRewardItem> list) {
                for (KryptaniumRewardItem item : list) {
                    // The value is a double, so a reward of 50 is recorded as "omgtd_souls=50.0".
                    events.add(item.getName() + "=" + item.getValue());
                }
            }

            @Override
            public void kryptaniumDidAppear() {
                events.add("appear");
            }

            @Override
            public void kryptaniumDidDisappear() {
            }
        });
        View button = Community.addButton(activity);
        waitFor("first poll", () -> informPolls() >= 0);
        // The new-message mark sits in the button's root view and stays GONE until some inform is
        // found.
        View mark = view(button.getRootView(), "drateno_community_topic_new_msg_close");
        assertEquals(View.GONE, mark.getVisibility());

        // The last argument is the inform's alert level; level 1 is high enough to pop up. The
        // returned Inform carries its id and a rewards map.
        StandInServer.Inform inform = s.addInform(s.config().gameId, "Gift", "Souls for you", 1);
        inform.rewards.put("omgtd_souls", 50.0);
        int polls = informPolls();
        Community.poll();
        waitFor("inform popup", () -> popup() != null && popup().isShowing());
        View content = popup().getContentView();
        assertEquals("Gift", ((TextView) view(content, "drateno_community_frame_game_inform_title")).getText().toString());
        assertEquals("Souls for you", ((TextView) view(content, "drateno_community_frame_game_inform_content")).getText().toString());
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals("[omgtd_souls=50.0]", events.toString());
        // The popup came from the poll this test triggered, not from the first one.
        assertTrue(informPolls() > polls);
        // The stored last message id is the new inform's id, saved as a string in the data-cache
        // preferences.
        assertEquals("" + inform.id, PrefsCache.getString(activity, "rms_community_datacache_type",
                "rms_community_datacache_name_last_msg_id"));

        // Details: the window opens on the page listing the informs.
        view(content, "drateno_community_frame_game_inform_details").performClick();
        // Idling runs the work the click posts: the popup is dismissed and the window opens.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup().isShowing());
        // The rewards were dispatched once, at popup time; opening the window adds only "appear".
        assertEquals("[omgtd_souls=50.0, appear]", events.toString());
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        TextView listed = (TextView) view(window.getWindow().getDecorView(), "drateno_community_msgbox_item_title");
        assertTrue(listed.isShown());
        assertEquals("Gift", listed.getText().toString());

        // The informs were seen: the marks go until a new inform arrives.
        View homeMark = view(window.getWindow().getDecorView(), "drateno_yoping_tabindicator_new_msg");
        assertEquals(View.GONE, mark.getVisibility());
        assertEquals(View.GONE, homeMark.getVisibility());
        s.addInform(s.config().gameId, "More", "Again", 0);
        Community.poll();
        // A level-0 inform is enough to bring both marks back on the next poll.
        waitFor("marks back", () -> mark.getVisibility() == View.VISIBLE && homeMark.getVisibility() == View.VISIBLE);
    }

    @Test
    public void informsNeedFeature8192AndAnAlertLevelAboveZeroToPopUp() {
        StandInServer s = server.get();
        Activity activity = Community.start(server);
        View button = Community.addButton(activity);
        waitFor("first poll", () -> informPolls() >= 0);

        // Level 0 is listed and marked, but does not pop up.
        s.addInform(s.config().gameId, "Quiet", "No popup", 0);
        Community.poll();
        View mark = view(button.getRootView(), "drateno_community_topic_new_msg_close");
        waitFor("mark", () -> mark.getVisibility() == View.VISIBLE);
        // A level-0 inform creates no PopupWindow at all, so popup() is still null.
        assertNull(popup());

        // Without feature 8192 nothing is polled any more.
        Kryptanium.disableFeatures(Kryptanium.FEATURE_NOTIFICATION_AND_REWARD);
        Kryptanium.onPause(activity);
        Kryptanium.onResume(activity);
        s.addInform(s.config().gameId, "Loud", "Popup", 2);
        int requests = s.requests().size();
        Community.poll();
        Community.poll();
        // Only the requests sent after the count was taken are checked, so the earlier
        // notification polls do not count.
        assertFalse(s.requests().subList(requests, s.requests().size()).toString().contains("/2/notification/"));
        assertNull(popup());
    }
}
