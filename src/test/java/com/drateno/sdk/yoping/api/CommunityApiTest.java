/*
 * Calls CommunityApi methods directly against the ServerRule server, checking both the replies and
 * the server's own records. call runs one request and blocks until its listener answers, then
 * returns the Yodo1SDKResponse, whose error code is 0 on success. The tests cover config reads up
 * to the failure after the server stops, account rules and their error codes, the screenshot life
 * cycle with its owner-only delete, and incremental reads of informs and user activity, keyed by
 * the last message id and the change time.
 */
package com.drateno.sdk.yoping.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Wait.call;

import com.drateno.kryptanium.ApiConfig;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.data.struct.UserActivityData;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.responseparse.ImageTopicPagination;
import com.drateno.sdk.yoping.responseparse.ResponsePagination;
import com.drateno.sdk.yoping.tools.ImageLoader;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class CommunityApiTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final CommunityApi api = CommunityApi.getInstance();

    @Test
    public void readSdkConfigAnswersTheServersConfigUntilTheServerStops() throws Exception {
        ApiConfig.setRegion(0); // a game started earlier in this JVM may have left its region set
        // Runs the SDK's own init against this server, so the init report and log can be checked
        // below. With region 0, the config request goes to the api-cn host.
        server.startSdk();
        StandInServer s = server.get();
        s.config().gameId = 7;

        Yodo1SDKResponse res = call(l -> api.readSdkConfig("key", "1.0", l));
        assertTrue(res.isSuccess());
        // The reply's enabled field is the string "on" or "off", not a boolean.
        assertEquals("on", res.getResponse().getString("enabled"));
        assertEquals(7, res.getResponse().getJSONObject("app_info").getInt("game_id"));

        s.config().enabled = false;
        s.config().appName = "Olympus 2";
        res = call(l -> api.readSdkConfig("key", "1.0", l));
        assertEquals("off", res.getResponse().getString("enabled"));
        assertEquals("Olympus 2", res.getResponse().getJSONObject("app_info").getString("app_name"));
        assertTrue(s.requests().toString(), s.requests().contains("POST api-cn.example /2/sdk/config"));

        // What the SDK's init sent reached the server whole.
        assertEquals("14", s.reports().get(0).get("type"));
        // The first stored log is a JSON document with a header object, which holds the app key,
        // and a content object.
        JSONObject log = new JSONObject(s.logs().get(0));
        assertEquals("key", log.getJSONObject("header").getString("drateno_app_key"));
        assertEquals("init", log.getJSONObject("content").getString("log"));

        s.stop();
        res = call(l -> api.readSdkConfig("key", "1.0", l));
        assertFalse(res.isSuccess());
        assertEquals(10101, res.getErrorCode());
    }

    @Test
    public void accountsAreRegisteredCheckedAndEditedByTheServersRules() {
        StandInServer s = server.get();
        // The account calls take the game id as a string; the image calls further down take it as
        // an int.
        String game = "" + s.config().gameId;
        assertEquals(0, call(l -> api.register(game, "ann@x.example", "secret1", "Ann", l)).getErrorCode());
        assertEquals("Ann", s.user("ann@x.example").nickname);
        // The second attempt reuses Ann's email, the third her nickname, and the fourth has no
        // "@". Each gets its own code, and none of them creates bob.
        assertEquals(150211, call(l -> api.register(game, "ann@x.example", "secret2", "Anna", l)).getErrorCode());
        assertEquals(150208, call(l -> api.register(game, "bob@x.example", "secret2", "Ann", l)).getErrorCode());
        assertEquals(150203, call(l -> api.register(game, "bob.x.example", "secret2", "Bob", l)).getErrorCode());
        assertNull(s.user("bob@x.example"));

        assertEquals(150201, call(l -> api.loginWithEmail(game, "bob@x.example", "secret1", l)).getErrorCode());
        Yodo1SDKResponse wrong = call(l -> api.loginWithEmail(game, "ann@x.example", "secret9", l));
        // Joining the code and the message lets one assertion check both.
        assertEquals(150202 + " wrong password", wrong.getErrorCode() + " " + wrong.getMessage());
        String token = ((UserInfo) call(l -> api.loginWithEmail(game, "ann@x.example", "secret1", l)).getParseObj()).getToken();

        // A new password equal to the old one is refused. A wrong old password gets the same code
        // as a wrong login password.
        assertEquals(150214, call(l -> api.changePassword(game, "secret1", "secret1", token, l)).getErrorCode());
        assertEquals(150202, call(l -> api.changePassword(game, "secret0", "secret2", token, l)).getErrorCode());
        assertEquals(0, call(l -> api.changePassword(game, "secret1", "secret2", token, l)).getErrorCode());
        // After the change, the old password fails and the new one works.
        assertEquals(150202, call(l -> api.loginWithEmail(game, "ann@x.example", "secret1", l)).getErrorCode());
        assertEquals(0, call(l -> api.loginWithEmail(game, "ann@x.example", "secret2", l)).getErrorCode());

        s.addUser("bob@x.example", "secret1", "Bob");
        // Binding an email that bob already uses is refused with the same code as registering a
        // duplicate email. A malformed email gets the format code.
        assertEquals(150211, call(l -> api.bindEmail(game, "bob@x.example", "secret3", token, l)).getErrorCode());
        assertEquals(150203, call(l -> api.bindEmail(game, "ann-at-x", "secret3", token, l)).getErrorCode());
        UserInfo renamed = new UserInfo();
        renamed.setNickname("Bob");
        renamed.setToken(token);
        // Renaming to Bob, a nickname that is already taken, fails with the duplicate-nickname
        // code, and Ann's nickname is left unchanged.
        assertEquals(150208, call(l -> api.updateUserInfo(game, renamed, null, l)).getErrorCode());
        assertEquals("Ann", s.user("ann@x.example").nickname);
        // An unknown token gets the code that the config test shows as the "login is no longer
        // valid" toast.
        assertEquals(150101, call(l -> api.syncUserStatus(game, "0", "no-such-token", l)).getErrorCode());
    }

    @Test
    public void screenshotsArePublishedLikedReportedAndDeletedOnlyByTheirOwner() throws Exception {
        StandInServer s = server.get();
        int game = s.config().gameId;
        // These bytes are compared whole after upload and again after download through the built
        // URL, so any change to them in transit fails the test.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 0, '\r', '\n', '-', '-', (byte) 0x80, (byte) 0xFF, (byte) 0xD9};
        StandInServer.User owner = s.addUser("owner@x.example", "secret1", "Owner");
        StandInServer.User other = s.addUser("other@x.example", "secret1", "Other");

        // Data that is not an image is refused, and nothing is stored.
        assertEquals(150402, call(l -> api.publishImage("<html>".getBytes(), "x", game, owner.token, l)).getErrorCode());
        assertEquals(0, s.screenshots().size());
        assertEquals(0, call(l -> api.publishImage(jpeg, "Sunset", game, owner.token, l)).getErrorCode());
        StandInServer.Topic shot = s.screenshots().get(0);
        assertArrayEquals(jpeg, shot.image);
        assertEquals("Sunset", shot.content);
        ImageTopicPagination page = (ImageTopicPagination) call(l -> api.getScreenshotTopics(game, 0, 10, l)).getParseObj();
        // buildUrl turns the listed image into an address that a plain java.net.URL can fetch from
        // the server.
        String url = ImageLoader.buildUrl(page.getTopics().get(0).getImages().get(0));
        assertArrayEquals(jpeg, new URL(url).openStream().readAllBytes());

        int id = (int) shot.id;
        call(l -> api.postIsLikeImage(game, id, 1, other.token, l));
        call(l -> api.postIsLikeImage(game, id, 1, other.token, l));
        // Two likes from the same user both count, on the shot and on its owner.
        assertEquals(2, shot.likes);
        assertEquals(2, owner.likeCount);
        // Action 2 records the caller as a reporter of the shot.
        call(l -> api.postImageAction(game, id, 2, other.token, l));
        assertEquals(other, shot.reporters.get(0));

        // Only the owner can delete. A second delete of the same id gets a different code because
        // the shot no longer exists.
        assertEquals(150403, call(l -> api.deleteImage(game, id, other.token, l)).getErrorCode());
        assertEquals(1, s.screenshots().size());
        assertEquals(0, call(l -> api.deleteImage(game, id, owner.token, l)).getErrorCode());
        assertEquals(0, s.screenshots().size());
        assertEquals(150404, call(l -> api.deleteImage(game, id, owner.token, l)).getErrorCode());
    }

    @Test
    public void informsAndActivityComeOnlyOnceAndOnlyForTheirGame() {
        StandInServer s = server.get();
        int game = s.config().gameId;
        s.addInform(game, "Gift", "Souls", 1);
        // This inform belongs to another game id, so the read below must not return it.
        s.addInform(game + 1, "Elsewhere", "Gold", 1);
        ResponsePagination first = (ResponsePagination) call(l -> api.getGameInform("GP", "GP", "" + game, "0", null, l)).getParseObj();
        assertEquals(1, first.getItems().size());
        assertEquals("Gift", first.getItems().get(0).getTitle());
        // Passing back the returned last message id yields no items and the same id, so each
        // inform is read only once.
        ResponsePagination again = (ResponsePagination) call(l -> api.getGameInform("GP", "GP", "" + game, first.getLastMsgId(), null, l)).getParseObj();
        assertEquals(0, again.getItems().size());
        assertEquals(first.getLastMsgId(), again.getLastMsgId());

        StandInServer.User ann = s.addUser("ann@x.example", "secret1", "Ann");
        StandInServer.User bob = s.addUser("bob@x.example", "secret1", "Bob");
        int id = (int) s.addTopic(ann, "", "Shot", new byte[] {(byte) 0xFF, (byte) 0xD8, 0, 0}).id;
        // A change time of "0" reads from the start. Counts come back as the change since the
        // given time: 0 before Bob's like, 1 after it, and 0 when read again from the later change
        // time.
        UserActivityData before = (UserActivityData) call(l -> api.syncUserStatus("" + game, "0", ann.token, l)).getParseObj();
        call(l -> api.postIsLikeImage(game, id, 1, bob.token, l));
        UserActivityData after = (UserActivityData) call(l -> api.syncUserStatus("" + game, before.getChangeTime(), ann.token, l)).getParseObj();
        assertEquals(0, before.getTopicLikeCount());
        assertEquals(1, after.getTopicLikeCount());
        UserActivityData none = (UserActivityData) call(l -> api.syncUserStatus("" + game, after.getChangeTime(), ann.token, l)).getParseObj();
        assertEquals(0, none.getTopicLikeCount());
    }
}
