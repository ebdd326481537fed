package com.drateno.sdk.yoping.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Pages.string;
import static testsupport.Pages.view;
import static testsupport.Wait.waitFor;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateno.sdk.yoping.Yodo1Community;
import com.share.android.widget.PullRefreshView;

import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;
import testsupport.Community;
import testsupport.ServerRule;
import testsupport.Tabs;

/**
 * The Home, Topics, Screenshots and Users tabs and the game store, in the window the open button
 * opens, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void tearDown() throws Exception {
        // Resets the community state that every test's opened window leaves behind.
        Community.reset();
    }

    @Test
    public void homeShowsThePlayerCountAndOpensTheGameStore() {
        server.get().installations = 1234;
        ViewGroup contents = Tabs.open(server, Yodo1Community.TAB_HOME);

        TextView count = view(contents, "drateno_community_hot_user_count");
        waitFor("the player count", () -> count.getText().toString().equals(string("drateno_community_hot_active_players", "1234")));
        // Opening the store replaces the Home content: its close view shows and the player count
        // is hidden.
        view(contents, "drateno_yoping_hot_gome_button").performClick();
        assertTrue(view(contents, "drateno_community_hot_game_close").isShown());
        assertFalse(count.isShown());
    }

    @Test
    public void topicsShowsTheGamesTopicsNewestFirst() {
        StandInServer.User ann = server.get().addUser("ann@x.example", "secret1", "Ann");
        StandInServer.User bob = server.get().addUser("bob@x.example", "secret1", "Bob");
        server.get().addTopic(ann, "", "Hello Olympus", null);
        // Bob's topic, added after Ann's and given one reply, must head the list with reply counts
        // 1 and 0.
        server.get().addReply(server.get().addTopic(bob, "", "Any tips?", null), ann, "Jump");

        ListView list = view(Tabs.open(server, Yodo1Community.TAB_TOPICS), "drateno_community_topic_listview");

        assertEquals(List.of("Any tips?", "Hello Olympus"), Tabs.rows(list, "drateno_community_topic_item_content", 2));
        assertEquals(List.of("Bob", "Ann"), Tabs.rows(list, "drateno_community_topic_item_creator_name", 2));
        assertEquals(List.of(string("drateno_community_topicreply_num_show", "1"), string("drateno_community_topicreply_num_show", "0")),
                Tabs.rows(list, "drateno_community_topic_item_reply_num", 2));
        // The newest topic was just created, so its age reads in seconds.
        assertTrue(Tabs.rows(list, "drateno_community_topic_item_create_time", 2).get(0).endsWith("seconds ago"));
    }

    @Test
    public void screenshotsShowsTheScreenshotsWithThumbnailsAndOpensOne() throws Exception {
        StandInServer.User ann = server.get().addUser("ann@x.example", "secret1", "Ann");
        // A topic without an image is left out of the Screenshots list.
        server.get().addTopic(ann, "", "Not a screenshot", null);
        server.get().addTopic(ann, "", "My best throw", Tabs.png());

        ViewGroup contents = Tabs.open(server, Yodo1Community.TAB_SCREENSHOTS);
        ListView list = view(contents, "drateno_yoping_image_list");

        assertEquals(List.of("My best throw"), Tabs.rows(list, "drateno_community_topic_item_content", 1));
        // The row is built straight from the adapter; its thumbnail loads asynchronously, so the
        // test polls until the drawable is a BitmapDrawable.
        View row = list.getAdapter().getView(0, null, list);
        ImageView thumbnail = view(row, "drateno_community_image_thumbnail");
        waitFor("the thumbnail", () -> thumbnail.getDrawable() instanceof BitmapDrawable);
        assertEquals(8, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

        // Clicking the row opens the detail page inside the same contents.
        list.performItemClick(row, 0, 0);
        waitFor("the detail page", () -> view(contents, "drateno_community_topic_detail_creator_name") != null
                && view(contents, "drateno_community_topic_detail_creator_name").isShown());
        TextView creator = view(contents, "drateno_community_topic_detail_creator_name");
        assertEquals("Ann", creator.getText().toString());
    }

    @Test
    public void usersShowsThePlayersAndOpensAProfile() {
        server.get().addUser("ann@x.example", "secret1", "Ann");
        StandInServer.User bob = server.get().addUser("bob@x.example", "secret1", "Bob");
        server.get().addTopic(bob, "", "Bob's topic", null);
        bob.likeCount = 7;

        ViewGroup contents = Tabs.open(server, Yodo1Community.TAB_USERS);
        ListView list = view(contents, "drateno_community_players_listview");

        assertEquals(List.of("Ann", "Bob"), Tabs.rows(list, "drateno_community_users_nickname_id", 2));
        // Position 1 is the second row, Bob.
        list.performItemClick(null, 1, 1);
        TextView name = view(contents, "drateno_community_profile_name_text");
        assertTrue(name.isShown());
        assertEquals("Bob", name.getText().toString());
        TextView counts = view(contents, "drateno_community_profile_counts");
        // The counts come from the server afterwards; they must include Bob's one topic and the 7
        // likes set above.
        waitFor("the server's counts", () -> counts.getText().toString().equals(string("drateno_community_profile_counts", 1, 0, 7, 0)));
        ListView topics = view(contents, "drateno_community_topic_listview");
        assertEquals(List.of("Bob's topic"), Tabs.rows(topics, "drateno_community_topic_item_content", 1));
    }

    /**
     * Feeds a down, a 1000-pixel drag downward and an up straight to onTouchEvent, all with one
     * timestamp, to trigger a pull.
     */
    private static void pull(PullRefreshView view) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 1000, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 1000, 0));
    }

    /**
     * Counts recorded requests ending with the store path.
     */
    private int storeRequests() {
        int n = 0;
        for (String r : server.get().requests()) {
            n += r.endsWith("/2/game/store") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void gameStoreScrolledToTheEndShowsEachGameOnce() {
        for (int i = 1; i <= 17; i++) {
            // Two-digit numbers keep all 17 names distinct.
            server.get().addGame(String.format("Game %02d", i), "http://play.example/" + i);
        }
        ViewGroup contents = Tabs.open(server, Yodo1Community.TAB_HOME);
        view(contents, "drateno_yoping_hot_gome_button").performClick();
        ListView list = view(contents, "drateno_community_topic_listview");
        Tabs.rows(list, "drateno_yoping_hot_game_name", 17);

        // Scrolls to the last row twice; the second scroll must neither load more nor repeat rows.
        for (int scroll = 0; scroll < 2; scroll++) {
            list.setSelection(16);
            waitFor("the end of the list", () -> list.getLastVisiblePosition() >= 16);
        }
        // 17 distinct names, no footer and a single request: everything came in the first reply.
        assertEquals(17, new HashSet<String>(Tabs.rows(list, "drateno_yoping_hot_game_name", 17)).size());
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(1, storeRequests());
    }

    @Test
    public void gameStoreShowsTheCacheThenTheServerPullsPagesAndCloses() throws Exception {
        for (int i = 1; i <= 15; i++) {
            server.get().addGame("Game " + i, "http://play.example/" + i);
        }
        ViewGroup contents = Tabs.open(server, Yodo1Community.TAB_HOME);
        View entry = view(contents, "drateno_yoping_hot_gome_button");

        // First open: nothing cached; the server's reply holds all its 15 games (its total), so no
        // footer offers more.
        entry.performClick();
        ListView list = view(contents, "drateno_community_topic_listview");
        assertEquals("Game 1", Tabs.rows(list, "drateno_yoping_hot_game_name", 15).get(0));
        assertEquals(0, list.getFooterViewsCount());

        // Close, a new game on the server: the next open shows the cached page at once, then the
        // server's answer. A pull while that load runs is ended at once.
        view(contents, "drateno_community_hot_game_close").performClick();
        assertTrue(entry.isShown());
        server.get().addGame("Game 16", "http://play.example/16");
        entry.performClick();
        ListView reopened = view(contents, "drateno_community_topic_listview");
        // The reopened list shows the 15 cached rows at once, before the server's answer adds Game
        // 16.
        assertEquals(15, reopened.getAdapter().getCount() - reopened.getFooterViewsCount());
        PullRefreshView refresh = view(contents, "drateno_community_pull_refresh_viewgroup");
        pull(refresh);
        // A negative top padding on the header means the pull was ended at once and the header
        // hidden again.
        assertTrue(refresh.getChildAt(0).getPaddingTop() < 0);
        assertEquals("Game 16", Tabs.rows(reopened, "drateno_yoping_hot_game_name", 16).get(15));

        // Pull to refresh reloads the first page in place.
        server.get().addGame("Game 17", "http://play.example/17");
        pull(refresh);
        assertEquals("Game 17", Tabs.rows(reopened, "drateno_yoping_hot_game_name", 17).get(16));
        // Three requests: the first open, the reopen and the second pull; the pull during the load
        // sent none.
        assertEquals(3, storeRequests());

        // A failed load shows the request error toast; the close view closes the store.
        server.get().stop();
        // The count before the pull lets the wait detect a new toast.
        int toasts = ShadowToast.shownToastCount();
        pull(refresh);
        waitFor("the error toast", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(string("drateno_yoping_net_error"), ShadowToast.getTextOfLatestToast());
        view(contents, "drateno_community_hot_game_close").performClick();
        assertTrue(entry.isShown());
        // After closing, the store's views are gone from the contents.
        assertNull(view(contents, "drateno_community_hot_game_close"));
    }
}
