package com.drateno.sdk.yoping.responseparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Wait.call;

import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.data.struct.GameInform;
import com.drateno.sdk.yoping.data.struct.ResultData;
import com.drateno.sdk.yoping.data.struct.Topic;
import com.drateno.sdk.yoping.data.struct.UserActivityData;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.google.gson.JsonParser;

import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ResponseParseTest {

    /**
     * Image bytes passed wherever a seeded topic or request needs an image: a screenshot topic, an
     * avatar update and a publish. Only the parsed answers are checked, never the pixels.
     */
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0, '\r', '\n', '-', '-', (byte) 0xFF, (byte) 0xD9};

    @Rule
    public ServerRule server = new ServerRule();

    private final CommunityApi api = CommunityApi.getInstance();

    /** The parsed answer of a successful request. */
    private static Object parsed(Consumer<com.drateno.sdk.Yodo1RequestListener> request) {
        Yodo1SDKResponse res = call(request);
        assertTrue(res.getErrorCode() + " " + res.getMessage(), res.isSuccess());
        return res.getParseObj();
    }

    @Test
    public void eachRequestTypeParsesTheServersAnswerIntoItsModel() {
        StandInServer s = server.get();
        int game = s.config().gameId;
        StandInServer.User ann = s.addUser("ann@x.example", "secret1", "Ann");
        ann.sns.put("facebook", "fb-1");
        StandInServer.User bob = s.addUser("bob@x.example", "secret1", "Bob");
        StandInServer.Topic post = s.addTopic(ann, "Hello", "First post", null);
        s.addReply(post, bob, "Hi Ann");
        StandInServer.Topic shot = s.addTopic(bob, "", "My shot", JPEG);
        StandInServer.Inform inform = s.addInform(game, "Gift", "Souls for you", 1);
        inform.rewards.put("souls", 5.0);
        s.addGame("Other Game", "http://play.example/other");
        s.installations = 12;

        // The SDK config request parses to no model object.
        assertNull(parsed(l -> api.readSdkConfig("key", "1.0", l)));
        assertEquals(1, ((ResponsePagination) parsed(l -> api.queryNotification("GP", "GP", "" + game, null, l))).getItems().size());
        ResponsePagination informs = (ResponsePagination) parsed(l -> api.getGameInform("GP", "GP", "" + game, "0", null, l));
        // The inform page's last message id is the id of its only inform.
        assertEquals("" + inform.id, informs.getLastMsgId());
        GameInform gi = informs.getItems().get(0);
        assertEquals("Gift|Souls for you|1|souls|5.0", gi.getTitle() + "|" + gi.getContent() + "|" + gi.getAlert_level()
                + "|" + gi.getRewards().get(0).getName() + "|" + gi.getRewards().get(0).getValue());
        assertEquals("Other Game", ((PageNavigator) parsed(l -> api.requestGameStore(game, "GP", l))).getItems().get(0).getName());
        UserInfo profile = ((UserProfileResult) parsed(l -> api.getUserProfile(game, ann.id, null, l))).getUser();
        assertEquals("Ann fb-1 1", profile.getNickname() + " " + profile.getSnsUid("facebook") + " " + profile.getTopicCount());

        TopicListResult topics = (TopicListResult) parsed(l -> api.getTopics(game, 0, 10, l));
        // Both topics are counted, and the screenshot, added later, comes first.
        assertEquals(2, topics.getListCount());
        assertEquals(shot.id, topics.getTopics().get(0).getId());
        // An image is referenced by a path built from its image id.
        assertEquals("image/file/" + shot.imageId, topics.getTopics().get(0).getImages().get(0));
        Topic first = topics.getTopics().get(1);
        assertEquals("Hello First post 1 Ann", first.getTitle() + " " + first.getContent() + " " + first.getReplyCount()
                + " " + first.getCreator().getNickname());
        // The count comes back as the string "12" under installations.
        assertEquals("12", ((UsersCountPagination) parsed(l -> api.getUsersCount(game, l))).toJson().optString("installations"));
        assertEquals(shot.id, ((UserTopicPagination) parsed(l -> api.getUserTopics(game, bob.id, 0, 10, l))).getTopics().get(0).getId());
        TopicReplyPagination replies = (TopicReplyPagination) parsed(l -> api.getTopicReplies(game, post.id, 0, 10, l));
        assertEquals("Hi Ann Bob", replies.getReplies().get(0).getContent() + " " + replies.getReplies().get(0).getCreator().getNickname());
        UsersPagination users = (UsersPagination) parsed(l -> api.getUsers(game, 0, 1, l));
        // A page of size 1 still reports the total of 2 users.
        assertEquals(2, users.getTotal());
        assertEquals("Ann", users.getUsers().get(0).getNickname());
        assertEquals(1, ((UserActivityData) parsed(l -> api.syncUserStatus("" + game, "0", ann.token, l))).getTopicCount());

        assertTrue(parsed(l -> api.forgetPassword("" + game, "ann@x.example", l)) instanceof MessageResult);
        assertTrue(parsed(l -> api.reportLogin("key", "GP", "" + game, ann.token, l)) instanceof InstallResult);
        UserInfo carl = (UserInfo) parsed(l -> api.register("" + game, "carl@x.example", "secret1", "Carl", l));
        assertEquals(s.user("carl@x.example").token, carl.getToken());
        UserInfo login = (UserInfo) parsed(l -> api.loginWithEmail("" + game, "carl@x.example", "secret1", l));
        assertEquals(carl.getUserId(), login.getUserId());
        login.setNickname("Carlos");
        // The renamed user is sent with new avatar bytes, and the answer carries the new nickname.
        assertEquals("Carlos", ((UserInfo) parsed(l -> api.updateUserInfo("" + game, login, JPEG, l))).getNickname());
        // Binding sets the password to secret2, which the change then replaces with secret3, both
        // with the token from Carl's login.
        assertEquals("c2@x.example", ((UserInfo) parsed(l -> api.bindEmail("" + game, "c2@x.example", "secret2", login.getToken(), l))).getEmail());
        assertTrue(parsed(l -> api.changePassword("" + game, "secret2", "secret3", login.getToken(), l)) instanceof ResultData);
        // Ann's record holds the SNS id fb-1 under this type, so the SNS login resolves to her.
        UserInfo sns = (UserInfo) parsed(l -> api.loginWithSns("" + game, "facebook", "fb-1", "at", "Ann", l));
        assertEquals(ann.id + " fb-1", sns.getUserId() + " " + sns.getSnsUid("facebook"));

        assertTrue(parsed(l -> api.publishImage(JPEG, "Mine", game, ann.token, l)) instanceof UploadImageResult);
        ImageTopicPagination shots = (ImageTopicPagination) parsed(l -> api.getScreenshotTopics(game, 0, 10, l));
        assertEquals("Mine My shot", shots.getTopics().get(0).getContent() + " " + shots.getTopics().get(1).getContent());
        // The new publish is listed first; its id, narrowed to int, drives the like, the action
        // and the delete.
        int mine = (int) shots.getTopics().get(0).getId();
        assertTrue(parsed(l -> api.postIsLikeImage(game, mine, 1, bob.token, l)) instanceof MessageResult);
        assertTrue(parsed(l -> api.postImageAction(game, mine, 2, bob.token, l)) instanceof ActionResult);
        assertTrue(parsed(l -> api.deleteImage(game, mine, ann.token, l)) instanceof ActionResult);

        // A response carrying a request type the parser has no case for parses to null.
        Yodo1SDKResponse unknown = new Yodo1SDKResponse(12345, true);
        unknown.setResponse(new JSONObject());
        unknown.setDataParse(new ResponseParse());
        assertNull(unknown.getParseObj());
    }

    /**
     * A user object reused inside each pagination string below.
     */
    private static final String USER = "{\"user_id\":\"5\",\"nickname\":\"Ann\",\"email\":\"ann@x.example\",\"token\":\"\","
            + "\"avatar_url\":\"image/file/3\",\"topic_count\":1,\"reply_count\":2,\"like_count\":3,\"image_count\":4,"
            + "\"bind_sns\":[{\"sns_type\":\"facebook\",\"sns_uid\":\"fb-1\"}]}";

    private static void assertSameJson(String expected, JSONObject actual) {
        // Compares parsed Gson trees, so key order and spacing do not matter.
        assertEquals(JsonParser.parseString(expected), JsonParser.parseString(actual.toString()));
    }

    @Test
    public void paginationsParseAndWriteBackTheSameJson() throws Exception {
        // A time of 4000000000 is above Integer.MAX_VALUE (2147483647), so the round trip also
        // shows it is kept without int overflow.
        String users = "{\"total\":9,\"game_id\":1,\"time\":4000000000,\"users\":[" + USER + "]}";
        assertSameJson(users, UsersPagination.fromJson(new JSONObject(users)).toJson());
        String topics = "{\"total\":9,\"time\":4000000000,\"topics\":[{\"topic_id\":8,\"title\":\"T\",\"content\":\"C\","
                + "\"create_time\":1700000000,\"reply_count\":1,\"like_count\":2,\"creator\":" + USER + ",\"images\":[\"image/file/9\"]}]}";
        assertSameJson(topics, UserTopicPagination.fromJson(new JSONObject(topics)).toJson());
        String replies = "{\"total\":9,\"time\":4000000000,\"replies\":[{\"reply_id\":8,\"content\":\"R\",\"create_time\":1700000000,\"creator\":" + USER + "}]}";
        assertSameJson(replies, TopicReplyPagination.fromJson(new JSONObject(replies)).toJson());
        assertSameJson("{\"installations\":\"12\"}", UsersCountPagination.fromJson(new JSONObject("{\"installations\":\"12\"}")).toJson());

        // An empty object gives empty lists and zero fields, and writing back includes every key
        // with those defaults.
        JSONObject empty = new JSONObject();
        assertEquals(0, UsersPagination.fromJson(empty).getUsers().size());
        assertEquals(0, UserTopicPagination.fromJson(empty).getTopics().size());
        assertEquals(0, TopicReplyPagination.fromJson(empty).getReplies().size());
        assertSameJson("{\"total\":0,\"game_id\":0,\"time\":0,\"users\":[]}", UsersPagination.fromJson(empty).toJson());
        assertSameJson("{\"total\":0,\"time\":0,\"replies\":[]}", TopicReplyPagination.fromJson(empty).toJson());
    }
}
