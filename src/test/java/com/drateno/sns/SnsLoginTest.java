/*
 * Robolectric tests of sign-in through the SnsManager adapters, run against the server held by
 * ServerRule. setUp seeds the "tencent_qzone" OAuth settings on the server before the SDK starts,
 * then clears the signed-in user and the adapter singletons, so each test begins signed out with
 * fresh adapters. Two helpers collect listener answers: one waits for them, the other only drains
 * the main looper. The tests then check those answers, the requests the server recorded, the
 * accounts the adapters keep, toasts and log lines.
 */
package com.drateno.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Pages.host;
import static testsupport.Pages.string;
import static testsupport.Pages.toastAfter;
import static testsupport.Pages.view;
import static testsupport.Wait.call;
import static testsupport.Wait.waitFor;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.a.a.a_2;
import com.a.a.c;
import com.drateno.kryptanium.BuildType;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.manager.SnsManager;
import com.drateno.sdk.yoping.manager.UserManager;
import com.drateno.sdk.yoping.profile.LoginPage;
import com.drateno.sns.baidu.BaiduSNSAdapter;
import com.drateno.sns.qihoo360.Qihoo360SNSAdapter;
import com.drateno.sns.qihoo360.UserInfo;
import com.drateno.sns.standin.StandInSNSAdapter;
import com.qihoopay.insdk.matrix.Matrix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class SnsLoginTest {

    /**
     * Tests read and change the server's state through server.get(), and startSdk in setUp gives
     * the activity the SDK runs in.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // These values must be on the server before startSdk; the qzone test later swaps
        // client_secret to make the exchange fail and then puts "qq-secret" back.
        Map<String, String> qq = new HashMap<String, String>();
        qq.put("client_id", "qq-id");
        qq.put("client_secret", "qq-secret");
        qq.put("redirect_uri", "http://redirect.example/qq");
        server.get().oauthConfigs.put("tencent_qzone", qq);
        activity = server.startSdk();
        // Drops any user kept from an earlier test, since the login-page tests assert on getUser()
        // and getToken().
        UserManager.getInstance().release();
        restartAdapters();
    }

    @After
    public void tearDown() throws Exception {
        // The static switches and fields the tests flip are set back, so the next test starts from
        // the defaults whatever happened in this one.
        a_2.reset();
        Matrix.setLoginCancelled(false);
        StandInSNSAdapter.setAuthorizeFails(false);
        // The same value loginPageQihoo360ButtonLogsThePlayerIn writes right after changing the
        // KRYPTANIUM_BUILDTYPE meta-data.
        setStatic(BuildType.class, "buildType", -1);
    }

    /** Drops the adapters and the SDKs' sessions, as a new run of the app would. */
    private void restartAdapters() throws Exception {
        // With the instance fields nulled, the next getInstance() builds new objects, so state
        // held only in memory is gone while anything the adapters saved survives; the qihoo360 and
        // qzone tests rely on this to show accounts are persisted.
        setStatic(SnsManager.class, "instance", null);
        setStatic(BaiduSNSAdapter.class, "instance", null);
        setStatic(Qihoo360SNSAdapter.class, "instance", null);
        a_2.reset();
    }

    /**
     * getDeclaredField only finds fields declared on cls itself, so a renamed or inherited field
     * throws NoSuchFieldException and fails the test; passing null to set works because the fields
     * are static.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Returns the package's live meta-data Bundle, so removing or putting a key changes what the
     * SDK reads next; edits last for the whole test, which is why each loop puts its value back.
     */
    private Bundle metaData() {
        return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData;
    }

    /**
     * Resolved through the current SnsManager singleton, which restartAdapters replaces.
     */
    private static SNSAdapter adapter(String type) {
        return SnsManager.getInstance().getAdapter(type);
    }

    /** Runs the request and returns every response it gave (waiting for the first, then a bit). */
    private static List<Yodo1SDKResponse> responses(Consumer<Yodo1RequestListener> request) throws InterruptedException {
        // The 300 ms sleep and the looper drain after the first answer give a second, unwanted
        // answer time to arrive, so callers can assert that exactly one came.
        final List<Yodo1SDKResponse> got = new ArrayList<Yodo1SDKResponse>();
        request.accept(res -> got.add(res));
        waitFor("a response", () -> !got.isEmpty());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    /** Runs the request and returns what it answered after the main looper ran (nothing: empty). */
    private static List<Yodo1SDKResponse> answersAtOnce(Consumer<Yodo1RequestListener> request) {
        // Nothing is waited for: only answers given on the calling thread or posted to the main
        // looper are caught, so an empty list means no answer came by the time the looper was
        // idle.
        final List<Yodo1SDKResponse> got = new ArrayList<Yodo1SDKResponse>();
        request.accept(res -> got.add(res));
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    @Test
    public void baiduLoginSendsTheDuokuUser() {
        SNSAdapter baidu = adapter("baidu");
        assertEquals(1, a_2.a().getOrientation());

        // call hands the listener to authorize and returns the response it got; the four fields
        // are joined with spaces so one assertion shows them all on failure.
        KRSNSUser user = (KRSNSUser) call(l -> baidu.authorize(l)).getParseObj();
        assertEquals("baidu 10001 DuokuPlayer DuokuPlayer",
                user.getSnsType() + " " + user.getUserId() + " " + user.getNickname() + " " + user.getScreenName());

        // Signed in: the user comes at once; after logout the login runs again first.
        a_2.setLoginResult(false, c.LOGIN_CANCEL);
        // A null user is accepted, and the cancel result set just before is not used, because the
        // adapter is still signed in from the authorize above.
        assertEquals("10001", ((KRSNSUser) answersAtOnce(l -> baidu.requestUserInfoForUser(null, l)).get(0).getParseObj()).getUserId());
        baidu.logout();
        // With the cancel result still set, the login that now runs first never answers the
        // listener.
        assertTrue(answersAtOnce(l -> baidu.requestUserInfoForUser(null, l)).isEmpty());
        a_2.setLoginResult(true, c.NET_LOGIN_SUCCESS);
        // With a successful result set again, the rerun login completes and the user arrives, so
        // call has to wait here.
        assertEquals("10001", ((KRSNSUser) call(l -> baidu.requestUserInfoForUser(null, l)).getParseObj()).getUserId());
    }

    @Test
    public void qihoo360LoginTradesTheCodeForATokenAndTheUserAndKeepsTheAccount() throws Exception {
        Yodo1SDKResponse res = call(l -> adapter("qihoo360").authorize(l));
        assertTrue(res.isSuccess());
        SNSAccount account = (SNSAccount) res.getParseObj();
        assertEquals("qihoo360", account.getSnsType());
        // The recorded requests read as method, host and path, so both steps of the exchange show
        // up as plain substrings.
        String requests = server.get().requests().toString();
        assertTrue(requests, requests.contains("POST openapi.360.cn /oauth2/access_token")
                && requests.contains("POST openapi.360.cn /user/me.json"));

        // The account outlasts the adapter: a new one reads the user with the saved token.
        restartAdapters();
        SNSAdapter again = adapter("qihoo360");
        // The new adapter has never authorized, so the token can only come from the account saved
        // by the first one.
        assertEquals(account.getAccessToken(), again.account("qihoo360").getAccessToken());
        KRSNSUser user = (KRSNSUser) call(l -> again.requestUserInfoForUser(null, l)).getParseObj();
        assertEquals(account.getUserId(), user.getUserId());
        // The nickname follows the "360 player " plus user id form the server hands out.
        assertEquals("360 player " + account.getUserId(), user.getNickname());
    }

    @Test
    public void tencentQzoneCodeIsTradedForATokenAndTheOpenId() throws Exception {
        // The qzone token exchange goes through the qihoo360 adapter's netAccessToken, and the
        // account is kept under the "tencent_qzone" key.
        SNSAdapter adapter = adapter("qihoo360");
        List<Yodo1SDKResponse> noCode = new ArrayList<Yodo1SDKResponse>();
        // With no code parameter the failure is delivered on the calling thread, so get(0) reads
        // it without waiting.
        adapter.netAccessToken(Uri.parse("http://redirect.example/qq?state=1"), res -> noCode.add(res));
        assertFalse(noCode.get(0).isSuccess());
        // The token exchange answers an error body: a failure, and no account is kept.
        server.get().oauthConfigs.get("tencent_qzone").put("client_secret", "changed");
        assertFalse(call(l -> adapter.netAccessToken(Uri.parse("http://redirect.example/qq?code=qq-code"), l)).isSuccess());
        assertNull(adapter.account("tencent_qzone"));
        server.get().oauthConfigs.get("tencent_qzone").put("client_secret", "qq-secret");

        // The same code now succeeds because the secret matches the server's again, and only the
        // success leaves an account behind.
        assertTrue(call(l -> adapter.netAccessToken(Uri.parse("http://redirect.example/qq?code=qq-code"), l)).isSuccess());
        String requests = server.get().requests().toString();
        assertTrue(requests, requests.contains("POST graph.z.qq.com /moc2/token")
                && requests.contains("POST graph.qq.com /oauth2.0/me"));
        // Reading the account from fresh adapters shows that both the token and the open id were
        // saved.
        restartAdapters();
        SNSAccount account = adapter("qihoo360").account("tencent_qzone");
        assertTrue(account.getAccessToken().startsWith("sns-token-"));
        assertTrue(account.getUserId().matches("1\\d{5}"));
    }

    @Test
    public void loginPageQihoo360ButtonLogsThePlayerIn() throws Exception {
        metaData().putString("KRYPTANIUM_BUILDTYPE", "qihoo360");
        // Reset together with the meta-data so the page follows the new build type; tearDown
        // writes the same value afterwards.
        setStatic(BuildType.class, "buildType", -1);
        LoginPage page = host(new LoginPage());

        // Clicking the 360 button must end in the login-success toast and close the page.
        assertEquals(string("drateno_community_tip_login_success"), toastAfter(view(page.getRootView(), "drateno_community_360_login")));
        assertTrue(page.isDestroyed());
        StandInServer.User player = server.get().user("");
        assertTrue(player.nickname.startsWith("360 player "));
        // The SDK user's token must be the one the server issued, and the user's qihoo360 uid must
        // be the adapter account's id, tying the two sign-ins together.
        assertEquals(player.token, UserManager.getInstance().getToken());
        assertEquals(adapter("qihoo360").account("qihoo360").getUserId(), UserManager.getInstance().getUser().getSnsUid("qihoo360"));
        assertEquals("qihoo360", SnsManager.getInstance().getSnsType());
        // The login report is sent after the page closes, so it is waited for; exactly one must
        // arrive.
        waitFor("login report", () -> server.get().loginReports().size() == 1);
    }

    @Test
    public void snsLoginFailuresShowLoginPagesMessages() throws Exception {
        LoginPage page = host(new LoginPage());
        // A failed authorize yields the generic login-failed toast, while a stopped server yields
        // the network-error text instead.
        StandInSNSAdapter.setAuthorizeFails(true);
        assertEquals(string("drateno_community_tip_login_failed"), toastAfter(view(page.getRootView(), "drateno_community_user_login_facebook")));
        StandInSNSAdapter.setAuthorizeFails(false);
        server.get().stop();
        assertEquals(string("drateno_yoping_net_error"), toastAfter(view(page.getRootView(), "drateno_community_user_login_twitter")));
        // Neither failure closes the page or leaves a user signed in.
        assertFalse(page.isDestroyed());
        assertNull(UserManager.getInstance().getUser());
    }

    @Test
    public void missingDuokuOr360KeysStopTheSignIn() throws Exception {
        for (String key : new String[] {"DUOKUSDK_APPKEY", "DUOKUSDK_APPSECRET", "DUOKUSDK_APPID"}) {
            String value = metaData().getString(key);
            // Only one key is missing per round, because the value is put back at the end of the
            // loop.
            metaData().remove(key);
            // The adapter reads its keys when it is built, so it must be rebuilt after the key is
            // removed.
            restartAdapters();
            // Clearing the log makes get(0) the new adapter's first message on the
            // "KRSNSAdapterBaidu" tag.
            ShadowLog.clear();
            SNSAdapter baidu = adapter("baidu");
            assertEquals(-1, a_2.a().getOrientation());
            // The message names the key with the prefix swapped, e.g. DUOKUSDK_APPSECRET is
            // checked as BAIDU_DUOKU_APPSECRET.
            assertTrue(ShadowLog.getLogsForTag("KRSNSAdapterBaidu").get(0).msg.contains(key.replace("DUOKUSDK", "BAIDU_DUOKU")));
            assertTrue(answersAtOnce(l -> baidu.authorize(l)).isEmpty());
            metaData().putString(key, value);
        }

        // Built once, before any key is removed, yet each authorize still fails, so the 360 keys
        // are read at authorize time.
        SNSAdapter qihoo = adapter("qihoo360");
        String[][] cases = {{"QHOPENSDK_APPKEY", "360 AppKey Not Found"}, {"QHOPENSDK_APPSECRET", "360 AppSecret Not Found"}};
        for (String[] missing : cases) {
            String value = metaData().getString(missing[0]);
            metaData().remove(missing[0]);
            List<Yodo1SDKResponse> got = responses(l -> qihoo.authorize(l));
            assertEquals(1, got.size());
            assertFalse(got.get(0).isSuccess());
            assertEquals(missing[1], ShadowToast.getTextOfLatestToast());
            metaData().putString(missing[0], value);
        }
        // None of the missing-key cases reaches the 360 server.
        assertFalse(server.get().requests().toString().contains("openapi.360.cn"));
    }

    @Test
    public void duokuWebLoginAndFailedLoginsSendNothing() {
        SNSAdapter baidu = adapter("baidu");
        a_2.setLoginResult(true, c.WEB_LOGIN_SUCCESS);
        // Neither a web-login result nor a cancel gives the listener an answer.
        assertTrue(answersAtOnce(l -> baidu.authorize(l)).isEmpty());
        a_2.setLoginResult(false, c.LOGIN_CANCEL);
        assertTrue(answersAtOnce(l -> baidu.authorize(l)).isEmpty());
    }

    @Test
    public void authorizationCodeIsReadOnlyFromErrnoZeroAnswers() throws Exception {
        // The parser is private, so it is reached by reflection on the adapter instance.
        Method parse = Qihoo360SNSAdapter.class.getDeclaredMethod("parseAuthorizationCode", String.class);
        parse.setAccessible(true);
        Object qihoo = adapter("qihoo360");
        assertEquals("abc", parse.invoke(qihoo, "{\"errno\":0,\"data\":{\"code\":\"abc\"}}"));
        // Only an errno of 0 yields the code: a non-zero errno gives null even when a code is
        // present, as do a missing code, broken JSON and an empty string.
        assertNull(parse.invoke(qihoo, "{\"errno\":4009911,\"data\":{\"code\":\"abc\"}}"));
        assertNull(parse.invoke(qihoo, "{\"errno\":0,\"data\":{}}"));
        assertNull(parse.invoke(qihoo, "{errno:0,"));
        assertNull(parse.invoke(qihoo, ""));
    }

    @Test
    public void userInfoNeedsIdNameAndAvatarOnly() {
        // The optional "nick" becomes the user's nickname; the other extra fields are allowed but
        // not needed.
        UserInfo full = UserInfo.parseJson("{\"id\":\"7\",\"name\":\"n\",\"avatar\":\"a\",\"sex\":\"m\",\"area\":\"x\",\"nick\":\"Nick\"}");
        assertEquals("7 Nick", full.toKRSNSUser().getUserId() + " " + full.toKRSNSUser().getNickname());
        UserInfo plain = UserInfo.parseJson("{\"id\":\"7\",\"name\":\"n\",\"avatar\":\"a\"}");
        assertEquals("7", plain.getId());
        // Without "nick" the user is still built, with a null nickname.
        assertNull(plain.toKRSNSUser().getNickname());
        // Each of id, name and avatar is required, and "uid" does not stand in for "id"; truncated
        // JSON and null also give null.
        assertNull(UserInfo.parseJson("{\"name\":\"n\",\"avatar\":\"a\"}"));
        assertNull(UserInfo.parseJson("{\"uid\":\"7\",\"name\":\"n\",\"avatar\":\"a\"}"));
        assertNull(UserInfo.parseJson("{\"id\":\"7\",\"avatar\":\"a\"}"));
        assertNull(UserInfo.parseJson("{\"id\":\"7\",\"name\":\"n\"}"));
        assertNull(UserInfo.parseJson("{\"id\":"));
        assertNull(UserInfo.parseJson(null));
    }

    @Test
    public void aFailedLoginStepGivesOneFailure() throws Exception {
        SNSAdapter qihoo = adapter("qihoo360");
        // A cancelled login step gives exactly one failure and stops before any request to the 360
        // server.
        Matrix.setLoginCancelled(true);
        List<Yodo1SDKResponse> got = responses(l -> qihoo.authorize(l));
        assertEquals(1, got.size());
        assertFalse(got.get(0).isSuccess());
        assertFalse(server.get().requests().toString().contains("openapi.360.cn"));

        Matrix.setLoginCancelled(false);
        server.get().stop();
        // When the server is down, a later step fails instead, again once, and no qihoo360 account
        // is kept.
        got = responses(l -> qihoo.authorize(l));
        assertEquals(1, got.size());
        assertFalse(got.get(0).isSuccess());
        assertNull(qihoo.account("qihoo360"));
    }
}
