/*
 * Stand-in for the HTTP servers the app talks to and that can't be had here: the community server
 * (ApiConfig's api*.example hosts, paths under /2/) and the SDK server (SdkConfig's sdk*.example
 * hosts, paths under /1/: OAuth configs, init reports, log upload), the game's time server
 * (/timestamp.php: the current time in epoch seconds, one line) and its download server (the
 * files put with putDownload, with Range support). One small HTTP server on 127.0.0.1 that keeps
 * its state in memory and answers every request from that state.
 *
 * start() points the JVM's HTTP proxy at it, so the URLs in the code stay as written: a request
 * line then holds the absolute URL, and requests are told apart by the URL's path, whatever the
 * host. After stop() the proxy settings stay, so requests fail to connect (the client's 10101), and
 * a connection still open or accepted after stop() is closed unanswered.
 *
 * Answers are JSON objects; "error_code" (0 = OK) and "error_msg" tell a failure: 150101 unknown
 * token, 150104 expired token, 150201 unknown account, 150202 wrong password, 150203 bad email,
 * 150208 nickname taken, 150211 account exists, 150214 new password same as the old one, 150402
 * not an image, 150105 a blocked user edits the account or publishes (error_msg "0" for good,
 * else the block's end in seconds), 150106 a screenshot its user published already (same image
 * and comment), 150401 a comment holding one of bannedWords; the client names no code for these
 * two: 150403 not the owner, 150404 no such topic or user.
 * Lists take "page" (from 0) and "count". Images are served at <base URL>image/file/<id>, the
 * relative URL the answers carry (ImageLoader.buildUrl joins it to the base URL).
 *
 * The SNS servers the login adapters call over HTTPS (360: /oauth2/access_token, /user/me.json;
 * QQ: /moc2/token, /oauth2.0/me) trade an authorization code for an access token and a token for
 * its user; each code stands for one SNS user, made on its first use. start() also points the
 * JVM's HTTPS proxy here: a CONNECT is answered "200" and the tunnel is served over TLS with a
 * stand-in certificate for those hosts, made once per JVM with the JDK's keytool in a temporary
 * key store that javax.net.ssl.trustStore names, so the JVM trusts it.
 *
 * To add an endpoint, add a case for its path to answer(Request).
 */
package stubserver;

