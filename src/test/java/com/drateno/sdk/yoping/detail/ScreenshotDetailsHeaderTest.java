/*
 * Tests the screenshot detail page against a StandInServer supplied by ServerRule. Each test seeds
 * users, topics and replies on the server and opens the page, either from the screenshots tab list
 * or directly through page(). It then clicks views found by resource name and checks both what the
 * page shows and what the server recorded. The logged-in user lives in the UserManager singleton,
 * which login() overwrites between steps. Views that load asynchronously are awaited with waitFor
 * before they are clicked or read.
 */
package com.drateno.sdk.yoping.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Pages.string;
import static testsupport.Pages.toastAfter;
import static testsupport.Pages.view;
import static testsupport.Wait.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateno.sdk.yoping.Yodo1Community;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.data.struct.Topic;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.manager.UserManager;
import com.drateno.sdk.yoping.profile.FullImagePage;
import com.drateno.sdk.yoping.responseparse.ImageTopicPagination;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;
import testsupport.Community;
import testsupport.Pages;
import testsupport.ServerRule;
import testsupport.Tabs;
import testsupport.Wait;

/**
 * The screenshot detail page (FullImagePage with its ScreenshotDetailsHeader) against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotDetailsHeaderTest {

    /**
     * The rule provides the server object that server.get() returns, which each test uses to seed
     * data and read back likes, reports and screenshots.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void tearDown() throws Exception {
        // Resets the community state built through Community and Tabs after each test.
        Community.reset();
    }

    /** Stores the user as logged in, with that id and token. */
    private static void login(String userId, String token) {
        // JSONObject.put and UserInfo.fromJson can throw checked exceptions, so the call is
        // wrapped and rethrown unchecked; callers then need no throws clause.
        try {
            // Only user_id, nickname and token are stored, and the nickname is always "me". Names
            // checked on screen therefore come from the server's records, not from this user.
            UserManager.getInstance().setUser(UserInfo.fromJson(new JSONObject()
                    .put("user_id", userId).put("nickname", "me").put("token", token)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The detail page of the server's newest screenshot, in the SDK's activity. */
    private FullImagePage page() {
        // Wait.call runs the request and returns the response handed to the callback l. The parse
        // object is cast to ImageTopicPagination and its first topic is taken, so the server must
        // hold at least one screenshot or get(0) throws.
        Topic topic = ((ImageTopicPagination) Wait.call(l -> CommunityApi.getInstance().getScreenshotTopics(1, 0, 1, l))
                .getParseObj()).getTopics().get(0);
        FullImagePage page = Pages.host(new FullImagePage(true, topic));
        // Runs the work posted to the main looper so the page's views are filled before the caller
        // looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Taps the positive button of the most recently shown AlertDialog. It must follow the click
     * that opened the confirmation; otherwise an older dialog, or none, is used.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(View root, String name) {
        return ((TextView) view(root, name)).getText().toString();
    }

    @Test
    public void likeReachesTheServerAndTheViewAndTheCreatorOpens() throws Exception {
        StandInServer.User ann = server.get().addUser("ann@x.example", "secret1", "Ann");
        StandInServer.User bob = server.get().addUser("bob@x.example", "secret1", "Bob");
        StandInServer.Topic shot = server.get().addTopic(ann, "", "My best throw", Tabs.png());
        server.get().addReply(shot, bob, "Nice one");
        ViewGroup contents = Tabs.open(server, Yodo1Community.TAB_SCREENSHOTS);
        // Bob logs in after the tab opens but before the row is clicked, so the detail page is
        // built for him as a non-owner.
        login(bob.id, bob.token);

        ListView list = view(contents, "drateno_yoping_image_list");
        // Tabs.rows reads the content text of the list rows, here expecting one, so the seeded
        // topic is in the list before its row is clicked.
        Tabs.rows(list, "drateno_community_topic_item_content", 1);
        list.performItemClick(null, 0, 0);
        // The thumbnail is the first child of the image group. Its drawable is set later, so the
        // test polls until it is non-null.
        ImageView thumbnail = (ImageView) ((ViewGroup) view(contents, "drateno_community_topic_detail_image_group")).getChildAt(0);
        waitFor("the thumbnail", () -> thumbnail.getDrawable() != null);
        ListView replies = view(contents, "drateno_community_topicrepley_listview");
        assertEquals(List.of("Nice one"), Tabs.rows(replies, "drateno_community_topicreply_item_content", 1));
        assertEquals(string("drateno_community_topicreply_num_show", "1"), text(contents, "drateno_community_topic_detail_reply_num"));

        // toastAfter clicks the like button and returns the toast text; the server's like count is
        // checked only after that toast.
        assertEquals(string("drateno_community_like_image"), toastAfter(view(contents, "drateno_community_topic_detail_button_like")));
        assertEquals(1, shot.likes);
        assertEquals("1", text(contents, "drateno_community_topic_detail_button_like"));

        // The creator's head opens the profile inside the same contents view, so the profile's
        // views are looked up from contents.
        view(contents, "drateno_community_topic_detail_creator_head").performClick();
        TextView name = view(contents, "drateno_community_profile_name_text");
        assertTrue(name.isShown());
        assertEquals("Ann", name.getText().toString());
        // Ann's profile lists her single topic.
        Tabs.rows((ListView) view(contents, "drateno_community_topic_listview"), "drateno_community_topic_item_content", 1);
    }

    @Test
    public void reportDeleteLikeFollowOwnerAndLoginCountsCapAndLongContentExpands() throws Exception {
        // This test opens pages through page() instead of a tab list, so the community is started
        // and its button added first.
        Community.addButton(Community.start(server));
        StandInServer.User ann = server.get().addUser("ann@x.example", "secret1", "Ann");
        StandInServer.User bob = server.get().addUser("bob@x.example", "secret1", "Bob");
        // Four lines of content are more than the two shown collapsed, so the expand control must
        // appear.
        StandInServer.Topic shot = server.get().addTopic(ann, "", "line 1\nline 2\nline 3\nline 4", Tabs.png());
        // Starting at 99 means the logged-out clicks must leave the count unchanged, while one
        // real like takes it to 100, shown as "99+".
        shot.likes = 99;

        // Logged out: report shows, delete does not; like and report lead to the login page.
        UserManager.getInstance().setUser(null);
        FullImagePage page = page();
        View root = page.getRootView();
        assertTrue(view(root, "drateno_community_topic_detail_button_report").isShown());
        assertFalse(view(root, "drateno_community_topic_detail_button_delete").isShown());
        for (String action : new String[] {"drateno_community_topic_detail_button_like", "drateno_community_topic_detail_button_report"}) {
            view(root, action).performClick();
            // The login page is added as the second child of the detail page root's parent. Its
            // left title-bar button backs out of it before the next action is tried.
            View loginPage = ((ViewGroup) root.getParent()).getChildAt(1);
            assertTrue(view(loginPage, "drateno_kt_login_slidingdrawer").isShown());
            view(loginPage, "drateno_yoping_titlebar_left").performClick();
        }
        // Neither logged-out click reached the server.
        assertEquals(99, shot.likes);

        // Two lines of four show, with "more"; it expands to four and retracts to two.
        TextView content = view(root, "drateno_community_topic_detail_content");
        TextView control = view(root, "drateno_community_topic_detail_content_control");
        // Collapsed shows 2 lines, expanded shows all 4, and a second click on the control
        // collapses back to 2.
        assertEquals(2, content.getMaxLines());
        assertEquals(string("drateno_community_topic_detail_more"), control.getText().toString());
        assertTrue(control.isShown());
        control.performClick();
        assertEquals(4, content.getMaxLines());
        assertEquals(string("drateno_community_topic_detail_retract"), control.getText().toString());
        control.performClick();
        assertEquals(2, content.getMaxLines());
        // Closed so that the next page() builds a new page that reads the new login.
        page.close();

        // Someone else's screenshot: report (confirmed) is recorded; a like from 99 shows "99+".
        login(bob.id, bob.token);
        page = page();
        root = page.getRootView();
        assertFalse(view(root, "drateno_community_topic_detail_button_delete").isShown());
        view(root, "drateno_community_topic_detail_button_report").performClick();
        confirm();
        // The report request runs after confirm() asynchronously, so the test polls the server's
        // reporter set for Bob.
        waitFor("the report", () -> shot.reporters.contains(bob));
        assertEquals("99", text(root, "drateno_community_topic_detail_button_like"));
        // The toast text is ignored here. The like takes the count from 99 to 100, which passes
        // the cap and is shown as "99+".
        toastAfter(view(root, "drateno_community_topic_detail_button_like"));
        assertEquals("99+", text(root, "drateno_community_topic_detail_button_like"));
        page.close();

        // Over 99 likes and replies show "99+"; a short content has no expand control.
        StandInServer.Topic busy = server.get().addTopic(ann, "", "short", Tabs.png());
        // Both 100 likes and 100 replies exceed 99 by one, so each count is capped and shown as
        // "99+".
        busy.likes = 100;
        for (int i = 0; i < 100; i++) {
            server.get().addReply(busy, bob, "r" + i);
        }
        page = page();
        root = page.getRootView();
        assertEquals("99+", text(root, "drateno_community_topic_detail_button_like"));
        assertEquals(string("drateno_community_topicreply_num_show", "99+"), text(root, "drateno_community_topic_detail_reply_num"));
        // "short" fits within two lines, so no expand control is shown.
        assertFalse(view(root, "drateno_community_topic_detail_content_control").isShown());
        page.close();

        // Own screenshot: delete shows, report does not.
        login(ann.id, ann.token);
        page = page();
        root = page.getRootView();
        // The newest topic is Ann's, so as its owner she sees delete and no report.
        assertTrue(view(root, "drateno_community_topic_detail_button_delete").isShown());
        assertFalse(view(root, "drateno_community_topic_detail_button_report").isShown());
    }

    @Test
    public void deleteByTheOwnerClosesThePageAndByAnyoneElseIsRefused() throws Exception {
        StandInServer.User ann = server.get().addUser("ann@x.example", "secret1", "Ann");
        StandInServer.User bob = server.get().addUser("bob@x.example", "secret1", "Bob");
        server.get().addTopic(ann, "", "Older", Tabs.png());
        server.get().addTopic(ann, "", "My best throw", Tabs.png());
        ViewGroup contents = Tabs.open(server, Yodo1Community.TAB_SCREENSHOTS);
        ListView list = view(contents, "drateno_yoping_image_list");
        Tabs.rows(list, "drateno_community_topic_item_content", 2);

        // A stored login with Ann's id but Bob's token shows delete; the server refuses it.
        login(ann.id, bob.token);
        list.performItemClick(null, 0, 0);
        View delete = view(contents, "drateno_community_topic_detail_button_delete");
        delete.performClick();
        // The toast count is taken before confirming so that waitFor sees the new toast and not an
        // earlier one.
        int toasts = ShadowToast.shownToastCount();
        confirm();
        waitFor("the refusal", () -> ShadowToast.shownToastCount() > toasts);
        // The server's refusal message is shown as it is.
        assertEquals("not the owner", ShadowToast.getTextOfLatestToast());
        // Both screenshots are still on the server, and the page stays open.
        assertEquals(2, server.get().screenshots().size());
        assertTrue(delete.isShown());

        // Ann herself: the screenshot goes, the page closes, the list and her counts follow.
        view(contents, "drateno_yoping_titlebar_left").performClick();
        login(ann.id, ann.token);
        list.performItemClick(null, 0, 0);
        view(contents, "drateno_community_topic_detail_button_delete").performClick();
        final int before = ShadowToast.shownToastCount();
        confirm();
        // The deletion answers asynchronously; its success toast marks the moment to check server,
        // list and counts.
        waitFor("the deletion", () -> ShadowToast.shownToastCount() > before);
        assertEquals(string("drateno_community_img_delete_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.get().screenshots().size());
        assertTrue(list.isShown());
        // The list now holds only "Older", the one screenshot left on the server.
        assertEquals(List.of("Older"), Tabs.rows(list, "drateno_community_topic_item_content", 1));
        // The stored user's image count is refreshed after the deletion, falling from 2 to 1, so
        // the test polls for it.
        waitFor("the refreshed counts", () -> UserManager.getInstance().getUser().getImageCount() == 1);
        // The closed detail page's views have left the tree, so the lookup returns null.
        assertNull(view(contents, "drateno_community_topic_detail_button_delete"));
    }
}
