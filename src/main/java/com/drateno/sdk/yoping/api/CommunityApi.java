/*
 * Client for the community server. Each public method fills an ordered map of form parameters and
 * hands it to one private helper that builds, tags and sends the request. LinkedHashMap keeps the
 * parameters in insertion order. Numeric arguments become decimal text through "" + n, so every
 * value is a String except the byte arrays for avatar and image uploads. The request type number
 * is what ties a call to its parsed model.
 */
package com.drateno.sdk.yoping.api;

import com.drateno.common.netlog.NetRequestBase;
import com.drateno.kryptanium.ApiConfig;
import com.drateno.network.http.HttpRequest;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.responseparse.ResponseParse;

import java.util.LinkedHashMap;

/**
 * The community server's API. Each call posts its arguments to its own path under
 * ApiConfig.getBaseUrl() and tags the request with the type ResponseParse turns into the model the
 * caller reads from getParseObj(). List requests take a page number counted from 0 and the
 * number of entries per page.
 */
public class CommunityApi extends NetRequestBase {
    private static CommunityApi instance;

    /**
     * Creates the single instance on first use; the private constructor leaves this as the only
     * way to get one.
     */
    public static CommunityApi getInstance() {
        if (instance == null) {
            instance = new CommunityApi();
        }
        return instance;
    }

    private CommunityApi() {
    }

    /**
     * Common path for every endpoint: the URL is the base URL plus a relative path, each request
     * gets a fresh ResponseParse, and the listener receives the outcome.
     */
    private void post(String path, int requestType, LinkedHashMap<String, Object> params,
            Yodo1RequestListener listener) {
        // The base URL is read on every call, so a change in ApiConfig applies to the next request
        // without recreating this object.
        HttpRequest request = new HttpRequest(ApiConfig.getBaseUrl() + path);
        request.setPostParams(params);
        request.setup(requestType, new ResponseParse(), listener);
        sendRequest(request, false);
    }

    /**
     * The caller reads the raw response; no model is parsed.
     */
    public void readSdkConfig(String appKey, String version, Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("app_key", appKey);
        params.put("version", version);
        // Both values are sent as given, and no token goes with this call.
        post("sdk/config", 50000, params, listener);
    }

    public void reportLogin(String appKey, String channel, String gameId, String token,
            Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("app_key", appKey);
        params.put("channel", channel);
        params.put("game_id", gameId);
        params.put("token", token);
        // All four values pass through unchanged; gameId is already text here, unlike the int game
        // ids of other calls.
        post("game/login_report", 50001, params, listener);
    }

    public void requestGameStore(int gameId, String channel, Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        // The int game id is sent as decimal text; for example, 1203 becomes "1203".
        params.put("game_id", "" + gameId);
        params.put("channel", channel);
        post("game/store", 50004, params, listener);
    }

    public void queryNotification(String channel, String channelCode, String gameId, String token,
            Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("channel", channel);
        params.put("channel_code", channelCode);
        params.put("game_id", gameId);
        params.put("token", token);
        // The channel, channel code and game id are sent together with the user's token.
        post("notification/query", 60003, params, listener);
    }

    public void getGameInform(String channel, String channelCode, String gameId, String lastMsgId,
            String token, Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("channel", channel);
        params.put("channel_code", channelCode);
        params.put("game_id", gameId);
        params.put("last_msg_id", lastMsgId);
        params.put("token", token);
        // Takes the same parameters as queryNotification plus last_msg_id, which goes before the
        // token in the ordered map.
        post("notification/inform", 60004, params, listener);
    }

    public void getUserProfile(int gameId, String userId, String token,
            Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", "" + gameId);
        params.put("user_id", userId);
        params.put("token", token);
        // userId selects the profile to read, and the caller's token is sent along with it.
        post("user/profile", 60005, params, listener);
    }

    public void getTopics(int gameId, int page, int count, Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", "" + gameId);
        params.put("page", "" + page);
        params.put("count", "" + count);
        // Page 2 with count 20 asks for entries 40 to 59. No token is sent.
        post("topic/list", 80101, params, listener);
    }

    public void getUsersCount(int gameId, Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", "" + gameId);
        // Sends no token, so this call does not depend on a signed-in user.
        post("game/installations", 80105, params, listener);
    }

    public void getUserTopics(int gameId, String userId, int page, int count,
            Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", "" + gameId);
        params.put("user_id", userId);
        params.put("page", "" + page);
        params.put("count", "" + count);
        // Uses the same paging as getTopics, narrowed by user_id; no token is sent.
        post("user/topics", 80106, params, listener);
    }

