/*
 * Tests EditUserProfilePage against StandInServer in its three modes; as the checks show, mode 1
 * edits the nickname, mode 0 the password and mode 2 binds an email. setUp logs Ann in through the
 * real login request so the page has a valid token. submit() types into the page's one or two
 * fields, taps the title bar's right button and returns the toast shown. The tests check that
 * local validation rejects input before any request is sent, that each server error maps to its
 * mode's text, and that a success updates both the server and the stored user.
 */
package com.drateno.sdk.yoping.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Pages.host;
import static testsupport.Pages.string;
import static testsupport.Pages.toastAfter;
import static testsupport.Pages.type;
import static testsupport.Pages.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drateno.sdk.yoping.ErrorCodeMap;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.manager.UserManager;
import com.share.util.DateUtils;

import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;
import testsupport.ServerRule;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class EditUserProfilePageTest {

    /**
     * Provides the server that server.get() returns for seeding users and reading requests.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Ann's server-side record. Tests set its blocked field directly to steer the server's answers
     * and read her fields to see what changed.
     */
    private StandInServer.User ann;

    @Before
    public void setUp() {
        // The SDK is started before UserManager is used. release() then drops the in-memory user
        // so that the setUser call below is the only login in force.
        server.startSdk();
        UserManager.getInstance().release();
        ann = server.get().addUser("ann@x.example", "secret1", "Ann");
        // Wait.call returns the login response, whose parse object is the UserInfo holding Ann's
        // token.
        UserManager.getInstance().setUser((UserInfo) Wait.call(
                l -> CommunityApi.getInstance().loginWithEmail("1", "ann@x.example", "secret1", l)).getParseObj());
    }

    /** Types the inputs (null leaves one as it is) and taps the title bar's right button. */
    private String submit(EditUserProfilePage page, String first, String second) {
        // A null argument skips typing, so the field keeps what it held, for example the nickname
        // filled in when the page opened.
        if (first != null) {
            type(page.getRootView(), "drateno_community_user_change_edit_one", first);
        }
        if (second != null) {
            type(page.getRootView(), "drateno_community_user_change_edit_two", second);
        }
        return toastAfter(view(page.getRootView(), "drateno_yoping_titlebar_right"));
    }

    @Test
    public void aNewNicknameReachesTheServerAndTheStoredUser() {
        // Mode 1 fills the first field with the current nickname, shows the nickname title and
        // hides the second field.
        EditUserProfilePage page = host(new EditUserProfilePage(1));
        EditText edit = view(page.getRootView(), "drateno_community_user_change_edit_one");
        assertEquals("Ann", edit.getText().toString());
        // The hint is formatted with the length bounds 2 and 30, the same numbers the nickname
        // error uses.
        assertEquals(string("drateno_community_nickname_hint_register", 2, 30), edit.getHint().toString());
        assertEquals(string("drateno_community_user_info_title_set_nickname"),
                ((TextView) view(page.getRootView(), "drateno_yoping_titlebar_title")).getText().toString());
        assertEquals(View.GONE, view(page.getRootView(), "drateno_community_user_change_edit_two").getVisibility());

        assertEquals(string("drateno_community_tip_setting_success"), submit(page, "Annie", null));
        // A successful submit destroys the page.
        assertTrue(page.isDestroyed());
        assertEquals("Annie", ann.nickname);
        assertEquals("Annie", UserManager.getInstance().getUser().getNickname());
        // release() drops the in-memory user, so reading "Annie" again afterwards shows the new
        // nickname was also saved to storage.
        UserManager.getInstance().release();
        assertEquals("Annie", UserManager.getInstance().getUser().getNickname());
    }

    @Test
    public void nicknamePasswordAndEmailAreCheckedBeforeAnyRequest() {
        EditUserProfilePage page = host(new EditUserProfilePage(1));
        // An empty nickname gets its own message before the length check runs.
        assertEquals(string("drateno_community_input_nickname_empty"), submit(page, "", null));
        assertEquals(string("drateno_community_input_nickname_illegal", 2, 30), submit(page, "A", null));
        // Thirty-one ASCII characters are one over the upper bound of 30.
        assertEquals(string("drateno_community_input_nickname_illegal", 2, 30),
                submit(page, "abcdefghijklmnopqrstuvwxyz01234", null));
        // Non-ASCII characters count twice: sixteen of them are too long, one is long enough.
        assertEquals(string("drateno_community_input_nickname_illegal", 2, 30),
                submit(page, "安安安安安安安安安安安安安安安安", null));

        page = host(new EditUserProfilePage(0));
        // In mode 0 the first field is the old password and the second the new one. Each is
        // checked for emptiness and then against the bounds 6 to 18.
        assertEquals(string("drateno_community_input_password_empty"), submit(page, "", "secret2"));
        assertEquals(string("drateno_community_input_password_illegal", 6, 18), submit(page, "12345", "secret2"));
        assertEquals(string("drateno_community_input_password_illegal", 6, 18),
                submit(page, "1234567890123456789", "secret2"));
        // A space fails the format check even though the length is within bounds.
        assertEquals(string("drateno_community_tip_pwd_format_error"), submit(page, "secret 1", "secret2"));
        // Four non-ASCII characters count as eight, which is within bounds, but they fail the
        // format check.
        assertEquals(string("drateno_community_tip_pwd_format_error"), submit(page, "密码密码", "secret2"));
        // A valid old password with a 5-character new one is still rejected before any request.
        assertEquals(string("drateno_community_input_password_illegal", 6, 18), submit(page, "secret1", "12345"));

        page = host(new EditUserProfilePage(2));
        // In mode 2 the first field is the email and the second a password; the password is only
        // checked once the email passes.
        assertEquals(string("drateno_community_input_email_empty"), submit(page, "", "secret2"));
        assertEquals(string("drateno_community_input_email_illegal"), submit(page, "ann@x", "secret2"));
        assertEquals(string("drateno_community_input_password_empty"), submit(page, "ann@y.example", ""));

        assertFalse(server.get().requests().toString().contains("/2/user/update"));
        assertFalse(server.get().requests().toString().contains("/2/user/change_password"));
        assertFalse(server.get().requests().toString().contains("/2/user/bind_email"));
        assertEquals("Ann secret1", ann.nickname + " " + ann.password);
        // Ending on a success shows that the page does accept input, so the earlier rejections
        // came from the checks.
        assertEquals(string("drateno_community_tip_setting_success"), submit(host(new EditUserProfilePage(1)), "安", null));
    }

    @Test
    public void serverErrorsMapToEachModesTexts() {
        server.get().addUser("bob@x.example", "secret9", "Bob");
        // The blocked value is in seconds and is multiplied by 1000 for Date, which counts
        // milliseconds, before DateUtils formats it into the expected message.
        String blockedUntil = string("drateno_community_failed_with_blacklist_with_time",
                DateUtils.format(new Date(1700000000L * 1000)));

        EditUserProfilePage page = host(new EditUserProfilePage(1));
        // Bob already holds that nickname.
        assertEquals(string("drateno_community_tip_nickname_already_exist"), submit(page, "Bob", null));
        // A blocked value of "0" gives the message without a time, a non-zero one gives the dated
        // message, and null clears the block for the next steps.
        ann.blocked = "0";
        assertEquals(string("drateno_community_failed_with_blacklist"), submit(page, "Annie", null));
        ann.blocked = "1700000000";
        assertEquals(blockedUntil, submit(page, "Annie", null));
        ann.blocked = null;

        page = host(new EditUserProfilePage(0));
        // "secret2" is not Ann's current password, so the old-password error is returned; reusing
        // "secret1" as the new one gives the same-password error.
        assertEquals(string("drateno_community_tip_pwd_error_old"), submit(page, "secret2", "secret3"));
        assertEquals(string("drateno_community_tip_pwd_error_same"), submit(page, "secret1", "secret1"));
        ann.blocked = "1700000000";
        assertEquals(blockedUntil, submit(page, "secret1", "secret3"));
        ann.blocked = null;

        page = host(new EditUserProfilePage(2));
        // Bob's email is already taken.
        assertEquals(string("drateno_community_tip_account_already_exist"), submit(page, "bob@x.example", "secret2"));
        ann.blocked = "0";
        assertEquals(string("drateno_community_failed_with_blacklist"), submit(page, "ann@y.example", "secret2"));
        ann.blocked = null;

        // An unknown token is a code ErrorCodeMap names: its text wins in every mode.
        String invalid = ErrorCodeMap.getErrorMessages().get("150101");
        // With an unknown token the server answers with a code that ErrorCodeMap maps, and that
        // text is shown in both the email and nickname modes.
        UserManager.getInstance().getUser().setToken("gone");
        assertEquals(invalid, submit(page, "ann@y.example", "secret2"));
        assertEquals(invalid, submit(host(new EditUserProfilePage(1)), "Annie", null));
        assertFalse(page.isDestroyed());
        // None of the failed submits changed Ann's record on the server.
        assertEquals("Ann ann@x.example secret1", ann.nickname + " " + ann.email + " " + ann.password);
    }
}