import com.share.codec.DataCodec;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    public static class User {
        public String id;
        public String email;
        public String password;
        public String nickname;
        public String avatarUrl = "";
        public String token;
        public int topicCount;
        public int replyCount;
        public int likeCount;
        public int imageCount;
        /** Null when not blocked; "0" blocked for good, else the block's end in epoch seconds. */
        public String blocked;
        /** The token is known but has expired: the sync answers 150104. */
        public boolean tokenExpired;
        /** SNS type -> user id on that SNS. */
        public final Map<String, String> sns = new LinkedHashMap<String, String>();
        /** {change time, kind} of each change to the counts, kind as the sync answer names it. */
        final List<Object[]> activity = new ArrayList<Object[]>();
    }

    public static class Topic {
        public long id;
        public int gameId;
        public User owner;
        public String title = "";
        public String content = "";
        /** The screenshot's bytes and its file id; null and 0 for a text topic. */
        public byte[] image;
        public long imageId;
        public int likes;
        public final List<User> reporters = new ArrayList<User>();
        public final List<Reply> replies = new ArrayList<Reply>();
        public long createTime;
    }

    public static class Reply {
        public long id;
        public User owner;
        public String content;
        public long createTime;
    }

    public static class Inform {
        public long id;
        public int gameId;
        public String title;
        public String content;
        public String iconUrl = "";
        public int alertLevel;
        /** Reward name -> value. */
        public final Map<String, Double> rewards = new LinkedHashMap<String, Double>();
    }

    public static class Game {
        public int gameId;
        public String name;
        public String description = "";
        public String iconUrl = "";
        public String downloadUrl = "";
    }

    /** The SDK config readSdkConfig answers. */
    public static class Config {
        public boolean enabled = true;
        public int gameId = 1;
        public String appName = "Olympus";
        public String downloadUrl = "http://play.example/olympus";
        /** Non-zero: the config read fails with this code (and errorMsg). */
        public int errorCode;
        public String errorMsg = "";
    }

    public static class Request {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> headers = new HashMap<String, String>();
        public byte[] body = new byte[0];
        /** Query, form and multipart text fields. */
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        /** Multipart file parts. */
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

        public String param(String name) {
            return params.get(name);
        }
    }

    public static class Response {
        public int status;
        public String contentType;
        public byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private ServerSocket socket;
    private Thread acceptThread;
    private volatile boolean stopped;
    private long ids;
    private long clock;

    private final Config config = new Config();
    public int installations;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    private final List<Topic> topics = new ArrayList<Topic>();
    private final Map<Long, byte[]> files = new HashMap<Long, byte[]>();
    private final List<Inform> informs = new ArrayList<Inform>();
    private final List<Game> games = new ArrayList<Game>();
    /** OAuth config name -> its fields (client_id, client_secret, app_key, redirect_uri). */
    public final Map<String, Map<String, String>> oauthConfigs = new LinkedHashMap<String, Map<String, String>>();
    private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    private final List<String> logs = new ArrayList<String>();
    private final List<String> resetMails = new ArrayList<String>();
    private final List<Map<String, String>> loginReports = new ArrayList<Map<String, String>>();
    private final List<String> requests = new ArrayList<String>();
    /** Words a screenshot's comment may not hold (image/publish answers 150401). */
    public final List<String> bannedWords = new ArrayList<String>();
    /** SNS authorization codes -> the SNS user id each stands for. */
    private final Map<String, String> snsCodes = new HashMap<String, String>();
    /** SNS access tokens issued -> the SNS user id. */
    private final Map<String, String> snsTokens = new HashMap<String, String>();
    private SSLContext tls;
    /** URL path -> file served for download (the full-resource pack). */
    private final Map<String, byte[]> downloads = new HashMap<String, byte[]>();

    /**
     * Starts a server on a free port of 127.0.0.1 and sends every HTTP request of this JVM to it.
     */
    public static StandInServer start() throws IOException {
        final StandInServer server = new StandInServer();
        server.socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.socket.getLocalPort());
        System.setProperty("http.nonProxyHosts", "");
        File keyStore = keyStore();
        server.tls = tlsContext(keyStore);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + server.socket.getLocalPort());
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEY_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        }, "StandInServer");
        accept.setDaemon(true);
        server.acceptThread = accept;
        accept.start();
        return server;
    }

    private static final String KEY_STORE_PASSWORD = "standin";

    /**
     * The key store of the stand-in certificate (for the hosts of the HTTPS URLs the app names),
     * made with keytool on the first start in this JVM and kept for the JVM's life.
     */
    private static synchronized File keyStore() throws IOException {
        String path = System.getProperty("stubserver.keyStore");
        if (path != null && new File(path).exists()) {
            return new File(path);
        }
        File file = File.createTempFile("standin-tls", ".p12");
        file.delete();
        file.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=stand-in server",
                "-ext", "SAN=dns:openapi.360.cn,dns:graph.qq.com,dns:graph.z.qq.com",
                "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", KEY_STORE_PASSWORD, "-keypass", KEY_STORE_PASSWORD)
                .redirectErrorStream(true).start();
        try {
            if (keytool.waitFor() != 0 || !file.exists()) {
                throw new IOException("keytool failed: " + new String(keytool.getInputStream().readAllBytes()));
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        System.setProperty("stubserver.keyStore", file.getPath());
        return file;
    }

    private static SSLContext tlsContext(File keyStore) throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(keyStore);
            ks.load(in, KEY_STORE_PASSWORD.toCharArray());
            in.close();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEY_STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() throws IOException {
        stopped = true;
        socket.close();
        try {
            acceptThread.join(5000);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public int port() {
        return socket.getLocalPort();
    }

    // ---- state for tests and the start command ----

    public Config config() {
        return config;
    }

    /** A registered account, with a token as if it had logged in. */
    public synchronized User addUser(String email, String password, String nickname) {
        User u = new User();
        u.id = "" + (++ids);
        u.email = email;
        u.password = password;
        u.nickname = nickname;
        users.put(u.id, u);
        newToken(u);
        return u;
    }

    /** The account with that email, or null. */
    public synchronized User user(String email) {
        for (User u : users.values()) {
            if (email.equals(u.email)) {
                return u;
            }
        }
        return null;
    }

    /** A topic of config().gameId; with image bytes it is a screenshot. */
    public synchronized Topic addTopic(User owner, String title, String content, byte[] image) {
        return putTopic(config.gameId, owner, title, content, image);
    }

    private Topic putTopic(int gameId, User owner, String title, String content, byte[] image) {
        Topic t = new Topic();
        t.id = ++ids;
        t.gameId = gameId;
        t.owner = owner;
        t.title = title;
        t.content = content;
        t.createTime = now();
        if (image != null) {
            t.image = image;
            t.imageId = ++ids;
            files.put(t.imageId, image);
            owner.imageCount++;
        } else {
            owner.topicCount++;
            activity(owner, "topic_count");
        }
        topics.add(0, t);
        return t;
    }

    public synchronized Reply addReply(Topic topic, User owner, String content) {
        Reply r = new Reply();
        r.id = ++ids;
        r.owner = owner;
        r.content = content;
        r.createTime = now();
        topic.replies.add(r);
        owner.replyCount++;
        activity(owner, "reply_count");
        return r;
    }

    public synchronized List<Topic> topics() {
        return new ArrayList<Topic>(topics);
    }

    public synchronized List<Topic> screenshots() {
        List<Topic> list = new ArrayList<Topic>();
        for (Topic t : topics) {
            if (t.image != null) {
                list.add(t);
            }
        }
        return list;
    }

    /** An inform of that game; put rewards in its rewards map. */
    public synchronized Inform addInform(int gameId, String title, String content, int alertLevel) {
        Inform i = new Inform();
        i.id = ++ids;
        i.gameId = gameId;
        i.title = title;
        i.content = content;
        i.alertLevel = alertLevel;
        informs.add(i);
        return i;
    }

    public synchronized Game addGame(String name, String downloadUrl) {
        Game g = new Game();
        g.gameId = (int) ++ids;
        g.name = name;
        g.downloadUrl = downloadUrl;
        games.add(g);
        return g;
    }

    /** Counts one change of kind (topic_count, reply_count, topic_like_count, ...) for the sync. */
    public synchronized void activity(User user, String kind) {
        user.activity.add(new Object[] {++clock, kind});
    }

    /** The fields of each init report (/1/report). */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<Map<String, String>>(reports);
    }

    /** Each uploaded log, decoded (the JSON text LogUploader built). */
    public synchronized List<String> logs() {
        return new ArrayList<String>(logs);
    }

    /** The emails a password reset was asked for. */
    public synchronized List<String> resetMails() {
        return new ArrayList<String>(resetMails);
    }

    /** The fields of each login report, with "email" of the reporting user. */
    public synchronized List<Map<String, String>> loginReports() {
        return new ArrayList<Map<String, String>>(loginReports);
    }

    /** Serves data at the URL path (any host), whole or from a "Range: bytes=N-" on. */
    public synchronized void putDownload(String path, byte[] data) {
        downloads.put(path, data);
    }

    /** "METHOD host path" of every request so far. */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    // ---- the answers ----

    synchronized Response answer(Request r) throws JSONException {
        requests.add(r.method + " " + r.host + " " + r.path);
        String p = r.path;
        if (p.equals("/timestamp.php")) {
            return new Response(200, "text/plain", (now() + "\n").getBytes());
        }
        if (downloads.containsKey(p)) {
            return download(downloads.get(p), r.headers.get("range"));
        }
        if (p.startsWith("/2/image/file/")) {
            byte[] data = files.get(Long.parseLong(p.substring("/2/image/file/".length())));
            return data == null ? new Response(404, "text/plain", new byte[0])
                    : new Response(200, "image/jpeg", data);
        }
        JSONObject res;
        switch (p) {
            case "/2/sdk/config":
                if (config.errorCode != 0) {
                    res = error(config.errorCode, config.errorMsg);
                    break;
                }
                res = new JSONObject();
                res.put("enabled", config.enabled ? "on" : "off");
                JSONObject info = new JSONObject();
                info.put("game_id", config.gameId);
                info.put("app_name", config.appName);
                info.put("app_download_url", config.downloadUrl);
                res.put("app_info", info);
                break;
            case "/2/game/login_report":
                res = loginReport(r);
                break;
            case "/2/game/store":
                res = new JSONObject();
                JSONArray gameArr = new JSONArray();
                for (Game g : games) {
                    gameArr.put(new JSONObject().put("game_id", g.gameId).put("name", g.name)
                            .put("description", g.description).put("icon_url", g.iconUrl)
                            .put("download_url", g.downloadUrl));
                }
                res.put("total", games.size()).put("time", now()).put("games", gameArr);
                break;
            case "/2/notification/query":
                res = informs(r, "0");
                break;
            case "/2/notification/inform":
                res = informs(r, r.param("last_msg_id"));
                break;
            case "/2/game/installations":
                res = new JSONObject().put("installations", "" + installations);
                break;
            case "/2/user/register":
                res = register(r);
                break;
            case "/2/user/login":
                res = login(r);
                break;
            case "/2/user/sns_login":
                res = snsLogin(r);
                break;
            case "/2/user/forget_password":
                res = forgetPassword(r);
                break;
            case "/2/user/update":
                res = update(r);
                break;
            case "/2/user/change_password":
                res = changePassword(r);
                break;
            case "/2/user/bind_email":
                res = bindEmail(r);
                break;
            case "/2/user/sync":
                res = sync(r);
                break;
            case "/2/user/profile":
                User shown = users.get(r.param("user_id"));
                res = shown == null ? error(150404, "no such user")
                        : new JSONObject().put("user", userJson(shown, false));
                break;
            case "/2/user/list":
                res = userList(r);
                break;
            case "/2/user/topics":
                res = topicList(r, r.param("user_id"), false);
                break;
            case "/2/topic/list":
                res = topicList(r, null, false);
                break;
            case "/2/image/list":
                res = topicList(r, null, true);
                break;
            case "/2/topic/replies":
                res = replies(r);
                break;
            case "/2/image/publish":
                res = publish(r);
                break;
            case "/2/image/like":
            case "/2/image/action":
            case "/2/image/delete":
                res = imageAction(r);
                break;
            case "/1/oauth/config":
                JSONObject configs = new JSONObject();
                for (Map.Entry<String, Map<String, String>> e : oauthConfigs.entrySet()) {
                    configs.put(e.getKey(), new JSONObject(e.getValue()));
                }
                res = new JSONObject().put("configs", configs);
                break;
            case "/1/report":
                reports.add(new LinkedHashMap<String, String>(r.params));
                res = new JSONObject();
                break;
            case "/1/log/upload":
                res = logUpload(r);
                break;
            case "/oauth2/access_token":
                // grant_type is not read here, though an OAuth 2.0 token request for an
                // authorization code must carry grant_type=authorization_code and is refused
                // without it.
                if (empty(r.param("code")) || empty(r.param("client_id")) || empty(r.param("client_secret"))) {
                    res = error(4010202, "bad authorization request");
                    break;
                }
                String token360 = snsToken(r.param("code"));
                res = new JSONObject().put("access_token", token360).put("expires_in", "36000")
                        .put("refresh_token", "refresh-" + token360).put("scope", "basic");
                break;
            case "/user/me.json":
                // Tokens made by snsToken never lapse here, though the answers give them a
                // lifetime in expires_in, after which an OAuth 2.0 service stops accepting them.
                String uid360 = snsTokens.get(r.param("access_token"));
                res = uid360 == null ? error(4010201, "bad access token")
                        : new JSONObject().put("id", uid360).put("name", "qihoo" + uid360)
                                .put("avatar", "http://avatar.example/360/" + uid360 + ".png")
                                .put("sex", "unknown").put("area", "").put("nick", "360 player " + uid360);
                break;
            case "/moc2/token":
                Map<String, String> qq = oauthConfigs.get("tencent_qzone");
                // As on the 360 path, grant_type is not checked here, though an OAuth 2.0 token
                // request for a code requires it.
                if (empty(r.param("code")) || qq == null || !Objects.equals(r.param("client_id"), qq.get("client_id"))
                        || !Objects.equals(r.param("client_secret"), qq.get("client_secret"))) {
                    return text("callback( {\"error\":100019,\"error_description\":\"code to access token error\"} );");
                }
                String tokenQq = snsToken(r.param("code"));
                return text("access_token=" + tokenQq + "&expires_in=7776000&refresh_token=refresh-" + tokenQq);
            case "/oauth2.0/me":
                String openId = snsTokens.get(r.param("access_token"));
                if (openId == null) {
                    return text("callback( {\"error\":100016,\"error_description\":\"access token check failed\"} );");
                }
                return text("callback( {\"client_id\":\"" + oauthConfigs.get("tencent_qzone").get("client_id")
                        + "\",\"openid\":\"" + openId + "\"} );");
            default:
                return new Response(404, "text/plain", ("no endpoint " + p).getBytes());
        }
        if (!res.has("error_code")) {
            res.put("error_code", 0);
        }
        return json(res);
    }

    private JSONObject loginReport(Request r) throws JSONException {
        User u = tokens.get(r.param("token"));
        if (u == null) {
            return error(150101, "unknown token");
        }
        Map<String, String> report = new LinkedHashMap<String, String>(r.params);
        report.put("email", u.email);
        loginReports.add(report);
        return new JSONObject();
    }

    private JSONObject informs(Request r, String lastMsgId) throws JSONException {
        int gameId = Integer.parseInt(r.param("game_id"));
        long last = Long.parseLong(lastMsgId == null ? "0" : lastMsgId);
        long newest = last;
        JSONArray arr = new JSONArray();
        for (Inform i : informs) {
            if (i.gameId != gameId || i.id <= last) {
                continue;
            }
            newest = Math.max(newest, i.id);
            JSONArray rewards = new JSONArray();
            for (Map.Entry<String, Double> e : i.rewards.entrySet()) {
                rewards.put(new JSONObject().put("name", e.getKey()).put("value", e.getValue()));
            }
            arr.put(new JSONObject().put("msg_id", "" + i.id).put("title", i.title)
                    .put("content", i.content).put("icon_url", i.iconUrl)
                    .put("alert_level", "" + i.alertLevel).put("rewards", rewards));
        }
        return new JSONObject().put("last_msg_id", "" + newest).put("informs", arr);
    }

    private JSONObject register(Request r) throws JSONException {
        String email = r.param("email");
        if (!isEmail(email)) {
            return error(150203, "bad email");
        }
        if (user(email) != null) {
            return error(150211, "account exists");
        }
        if (nicknameTaken(r.param("nickname"), null)) {
            return error(150208, "nickname taken");
        }
        User u = addUser(email, r.param("password"), r.param("nickname"));
        return userJson(u, true);
    }

    private JSONObject login(Request r) throws JSONException {
        String email = r.param("email");
        if (!isEmail(email)) {
            return error(150203, "bad email");
        }
        User u = user(email);
        if (u == null) {
            return error(150201, "unknown account");
        }
        if (!u.password.equals(r.param("password"))) {
            return error(150202, "wrong password");
        }
        newToken(u);
        return userJson(u, true);
    }

    private JSONObject snsLogin(Request r) throws JSONException {
        String type = r.param("sns_type");
        String uid = r.param("sns_uid");
        for (User u : users.values()) {
            if (uid.equals(u.sns.get(type))) {
                newToken(u);
                return userJson(u, true);
            }
        }
        if (nicknameTaken(r.param("nickname"), null)) {
            return error(150208, "nickname taken");
        }
        User u = addUser("", null, r.param("nickname"));
        u.sns.put(type, uid);
        return userJson(u, true);
    }

    private JSONObject forgetPassword(Request r) throws JSONException {
        String email = r.param("email");
        if (!isEmail(email)) {
            return error(150203, "bad email");
        }
        if (user(email) == null) {
            return error(150201, "unknown account");
        }
        resetMails.add(email);
        return new JSONObject();
    }

    private JSONObject update(Request r) throws JSONException {
        User u = tokens.get(r.param("token"));
        if (u == null) {
            return error(150101, "unknown token");
        }
        if (u.blocked != null) {
            return error(150105, u.blocked);
        }
        String nickname = r.param("nickname");
        if (nicknameTaken(nickname, u)) {
            return error(150208, "nickname taken");
        }
        byte[] avatar = r.files.get("avatar");
        if (avatar != null) {
            if (!isImage(avatar)) {
                return error(150402, "not an image");
            }
            long id = ++ids;
            files.put(id, avatar);
            u.avatarUrl = "image/file/" + id;
        }
        u.nickname = nickname;
        return userJson(u, true);
    }

    private JSONObject changePassword(Request r) throws JSONException {
        User u = tokens.get(r.param("token"));
        if (u == null) {
            return error(150101, "unknown token");
        }
        if (u.blocked != null) {
            return error(150105, u.blocked);
        }
        if (u.password == null || !u.password.equals(r.param("old_password"))) {
            return error(150202, "wrong password");
        }
        if (u.password.equals(r.param("new_password"))) {
            return error(150214, "same password");
        }
        u.password = r.param("new_password");
        return new JSONObject();
    }

    private JSONObject bindEmail(Request r) throws JSONException {
        User u = tokens.get(r.param("token"));
        if (u == null) {
            return error(150101, "unknown token");
        }
        if (u.blocked != null) {
            return error(150105, u.blocked);
        }
        String email = r.param("email");
        if (!isEmail(email)) {
            return error(150203, "bad email");
        }
        User other = user(email);
        if (other != null && other != u) {
            return error(150211, "account exists");
        }
        u.email = email;
        u.password = r.param("password");
        return userJson(u, true);
    }

    private JSONObject sync(Request r) throws JSONException {
        User u = tokens.get(r.param("token"));
        if (u == null) {
            return error(150101, "unknown token");
        }
        if (u.tokenExpired) {
            return error(150104, "token expired");
        }
        long since = Long.parseLong(r.param("change_time"));
        JSONObject res = new JSONObject().put("change_time", "" + clock);
        String[] kinds = {"topic_count", "reply_count", "topic_like_count", "reply_like_count", "like_count"};
        for (String kind : kinds) {
            int n = 0;
            for (Object[] a : u.activity) {
                if ((Long) a[0] > since && kind.equals(a[1])) {
                    n++;
                }
            }
            res.put(kind, n);
        }
        return res;
    }

    private JSONObject userList(Request r) throws JSONException {
        List<User> all = new ArrayList<User>(users.values());
        JSONArray arr = new JSONArray();
        for (User u : page(all, r)) {
            arr.put(userJson(u, false));
        }
        return new JSONObject().put("total", all.size()).put("game_id", config.gameId).put("time", now())
                .put("users", arr);
    }

    private JSONObject topicList(Request r, String ownerId, boolean screenshots) throws JSONException {
        int gameId = Integer.parseInt(r.param("game_id"));
        List<Topic> list = new ArrayList<Topic>();
        for (Topic t : topics) {
            if (t.gameId == gameId && (ownerId == null || ownerId.equals(t.owner.id))
                    && (!screenshots || t.image != null)) {
                list.add(t);
            }
        }
        JSONArray arr = new JSONArray();
        for (Topic t : page(list, r)) {
            JSONArray images = new JSONArray();
            if (t.image != null) {
                images.put("image/file/" + t.imageId);
            }
            arr.put(new JSONObject().put("topic_id", t.id).put("title", t.title)
                    .put("content", t.content).put("create_time", t.createTime)
                    .put("reply_count", t.replies.size()).put("like_count", t.likes)
                    .put("creator", userJson(t.owner, false)).put("images", images));
        }
        return new JSONObject().put("total", list.size()).put("time", now()).put("topics", arr);
    }

    private JSONObject replies(Request r) throws JSONException {
        Topic t = topic(r);
        if (t == null) {
            return error(150404, "no such topic");
        }
        JSONArray arr = new JSONArray();
        for (Reply reply : page(t.replies, r)) {
            arr.put(new JSONObject().put("reply_id", reply.id).put("content", reply.content)
                    .put("create_time", reply.createTime)
                    .put("creator", userJson(reply.owner, false)));
        }
        return new JSONObject().put("total", t.replies.size()).put("time", now()).put("replies", arr);
    }

    private JSONObject publish(Request r) throws JSONException {
        User u = tokens.get(r.param("token"));
        if (u == null) {
            return error(150101, "unknown token");
        }
        if (u.blocked != null) {
            return error(150105, u.blocked);
        }
        String content = r.param("content");
        for (String word : bannedWords) {
            if (content.contains(word)) {
                return error(150401, "content not allowed");
            }
        }
        byte[] image = r.files.get("image");
        if (image == null || !isImage(image)) {
            return error(150402, "not an image");
        }
        for (Topic old : topics) {
            if (old.owner == u && content.equals(old.content) && Arrays.equals(image, old.image)) {
                return error(150106, "posted already");
            }
        }
        Topic t = putTopic(Integer.parseInt(r.param("game_id")), u, "", r.param("content"), image);
        return new JSONObject().put("topic_id", t.id).put("image_url", "image/file/" + t.imageId);
    }

    /** image/like raises the likes (is_like 1), image/action 2 reports, image/delete deletes. */
    private JSONObject imageAction(Request r) throws JSONException {
        User u = tokens.get(r.param("token"));
        if (u == null) {
            return error(150101, "unknown token");
        }
        Topic t = topic(r);
        if (t == null) {
            return error(150404, "no such topic");
        }
        if (r.path.endsWith("like")) {
            if ("1".equals(r.param("is_like"))) {
                t.likes++;
                t.owner.likeCount++;
                activity(t.owner, "topic_like_count");
            }
        } else if (r.path.endsWith("action")) {
            if ("2".equals(r.param("action"))) {
                t.reporters.add(u);
            }
        } else {
            if (t.owner != u) {
                return error(150403, "not the owner");
            }
            topics.remove(t);
            files.remove(t.imageId);
            u.imageCount--;
        }
        return new JSONObject();
    }

    private JSONObject logUpload(Request r) throws JSONException {
        byte[] log = r.files.get("log");
        if (log == null) {
            return error(400, "no log");
        }
        try {
            logs.add(new String(DataCodec.decode(log), "UTF-8"));
        } catch (IOException e) {
            return error(400, "log unreadable");
        }
        return new JSONObject();
    }

    // ---- helpers ----

    private Topic topic(Request r) {
        long id = Long.parseLong(r.param("topic_id"));
        for (Topic t : topics) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    /** A new access token for the SNS user the code stands for (made on the code's first use). */
    private String snsToken(String code) {
        // A code is never used up here: trading the same code again gives another token for the
        // same user, whereas an OAuth 2.0 server denies a code used more than once.
        String uid = snsCodes.get(code);
        if (uid == null) {
            uid = "" + (100000 + ++ids);
            snsCodes.put(code, uid);
        }
        String token = "sns-token-" + (++ids);
        snsTokens.put(token, uid);
        return token;
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    private static Response text(String body) {
        try {
            return new Response(200, "text/plain; charset=utf-8", body.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void newToken(User u) {
        u.token = "token-" + u.id + "-" + (++ids);
        tokens.put(u.token, u);
    }

    private boolean nicknameTaken(String nickname, User self) {
        for (User u : users.values()) {
            if (u != self && u.nickname != null && u.nickname.equals(nickname)) {
                return true;
            }
        }
        return false;
    }

    /** Seconds since the epoch. */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean isEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** JPEG, PNG or GIF by their first bytes. */
    private static boolean isImage(byte[] b) {
        return b.length > 3 && ((b[0] == (byte) 0xFF && b[1] == (byte) 0xD8)
                || (b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
                || (b[0] == 'G' && b[1] == 'I' && b[2] == 'F'));
    }

    private static <T> List<T> page(List<T> list, Request r) {
        int count = r.param("count") == null ? list.size() : Integer.parseInt(r.param("count"));
        int from = r.param("page") == null ? 0 : Integer.parseInt(r.param("page")) * count;
        if (from >= list.size()) {
            return Collections.emptyList();
        }
        return list.subList(from, Math.min(list.size(), from + count));
    }

    private static JSONObject userJson(User u, boolean withToken) throws JSONException {
        JSONArray sns = new JSONArray();
        for (Map.Entry<String, String> e : u.sns.entrySet()) {
            sns.put(new JSONObject().put("sns_type", e.getKey()).put("sns_uid", e.getValue()));
        }
        JSONObject obj = new JSONObject().put("user_id", u.id).put("nickname", u.nickname)
                .put("email", u.email).put("avatar_url", u.avatarUrl)
                .put("topic_count", u.topicCount).put("reply_count", u.replyCount)
                .put("like_count", u.likeCount).put("image_count", u.imageCount)
                .put("bind_sns", sns);
        if (withToken) {
            obj.put("token", u.token);
        }
        return obj;
    }

    /** 200 with the whole file, or 206 from "bytes=N-" on with its Content-Range. */
    private static Response download(byte[] data, String range) {
        // Only the bytes=N- form is understood. A suffix range such as bytes=-500 does not parse
        // here, though in HTTP it asks for the last 500 bytes. A start at or past the file's end
        // gets no 416 Range Not Satisfiable: at the end the body is empty, and past it copyOfRange
        // throws.
        int from = range == null ? 0 : Integer.parseInt(range.substring(range.indexOf('=') + 1, range.indexOf('-')));
        Response res = new Response(range == null ? 200 : 206, "application/octet-stream",
                Arrays.copyOfRange(data, from, data.length));
        res.headers.put("Accept-Ranges", "bytes");
        if (range != null) {
            res.headers.put("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        return res;
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("error_code", code).put("error_msg", msg);
    }

    private static Response json(JSONObject obj) {
        try {
            return new Response(200, "application/json; charset=utf-8", obj.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- HTTP ----

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            exchange(s);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                s.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }, "StandInServer-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Serves one connection: a request, or a CONNECT (an https URL through the proxy) answered
     * "200" and followed by a request over TLS with the stand-in certificate.
     */
    private void exchange(Socket s) throws IOException, JSONException {
        InputStream in = new BufferedInputStream(s.getInputStream());
        in.mark(8192);
        String line = readLine(in);
        if (line == null || !line.startsWith("CONNECT ")) {
            in.reset();
            serve(in, s.getOutputStream());
            return;
        }
        String h;
        while ((h = readLine(in)) != null && h.length() > 0) {
        }
        s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
        s.getOutputStream().flush();
        SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(s, "127.0.0.1", s.getPort(), true);
        secure.setUseClientMode(false);
        serve(secure.getInputStream(), secure.getOutputStream());
        secure.close();
    }

    /**
     * Reads one request from in, answers it on out and ends the exchange (Connection: close).
     */
    void serve(InputStream rawIn, OutputStream out) throws IOException, JSONException {
        InputStream in = new BufferedInputStream(rawIn);
        String line = readLine(in);
        if (line == null || line.length() == 0) {
            return;
        }
        String[] parts = line.split(" ");
        Request r = new Request();
        r.method = parts[0];
        String h;
        while ((h = readLine(in)) != null && h.length() > 0) {
            int colon = h.indexOf(':');
            r.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
        }
        URI uri = URI.create(parts[1]);
        r.host = uri.getHost() != null ? uri.getHost() : r.headers.get("host");
        r.path = uri.getRawPath();
        parseForm(uri.getRawQuery(), r);
        String length = r.headers.get("content-length");
        // Only bodies with a Content-Length are read. A body sent with Transfer-Encoding: chunked
        // is left unread, whereas an HTTP/1.1 server must decode chunked bodies.
        if (length != null) {
            r.body = new byte[Integer.parseInt(length)];
            int read = 0;
            while (read < r.body.length) {
                int n = in.read(r.body, read, r.body.length - read);
                if (n < 0) {
                    throw new IOException("body cut short");
                }
                read += n;
            }
        }
        String type = r.headers.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(r.body, "UTF-8"), r);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(r, type.substring(type.indexOf("boundary=") + 9));
        }

        if (stopped) {
            return;
        }
        Response res = answer(r);
        StringBuilder head = new StringBuilder("HTTP/1.1 " + res.status + " " + (res.status < 300 ? "OK" : "Error") + "\r\n");
        head.append("Content-Type: ").append(res.contentType).append("\r\n");
        head.append("Content-Length: ").append(res.body.length).append("\r\n");
        for (Map.Entry<String, String> e : res.headers.entrySet()) {
            head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes("ISO-8859-1"));
        if (!"HEAD".equals(r.method)) {
            out.write(res.body);
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c < 0 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    private static void parseForm(String form, Request r) throws IOException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            r.params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void parseMultipart(Request r, String boundary) throws IOException {
        byte[] body = r.body;
        byte[] delim = ("\r\n--" + boundary).getBytes("ISO-8859-1");
        // The first delimiter has no CRLF before it.
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0) - 2;
        while (pos >= -2) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                return;
            }
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            String head = new String(body, start, headEnd - start, "UTF-8");
            int next = indexOf(body, delim, headEnd + 4);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            int nameAt = head.indexOf("name=\"") + 6;
            String name = head.substring(nameAt, head.indexOf('"', nameAt));
            if (head.contains("filename=")) {
                r.files.put(name, data);
            } else {
                r.params.put(name, new String(data, "UTF-8"));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }
}