    public void getTopicReplies(int gameId, long topicId, int page, int count,
            Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", "" + gameId);
        params.put("topic_id", "" + topicId);
        params.put("page", "" + page);
        params.put("count", "" + count);
        // topicId is a long here and is sent as decimal text; paging works as in getTopics.
        post("topic/replies", 80111, params, listener);
    }

    public void forgetPassword(String gameId, String email, Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", gameId);
        params.put("email", email);
        // No token is sent; the request rests on the game id and email address alone.
        post("user/forget_password", 80201, params, listener);
    }

    public void getUsers(int gameId, int page, int count, Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", "" + gameId);
        params.put("page", "" + page);
        params.put("count", "" + count);
        // Paged like getTopics and sent without a token.
        post("user/list", 80301, params, listener);
    }

    public void loginWithEmail(String gameId, String email, String password,
            Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", gameId);
        params.put("email", email);
        params.put("password", password);
        // The game id, email and password are sent as given, without a token.
        post("user/login", 80302, params, listener);
    }

    public void register(String gameId, String email, String password, String nickname,
            Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", gameId);
        params.put("email", email);
        params.put("password", password);
        params.put("nickname", nickname);
        // Sends the same fields as loginWithEmail plus the nickname, still without a token.
        post("user/register", 80303, params, listener);
    }

    /**
     * Sends the user's id, nickname, email and avatar URL. avatarData, when not null, is a new
     * avatar image, sent as a file part.
     */
    public void updateUserInfo(String gameId, UserInfo user, byte[] avatarData,
            Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", gameId);
        params.put("user_id", user.getUserId());
        params.put("nickname", user.getNickname());
        params.put("email", user.getEmail());
        params.put("avatar_url", user.getAvatarUrl());
        params.put("token", user.getToken());
        params.put("avatar", avatarData);
        // Every field is read from user at call time, so the caller must set the changed values on
        // user first. The avatar bytes go last, under "avatar".
        post("user/update", 80304, params, listener);
    }

    public void syncUserStatus(String gameId, String changeTime, String token,
            Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", gameId);
        params.put("change_time", changeTime);
        params.put("token", token);
        // changeTime is passed through unchanged, as text, together with the token.
        post("user/sync", 80305, params, listener);
    }

    public void bindEmail(String gameId, String email, String password, String token,
            Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", gameId);
        params.put("email", email);
        params.put("password", password);
        params.put("token", token);
        // Sends the new email and password together with the token of the account being changed.
        post("user/bind_email", 80307, params, listener);
    }

    /**
     * Logs in (creating the community user on first use) with an account of an SNS.
     */
    public void loginWithSns(String gameId, String snsType, String snsUid, String accessToken,
            String nickname, Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", gameId);
        params.put("sns_type", snsType);
        params.put("sns_uid", snsUid);
        params.put("access_token", accessToken);
        params.put("nickname", nickname);
        // accessToken is the SNS's own token; no community token is sent with this call.
        post("user/sns_login", 80313, params, listener);
    }

    public void changePassword(String gameId, String oldPassword, String newPassword, String token,
            Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", gameId);
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        params.put("token", token);
        // Both passwords are sent as given with the token, and nothing here checks them.
        post("user/change_password", 80402, params, listener);
    }

    /**
     * action 2 reports the image as bad content.
     */
    public void postImageAction(int gameId, int topicId, int action, String token,
            Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", "" + gameId);
        params.put("topic_id", "" + topicId);
        params.put("action", "" + action);
        params.put("token", token);
        // topicId is an int here, unlike getTopicReplies; all three numbers go out as decimal
        // text.
        post("image/action", 50002, params, listener);
    }

    public void deleteImage(int gameId, int topicId, String token, Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", "" + gameId);
        params.put("topic_id", "" + topicId);
        params.put("token", token);
        // Takes the same game, topic and token as postImageAction, without an action.
        post("image/delete", 50005, params, listener);
    }

    public void postIsLikeImage(int gameId, int topicId, int isLike, String token,
            Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", "" + gameId);
        params.put("topic_id", "" + topicId);
        params.put("is_like", "" + isLike);
        params.put("token", token);
        // isLike goes out as decimal text; for example, 1 becomes "1".
        post("image/like", 90112, params, listener);
    }

    /**
     * imageData is sent as a file part.
     */
    public void publishImage(byte[] imageData, String content, int gameId, String token,
            Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", "" + gameId);
        params.put("content", content);
        params.put("token", token);
        params.put("image", imageData);
        // The image bytes go last, under "image", after the text fields.
        post("image/publish", 90113, params, listener);
    }

    public void getScreenshotTopics(int gameId, int page, int count,
            Yodo1RequestListener listener) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("game_id", "" + gameId);
        params.put("page", "" + page);
        params.put("count", "" + count);
        // Paged like getTopics over image topics; no token is sent.
        post("image/list", 90301, params, listener);
    }
}
