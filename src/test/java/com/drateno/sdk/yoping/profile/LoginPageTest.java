/*
 * Tests LoginPage and the register and forgotten-password pages it opens, all against
 * StandInServer. It also tests how the third-party login containers depend on the build type, the
 * stored language and the disabled features. setUp starts the SDK and keeps its activity, whose
 * decor view holds the pages opened from the login page. login() types an email and password, taps
 * the login button and returns the toast. The last test changes static fields by reflection and
 * the manifest metadata, and restores them in finally so later tests see the original values.
 */
package com.drateno.sdk.yoping.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Pages.host;
import static testsupport.Pages.string;
import static testsupport.Pages.toastAfter;
import static testsupport.Pages.type;
import static testsupport.Pages.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drateno.kryptanium.BuildType;
import com.drateno.kryptanium.Kryptanium;
import com.drateno.kryptanium.KryptaniumFeatureManager;
import com.drateno.sdk.yoping.manager.UserManager;
import com.drateno.util.PrefsCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;
import testsupport.ServerRule;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Activity returned by startSdk. Pages opened from the login page are looked up through its
     * window's decor view.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = server.startSdk();
        // Drops the in-memory user so each test starts without the previous login.
        UserManager.getInstance().release();
    }

    private String login(LoginPage page, String email, String password) {
        type(page.getRootView(), "drateno_community_user_login_email", email);
        type(page.getRootView(), "drateno_community_user_login_password", password);
        return toastAfter(view(page.getRootView(), "drateno_community_user_login_login_button"));
    }

    @Test
    public void emailLoginKeepsTheUserReportsItAndClosesTheLoginPages() {
        StandInServer.User ann = server.get().addUser("ann@x.example", "secret1", "Ann");
        final List<Boolean> told = new ArrayList<Boolean>();
        // Records every login-state change UserManager reports; a single login should produce
        // exactly one true.
        UserManager.getInstance().addListener(isLogin -> told.add(isLogin));
        LoginPage other = host(new LoginPage(true));
        // A second login page is hidden before the login happens, to check what it does when shown
        // afterwards.
        other.hide();
        LoginPage page = host(new LoginPage());

        assertEquals(string("drateno_community_tip_login_success"), login(page, "ann@x.example", "secret1"));
        assertTrue(page.isDestroyed());
        // The login report reaches the server after the page has closed, so the test polls for it.
        Wait.waitFor("login report", () -> server.get().loginReports().size() == 1);
        assertEquals("ann@x.example", server.get().loginReports().get(0).get("email"));
        assertEquals("[true]", told.toString());
        assertEquals(ann.token, UserManager.getInstance().getToken());

        // A login page that was hidden during the login closes when it shows again.
        assertFalse(other.isDestroyed());
        other.show();
        assertTrue(other.isDestroyed());

        // After release() the user and token are read back from storage, which shows the login was
        // saved.
        UserManager.getInstance().release();
        assertEquals("Ann", UserManager.getInstance().getUser().getNickname());
        assertEquals(ann.token, UserManager.getInstance().getToken());
    }

    @Test
    public void loginInputIsCheckedBeforeAndServerErrorsAfterTheRequest() throws Exception {
        server.get().addUser("ann@x.example", "secret1", "Ann");
        LoginPage page = host(new LoginPage());
        // An empty email or an empty password both give the same combined message.
        assertEquals(string("drateno_community_input_emailandpassword_empty"), login(page, "", "secret1"));
        assertEquals(string("drateno_community_input_emailandpassword_empty"), login(page, "ann@x.example", ""));
        assertEquals(string("drateno_community_input_email_illegal"), login(page, "ann@x", "secret1"));
        // Five characters are under the minimum of 6, and nineteen are over the maximum of 18.
        assertEquals(string("drateno_community_input_password_illegal", 6, 18), login(page, "ann@x.example", "12345"));
        assertEquals(string("drateno_community_input_password_illegal", 6, 18), login(page, "ann@x.example", "1234567890123456789"));
        // Non-ASCII characters count twice: three of them make a 6-long password.
        assertEquals(string("drateno_community_input_password_illegal", 6, 18), login(page, "ann@x.example", "密码"));
        // Splitting with limit -1 keeps trailing empty strings, so length - 1 is the number of
        // times the login path occurs in the log; zero means every check failed before a request.
        assertEquals(0, server.get().requests().toString().split("/2/user/login", -1).length - 1);

        // Three non-ASCII characters count as six and pass the local checks, so this is the first
        // request sent, and the server rejects the password.
        assertEquals(string("drateno_community_tip_pwd_error"), login(page, "ann@x.example", "密码密"));
        assertEquals(string("drateno_community_tip_account_not_exist"), login(page, "bob@x.example", "secret1"));
        // With the server stopped the request fails, and the network-error text is shown.
        server.get().stop();
        assertEquals(string("drateno_yoping_net_error"), login(page, "ann@x.example", "secret1"));
        assertFalse(page.isDestroyed());
        // No failed attempt left a user stored.
        assertNull(UserManager.getInstance().getUser());
    }

    @Test
    public void registrationLogsTheNewUserInAndClosesTheLoginPage() {
        server.get().addUser("ann@x.example", "secret1", "Ann");
        LoginPage login = host(new LoginPage());
        view(login.getRootView(), "drateno_community_user_login_register_button").performClick();
        // The register page opens in the activity's window, so its views are found from the decor
        // view rather than from the login page.
        View register = activity.getWindow().getDecorView();
        assertTrue(view(register, "drateno_community_register_email").isShown());

        type(register, "drateno_community_register_email", "ann@x.example");
        type(register, "drateno_community_register_password", "secret2");
        // A one-character nickname is under the minimum of 2 and is rejected locally.
        type(register, "drateno_community_register_nickname", "B");
        View button = view(register, "drateno_community_register_button");
        assertEquals(string("drateno_community_input_nickname_illegal", 2, 30), toastAfter(button));
        type(register, "drateno_community_register_nickname", "Bob");
        // Ann's email is already taken on the server.
        assertEquals(string("drateno_community_tip_account_already_exist"), toastAfter(button));
        type(register, "drateno_community_register_email", "bob@x.example");
        // With a new email the registration succeeds, Bob is logged in with his token, and the
        // login page is destroyed.
        assertEquals(string("drateno_community_register_success"), toastAfter(button));

        assertTrue(login.isDestroyed());
        StandInServer.User bob = server.get().user("bob@x.example");
        assertEquals("Bob secret2", bob.nickname + " " + bob.password);
        assertEquals(bob.token, UserManager.getInstance().getToken());
    }

    @Test
    public void forgottenPasswordShowsTheServersAnswer() {
        server.get().addUser("ann@x.example", "secret1", "Ann");
        LoginPage login = host(new LoginPage());
        view(login.getRootView(), "drateno_community_user_login_forget_password").performClick();
        // Opening the forgotten-password page hides the login page rather than destroying it.
        assertFalse(login.getRootView().isShown());
        View forget = activity.getWindow().getDecorView();
        View email = view(forget, "drateno_community_forget_password_email");
        View send = view(forget, "drateno_community_forget_password_button");

        type(forget, "drateno_community_forget_password_email", "bob@x.example");
        assertEquals(string("drateno_community_tip_account_not_exist"), toastAfter(send));
        type(forget, "drateno_community_forget_password_email", "ann@x.example");
        assertEquals(string("drateno_community_forget_password_sent", "ann@x.example"), toastAfter(send));
        // Only Ann's address got a reset mail; the unknown address sent none.
        assertEquals("[ann@x.example]", server.get().resetMails().toString());
        // On success the forgotten-password page goes away and the hidden login page shows again.
        assertFalse(email.isShown());
        assertTrue(login.getRootView().isShown());
    }

    @Test
    public void loginContainersFollowTheBuildTypeRegionAndFeatures() throws Exception {
        // Reflection gives access to BuildType's cached buildType field and the feature manager's
        // sDisabledFeatures field, so both can be reset in finally.
        Field buildType = BuildType.class.getDeclaredField("buildType");
        buildType.setAccessible(true);
        Field disabled = KryptaniumFeatureManager.class.getDeclaredField("sDisabledFeatures");
        disabled.setAccessible(true);
        // The manifest's own value is saved so that it can be restored after the test.
        String manifestValue = metaData().getString("KRYPTANIUM_BUILDTYPE");
        try {
            // SNS buttons these builds have none of are disabled too.
            Kryptanium.disableFeatures(24L);
            // Each build type gets its own container: 360 for qihoo360 and Baidu for baidu, and
            // each build lacks the other's.
            setBuildType(buildType, "qihoo360");
            LoginPage page = new LoginPage();
            assertNotNull(view(page.getRootView(), "drateno_community_360_login"));
            assertNull(view(page.getRootView(), "drateno_community_baiduduoku_login"));
            assertNull(view(page.getRootView(), "drateno_community_user_login_facebook"));

            setBuildType(buildType, "baidu");
            page = new LoginPage();
            assertNotNull(view(page.getRootView(), "drateno_community_baiduduoku_login"));
            assertNull(view(page.getRootView(), "drateno_community_360_login"));

            // The universal build has Facebook and Twitter but no QQ; disabling a feature hides
            // its button (GONE) instead of removing it.
            setBuildType(buildType, "universal");
            Kryptanium.disableFeatures(16L);
            page = new LoginPage();
            assertEquals(View.GONE, view(page.getRootView(), "drateno_community_user_login_facebook").getVisibility());
            assertEquals(View.VISIBLE, view(page.getRootView(), "drateno_community_user_login_twitter").getVisibility());
            assertNull(view(page.getRootView(), "drateno_community_user_login_qq"));

            // Storing zh_CN as the language switches the universal build to the QQ and Sina
            // containers, and then there is no Facebook container.
            PrefsCache.putString(activity, Kryptanium.RMS_TYPE_YODO1INIT_INFO,
                    Kryptanium.RMS_NAME_YODO1INIT_INFO_LANGUAGE, "zh_CN");
            Kryptanium.disableFeatures(8L);
            page = new LoginPage();
            assertEquals(View.GONE, view(page.getRootView(), "drateno_community_user_login_qq").getVisibility());
            assertEquals(View.VISIBLE, view(page.getRootView(), "drateno_community_user_login_sina").getVisibility());
            assertNull(view(page.getRootView(), "drateno_community_user_login_facebook"));
        } finally {
            // Clearing the disabled features and restoring the build type keeps these changes from
            // reaching later tests.
            disabled.setLong(null, 0L);
            setBuildType(buildType, manifestValue);
        }
    }

    /** Puts the value in the manifest's KRYPTANIUM_BUILDTYPE and has BuildType read it again. */
    private void setBuildType(Field cached, String value) throws Exception {
        // The metadata is written before the cached value is reset, so the next read sees the new
        // value.
        metaData().putString("KRYPTANIUM_BUILDTYPE", value);
        cached.setInt(null, -1);
    }

    private Bundle metaData() {
        // Robolectric's internal mutable package info returns the live metaData Bundle, so a
        // change made here is what later reads of the manifest see.
        return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData;
    }
}
