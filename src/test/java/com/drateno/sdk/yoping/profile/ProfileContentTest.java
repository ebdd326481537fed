/*
 * Walks the Profile tab of the community window through login, profile display, navigation to the
 * edit pages and logout, all against StandInServer. Community.start opens the SDK's activity, and
 * Community.reset clears that state after the test. tabImage reads the resource id the tab
 * indicator's drawable was created from, which lets the test tell the logged-out tab image from
 * the logged-in one.
 */
package com.drateno.sdk.yoping.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Pages.string;
import static testsupport.Pages.toastAfter;
import static testsupport.Pages.type;
import static testsupport.Pages.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.sdk.yoping.Yodo1Community;
import com.drateno.sdk.yoping.manager.UserManager;
import com.share.android.resource.ResourceHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;
import testsupport.Community;
import testsupport.ServerRule;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ProfileContentTest {

    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void tearDown() throws Exception {
        Community.reset();
    }

    /**
     * Uses Robolectric's shadow to get the resource id the indicator image was created from, so it
     * can be compared with ResourceHelper ids.
     */
    private int tabImage(ViewGroup indicator) {
        ImageView image = view(indicator, "drateno_yoping_tabindicator_image");
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void profileTabLeadsToLoginThenShowsTheUserEditsAndLogsOut() {
        Activity activity = Community.start(server);
        // Dropping the in-memory user makes the Profile tab start logged out.
        UserManager.getInstance().release();
        StandInServer.User ann = server.get().addUser("ann@x.example", "secret1", "Ann");
        // Seeded on the server so that the profile's counts text shows 3 and 5.
        ann.topicCount = 3;
        ann.likeCount = 5;

        // The player opens the window and taps the Profile tab.
        Community.addButton(activity).performClick();
        View window = Yodo1Community.getInstance().getRootView();
        ViewGroup tabs = view(window, "drateno_yoping_tabpage_indicator_parentview");
        ViewGroup contents = view(window, "drateno_yoping_tabpage_content_parentview");
        // The tab indicators are children of the indicator view, in the order given by the TAB_
        // constants.
        ViewGroup tab = (ViewGroup) tabs.getChildAt(Yodo1Community.TAB_PROFILE);
        tab.performClick();

        // Logged out: the login page covers the profile.
        assertEquals(ResourceHelper.getDrawableId(activity, "drateno_yoping_tabindicator_button_profile_login"), tabImage(tab));
        assertTrue(view(contents, "drateno_kt_login_slidingdrawer").isShown());
        type(contents, "drateno_community_user_login_email", "ann@x.example");
        type(contents, "drateno_community_user_login_password", "secret1");
        toastAfter(view(contents, "drateno_community_user_login_login_button"));
        // The login answer arrives asynchronously, and the profile view replaces the login page
        // only after it, so the test polls for the profile name.
        Wait.waitFor("the profile of the new user", () -> view(contents, "drateno_community_profile_name_text") != null
                && view(contents, "drateno_community_profile_name_text").isShown());
        // The login page has left the view tree, and the tab image has changed.
        assertNull(view(contents, "drateno_kt_login_slidingdrawer"));
        int loginImage = ResourceHelper.getDrawableId(activity, "drateno_yoping_tabindicator_button_profile_login");
        assertNotEquals(loginImage, tabImage(tab));
        assertEquals("Ann", ((TextView) view(contents, "drateno_community_profile_name_text")).getText().toString());
        // 3 and 5 come from Ann's seeded topicCount and likeCount.
        assertEquals(string("drateno_community_profile_counts", 3, 0, 5, 0),
                ((TextView) view(contents, "drateno_community_profile_counts")).getText().toString());

        // Each edit button opens its mode of EditUserProfilePage; its back view returns.
        String[][] modes = {{"drateno_community_profile_set_password", "drateno_community_change_password"},
                {"drateno_community_profile_set_nickname", "drateno_community_user_info_title_set_nickname"},
                {"drateno_community_profile_set_email", "drateno_community_user_info_title_set_bind_email"}};
        for (String[] mode : modes) {
            view(contents, mode[0]).performClick();
            // Each edit page is added as the last child of contents.
            View edit = contents.getChildAt(contents.getChildCount() - 1);
            assertTrue(view(edit, "drateno_community_user_change_edit_one").isShown());
            assertEquals(string(mode[1]), ((TextView) view(edit, "drateno_yoping_titlebar_title")).getText().toString());
            // The left title-bar button closes the edit page, and the profile's button shows
            // again.
            view(edit, "drateno_yoping_titlebar_left").performClick();
            assertTrue(view(contents, mode[0]).isShown());
        }

        // Logging out empties the store, the tab image follows and the login page is back.
        view(contents, "drateno_community_profile_logout").performClick();
        // Logout completes asynchronously, so the test polls until the login page is shown again.
        Wait.waitFor("the login page", () -> view(contents, "drateno_kt_login_slidingdrawer") != null
                && view(contents, "drateno_kt_login_slidingdrawer").isShown());
        assertEquals(loginImage, tabImage(tab));
        // After release() getUser() reads from storage, so null shows that logout also cleared the
        // saved user.
        UserManager.getInstance().release();
        assertNull(UserManager.getInstance().getUser());
    }
}
