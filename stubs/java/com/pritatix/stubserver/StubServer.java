package com.pritatix.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SDK maker's own servers (config, account, pay, report and language servers);
 * not the real servers. One HTTP server on loopback, state in memory, answers computed from each
 * request with the project's own DesUtil, CookieUtil and MD5Util, in the shapes the SDK parses:
 * a BaseBean envelope {status, type, message} whose message is JSON text with string values.
 * <p>
 * Start alone: {@code java -cp <classes and jars> com.pritatix.stubserver.StubServer 18080 [assetsDir]};
 * assetsDir (default src/main/assets) supplies the language texts and protocol pages.
 * <p>
 * Paths: GET /config/&lt;game&gt;/&lt;version&gt; (set sdkConfigUrl to http://127.0.0.1:&lt;port&gt;/config),
 * /language/languageConfig.json, /language/text/&lt;code&gt;.json, /protocol/&lt;page&gt;?lang=;
 * POST /login/*.do, /terrace/game_service/activateGame.do, /terrace/notify_back!payRecord.action (create
 * order), /pay/googleplayNotifyBack.do, /pay/getPayOrderStatus.do, /log/chargeLogReport.do, /shushu/sync,
 * /api/log_report!gdprAgreeLog.action, /log/eventLog.do and /log/adEventLog.do.
 * <p>
 * Status codes sent: 1 ok; 10001 auto login refused; 10002 unknown account; 10004 wrong password;
 * 10006 account exists; 10007 bad key, cookie or sign; 10008 missing field; 10009 channel account
 * bound to another user; 10012 channel account not bound; 10018 account not yet used in this game;
 * 20002 unknown order; 20003 purchase not verified; 70013 birth year already given; 70018 order
 * already credited; "error" on the order-status query. A channel login token names the channel
 * account: the "sub" of a JWT-form token, otherwise the token text itself.
 */
public class StubServer {

    private static final String G_1 = BaseConstantUtil.G_1;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern CONFIG_PATH = Pattern.compile("^/config/([^/]+)/([^/]*)$");

    private final HttpServer mServer;
    private final File mAssets;
    private final AtomicLong mSeq = new AtomicLong(100000);

    private final Map<String, Account> mAccounts = new HashMap<>(); // by username
    private final Map<String, Account> mBySid = new HashMap<>();
    private final Map<String, String> mChannelBinds = new HashMap<>(); // "type:cid" -> sid
    private final Map<String, Order> mOrders = new HashMap<>(); // by pritatixNo
    private final Set<String> mUsedPurchaseTokens = new LinkedHashSet<>();
    private final Map<String, List<String>> mChargeLogs = new HashMap<>(); // orderNo -> actions
    private volatile boolean mUnavailable;

    static class Account {
        String username;
        String password; // DesUtil text of the password as registered; the issued secret for guests
        String sid;
        String token = "";
        boolean guest;
        String birth = "";
        final Set<String> games = new LinkedHashSet<>();
        final Set<String> binds = new LinkedHashSet<>();
        final List<String> mails = new ArrayList<>();
    }

    static class Order {
        String orderNo;
        String pritatixNo;
        String game;
        String gameOrder;
        String sid;
        String productId;
        String amount;
        String currency;
        boolean paid;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StubServer <port> [assetsDir]");
            System.exit(2);
        }
        StubServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "src/main/assets");
        System.out.println("StubServer listening on http://127.0.0.1:" + server.getPort());
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free port.
     */
    public static StubServer start(int port, String assetsDir) throws IOException {
        return new StubServer(port, assetsDir);
    }

    private StubServer(int port, String assetsDir) throws IOException {
        mAssets = new File(assetsDir);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * While true, every request is answered 503, as when the servers cannot be reached; the
     * accounts and orders are kept for when it is available again.
     */
    public void setUnavailable(boolean unavailable) {
        mUnavailable = unavailable;
    }

    /**
     * The actions of the charge log reports accepted for an order number, in the order received.
     */
    public synchronized List<String> chargeLogActions(String orderNo) {
        List<String> actions = mChargeLogs.get(orderNo);
        return actions == null ? new ArrayList<String>() : new ArrayList<>(actions);
    }

    /**
     * The mails sent to an account ("activate &lt;lang&gt;", "&lt;action&gt; &lt;lang&gt;"), oldest first.
     */
    public synchronized List<String> mails(String username) {
        Account a = mAccounts.get(username);
        return a == null ? new ArrayList<String>() : new ArrayList<>(a.mails);
    }

    /**
     * The SdkConfig JSON this server hands out, all URLs based on base (e.g. http://127.0.0.1:18080).
     */
    public static String sdkConfigJson(String base, String game) {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("loginUrl", base);
        config.put("payUrl", base);
        config.put("accountUrl", base);
        config.put("logUrl", base);
        config.put("languageUrl", base);
        List<Map<String, String>> plugs = new ArrayList<>();
        plug(plugs, "shushu", "gameReportUrl", base + "/shushu/sync", "gameAppId", "ta-game-" + game,
                "sdkReportSwitch", "1", "sdkReportUrl", base + "/shushu/sync", "sdkAppId", "ta-sdk-" + game);
        plug(plugs, "aihelp", "appKey", "stub-aihelp-key-" + game, "appId", "stub-aihelp-" + game,
                "domain", base.replaceFirst("^https?://", ""));
        plug(plugs, "appsflyer", "authKey", "stubAfDevKey" + game, "isSandbox", "2");
        plug(plugs, "adjust", "appToken", "stubadjust01", "installToken", "stubinstall1", "isSandbox", "2");
        plug(plugs, "community", "status", "1");
        plug(plugs, "gplogin", "gp", "1");
        plug(plugs, "birthyear", "language", "en");
        plug(plugs, "protocolConfig", "open", "1", "protocolUrl", base + "/protocol");
        plug(plugs, "emailAddress", "ltSeaHelper", "support@localhost");
        config.put("plugs", plugs);
        return GSON.toJson(config);
    }

    private static void plug(List<Map<String, String>> plugs, String name, String... keyValues) {
        Map<String, String> value = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            value.put(keyValues[i], keyValues[i + 1]);
        }
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("name", name);
        entry.put("value", GSON.toJson(value));
        plugs.add(entry);
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = readBody(ex.getRequestBody());
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + getPort() : host);
        Map<String, String> form = parseForm(body);
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        String reply;
        String contentType = "application/json;charset=utf-8";
        int code = 200;
        if (mUnavailable) {
            reply = "service unavailable";
            contentType = "text/plain;charset=utf-8";
            code = 503;
        } else try {
            synchronized (this) {
                Matcher m = CONFIG_PATH.matcher(path);
                if (m.matches()) {
                    reply = config(base, m.group(1), m.group(2));
                } else if ("/language/languageConfig.json".equals(path)) {
                    reply = languageConfig(base);
                } else if (path.startsWith("/language/text/")) {
                    reply = readAsset("language/language/" + new File(path).getName());
                } else if (path.startsWith("/protocol/")) {
                    reply = protocolPage(new File(path).getName(), query.get("lang"));
                    contentType = "text/html;charset=utf-8";
                } else if (path.startsWith("/login/phoneLoginVerify/")) {
                    reply = channelVerify(path.contains("facebook") ? "2" : "1", form);
                } else if (BaseConstantUtil.PRITATIX_ACTIVATE_GAME.equals(path)) {
                    reply = activateUserGame(form);
                } else if (path.startsWith("/login/")) {
                    reply = account(path.substring("/login/".length()), form);
                } else if ("/terrace/notify_back!payRecord.action".equals(path)) {
                    reply = createOrder(form);
                } else if ("/pay/googleplayNotifyBack.do".equals(path)) {
                    reply = payNotify(form);
                } else if ("/pay/getPayOrderStatus.do".equals(path)) {
                    reply = orderStatus(form);
                } else if ("/log/chargeLogReport.do".equals(path)) {
                    reply = chargeLog(form);
                    contentType = "text/plain;charset=utf-8";
                } else if ("/shushu/sync".equals(path)) {
                    reply = shushu(form);
                } else if ("/api/log_report!gdprAgreeLog.action".equals(path)) {
                    reply = privacyReport(form);
                } else if ("/log/eventLog.do".equals(path) || "/log/adEventLog.do".equals(path)) {
                    reply = eventLog(path, form);
                } else {
                    reply = null;
                }
            }
        } catch (Throwable e) { // also errors, so that every request gets an answer
            e.printStackTrace();
            reply = "server error: " + e;
            code = 500;
        }
        if (reply == null) {
            code = 404;
            reply = "not found: " + path;
            contentType = "text/plain;charset=utf-8";
        }
        System.out.println("StubServer " + ex.getRequestMethod() + " " + path + " -> " + code);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    // ---------------------------------------------------------------- config and files

    private String config(String base, String game, String version) {
        if (game.isEmpty() || version.isEmpty()) {
            return null;
        }
        String cipher = DesUtil.encrypt(sdkConfigJson(base, game));
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("token", MD5Util.getMD5(cipher + G_1));
        reply.put("SdkConfig", cipher);
        return GSON.toJson(reply);
    }

    private String languageConfig(String base) throws IOException {
        String local = readAsset("language/version/languageConfig.json");
        Map<String, Map<String, String>> versions = GSON.fromJson(local,
                new TypeToken<Map<String, Map<String, String>>>() {
                }.getType());
        Map<String, Map<String, String>> reply = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, String>> e : versions.entrySet()) {
            if (new File(mAssets, "language/language/" + e.getKey() + ".json").isFile()) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("version", e.getValue().get("version"));
                item.put("url", base + "/language/text/" + e.getKey() + ".json");
                item.put("name", e.getValue().get("name"));
                reply.put(e.getKey(), item);
            }
        }
        return GSON.toJson(reply);
    }

    private String protocolPage(String page, String lang) throws IOException {
        String file = "html/localProtocols/" + lang + "/" + page + ".html";
        if (lang == null || !lang.matches("[A-Za-z_-]+") || !new File(mAssets, file).isFile()) {
            file = "html/localProtocols/en/" + page + ".html";
        }
        return readAsset(file);
    }

    private String readAsset(String name) throws IOException {
        File file = new File(mAssets, name);
        if (!file.isFile()) {
            return null;
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- accounts

    private String account(String action, Map<String, String> f) {
        switch (action) {
            case "sdkLogin.do":
                return passwordLogin(f);
            case "sdkCheckLogin.do":
            case "mobileCheckLogin.do":
                return checkLogin(f, "sdkCheckLogin.do".equals(action) ? f.get("key") : f.get("cookie"));
            case "guestLogin.do":
                return guestLogin(f);
            case "bindAccount.do":
                return bindAccount(f);
            case "checkChannelBindStatus.do":
                return checkChannelBind(f);
            case "emailRegister.do":
                return emailRegister(f);
            case "resendActivateEmail.do":
            case "sendFindPwdEmail.do":
                return sendMail(action, f);
            case "upgradeAccount.do":
                return upgradeAccount(f);
            case "activateGame.do":
                return activateGame(f);
            case "addBirth.do":
                return addBirth(f);
            default:
                return null;
        }
    }

    private String passwordLogin(Map<String, String> f) {
        String username = f.get("username");
        String userpwd = f.get("userpwd");
        String game = f.get("game");
        if (blank(username, userpwd, game)) {
            return fail("10008", "username, userpwd and game are required");
        }
        if (!same(f.get("key"), CookieUtil.encryptMsg(username + "|" + userpwd + "|" + game, G_1))) {
            return fail("10007", "key mismatch");
        }
        Account a = mAccounts.get(username);
        if (a == null) {
            return fail("10002", "no account " + username);
        }
        if (!passwordMatches(a, userpwd)) {
            return fail("10004", "wrong password");
        }
        if (!a.guest && !a.games.contains(game)) {
            return fail("10018", "account not yet used in game " + game);
        }
        return ok(loginMessage(a, false));
    }

    private String checkLogin(Map<String, String> f, String cookie) {
        Account a = mBySid.get(f.get("sid"));
        if (a == null || !same(cookie, CookieUtil.encryptMobileCookie(a.sid, G_1))
                || a.token.isEmpty() || !a.token.equals(f.get("token"))) {
            return fail("10001", "stored login is no longer valid");
        }
        return ok(loginMessage(a, false));
    }

    private String guestLogin(Map<String, String> f) {
        String game = f.get("game");
        if (blank(game)) {
            return fail("10008", "game is required");
        }
        String username = f.get("username");
        if (!blank(username)) {
            String userpwd = f.get("userpwd");
            if (!same(f.get("key"), CookieUtil.encryptMsg(username + "|" + userpwd + "|" + game, G_1))) {
                return fail("10007", "key mismatch");
            }
            Account a = mAccounts.get(username);
            if (a == null || !a.guest) {
                return fail("10002", "no guest " + username);
            }
            if (!a.password.equals(userpwd)) {
                return fail("10004", "wrong guest secret");
            }
            return ok(loginMessage(a, false));
        }
        String cid = f.get("cid");
        String channelType = f.get("channelType");
        boolean forChannel = !blank(cid) && !blank(channelType) && !"0".equals(channelType);
        if (forChannel && mChannelBinds.containsKey(channelType + ":" + cid)) {
            return fail("10009", "channel account already bound");
        }
        Account a = newAccount(null, UUID.randomUUID().toString().replace("-", ""), true);
        a.games.add(game);
        if (forChannel) {
            bind(a, channelType, cid);
        }
        Map<String, String> msg = loginMessage(a, true);
        msg.put("username", a.username);
        msg.put("userpwd", a.password);
        return ok(msg);
    }

    private String bindAccount(Map<String, String> f) {
        String username = f.get("username");
        String cid = f.get("cid");
        String channelType = f.get("channelType");
        if (blank(username, cid, channelType)) {
            return fail("10008", "username, cid and channelType are required");
        }
        if (!same(f.get("cookie"), CookieUtil.encryptMobileCookie(username, cid, G_1))) {
            return fail("10007", "cookie mismatch");
        }
        Account a = mAccounts.get(username);
        if (a == null) {
            return fail("10002", "no account " + username);
        }
        String owner = mChannelBinds.get(channelType + ":" + cid);
        if (owner != null && !owner.equals(a.sid)) {
            return fail("10009", "channel account bound to another user");
        }
        bind(a, channelType, cid);
        Map<String, String> msg = new LinkedHashMap<>();
        msg.put("bind", String.join(",", a.binds));
        return ok(msg);
    }

    private String checkChannelBind(Map<String, String> f) {
        String cid = f.get("cid");
        String channelType = f.get("channelType");
        if (blank(cid, channelType)) {
            return fail("10008", "cid and channelType are required");
        }
        if (!same(f.get("cookie"), CookieUtil.encryptMsg(cid, G_1))) {
            return fail("10007", "cookie mismatch");
        }
        Map<String, String> msg = new LinkedHashMap<>();
        msg.put("bindStatus", mChannelBinds.containsKey(channelType + ":" + cid) ? "1" : "0");
        return ok(msg);
    }

    private String emailRegister(Map<String, String> f) {
        String username = f.get("username");
        String userpwd = f.get("userpwd");
        if (blank(username, userpwd) || !username.contains("@")) {
            return fail("10008", "an e-mail address and a password are required");
        }
        if (!same(f.get("cookie"), CookieUtil.encryptMsg(username + "|" + userpwd, G_1))) {
            return fail("10007", "cookie mismatch");
        }
        if (mAccounts.containsKey(username)) {
            return fail("10006", username + " is taken");
        }
        Account a = newAccount(username, userpwd, false);
        a.mails.add("activate " + f.get("lang"));
        return ok(new LinkedHashMap<String, String>());
    }

    private String sendMail(String action, Map<String, String> f) {
        String username = f.get("username");
        if (blank(username)) {
            return fail("10008", "username is required");
        }
        if (!same(f.get("cookie"), CookieUtil.encryptMsg(username, G_1))) {
            return fail("10007", "cookie mismatch");
        }
        Account a = mAccounts.get(username);
        if (a == null || a.guest) {
            return fail("10002", "no account " + username);
        }
        a.mails.add(action + " " + f.get("lang"));
        return ok(new LinkedHashMap<String, String>());
    }

    private String upgradeAccount(Map<String, String> f) {
        String username = f.get("username");
        String sid = f.get("sid");
        String game = f.get("game");
        if (blank(username, sid, game)) {
            return fail("10008", "username, sid and game are required");
        }
        if (!same(f.get("cookie"), CookieUtil.encryptMsg(username + "|" + sid + "|" + game, G_1))) {
            return fail("10007", "cookie mismatch");
        }
        Account guest = mBySid.get(sid);
        Account a = mAccounts.get(username);
        if (guest == null || !guest.guest || a == null || a.guest) {
            return fail("10002", "no guest " + sid + " or no account " + username);
        }
        if (!passwordMatches(a, f.get("userpwd"))) {
            return fail("10004", "wrong password");
        }
        // The registered account takes over the guest's sid, games and binds.
        mAccounts.remove(guest.username);
        mBySid.remove(a.sid);
        a.sid = guest.sid;
        a.games.addAll(guest.games);
        a.games.add(game);
        a.binds.addAll(guest.binds);
        mBySid.put(a.sid, a);
        Map<String, String> login = loginMessage(a, false);
        Map<String, String> msg = new LinkedHashMap<>();
        msg.put("timestamp", login.get("timestamp"));
        msg.put("cookie", a.token);
        msg.put("token", a.token);
        msg.put("priority", "");
        return ok(msg);
    }

    private String activateGame(Map<String, String> f) {
        String username = f.get("username");
        String game = f.get("game");
        if (blank(username, game)) {
            return fail("10008", "username and game are required");
        }
        if (!same(f.get("cookie"), CookieUtil.encryptMsg(username + "|" + game, G_1))) {
            return fail("10007", "cookie mismatch");
        }
        Account a = mAccounts.get(username);
        if (a == null || a.guest) {
            return fail("10002", "no account " + username);
        }
        if (!passwordMatches(a, f.get("userpwd"))) {
            return fail("10004", "wrong password");
        }
        a.games.add(game);
        Map<String, String> login = loginMessage(a, true);
        Map<String, String> msg = new LinkedHashMap<>();
        msg.put("sid", a.sid);
        msg.put("timestamp", login.get("timestamp"));
        msg.put("token", a.token);
        msg.put("priority", "");
        return ok(msg);
    }

    /**
     * The game's own activation of a logged-in user: the account with the user's sid, or, with no
     * sid, the account bound to its channel type and channel id, gets the game.
     */
    private String activateUserGame(Map<String, String> f) {
        String game = f.get("game");
        if (blank(game)) {
            return fail("10008", "game is required");
        }
        String sid = f.get("sid");
        Account a = mBySid.get(blank(sid) ? mChannelBinds.get(f.get("channelType") + ":" + f.get("cid")) : sid);
        if (a == null) {
            return fail("10002", "unknown user");
        }
        a.games.add(game);
        Map<String, String> login = loginMessage(a, false);
        Map<String, String> msg = new LinkedHashMap<>();
        msg.put("sid", a.sid);
        msg.put("token", a.token);
        msg.put("timestamp", login.get("timestamp"));
        return ok(msg);
    }

    private String addBirth(Map<String, String> f) {
        String username = f.get("username");
        String birth = f.get("birth");
        if (blank(username, birth) || !birth.matches("\\d{4}")) {
            return fail("10008", "username and a four-digit birth year are required");
        }
        if (!MD5Util.getMD5(username + birth + G_1).equalsIgnoreCase(f.get("sign"))) {
            return fail("10007", "sign mismatch");
        }
        Account a = mAccounts.get(username);
        if (a == null) {
            return fail("10002", "no account " + username);
        }
        if (!a.birth.isEmpty()) {
            return fail("70013", "birth year already recorded");
        }
        a.birth = birth;
        return ok(new LinkedHashMap<String, String>());
    }

    private String channelVerify(String channelType, Map<String, String> f) {
        String token = f.get("token");
        if (blank(token, f.get("game"))) {
            return fail("10008", "token and game are required");
        }
        String cid = channelAccount(token);
        Account a = mBySid.get(mChannelBinds.get(channelType + ":" + cid));
        if (a == null) {
            return fail("10012", "channel account " + cid + " is not bound");
        }
        a.games.add(f.get("game"));
        Map<String, String> msg = loginMessage(a, false);
        msg.put("username", a.username);
        msg.put("userId", a.sid);
        return ok(msg);
    }

    /**
     * The channel account a login token stands for: a JWT-form token's "sub", else the token.
     */
    private static String channelAccount(String token) {
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
                Map<?, ?> claims = GSON.fromJson(payload, Map.class);
                if (claims != null && claims.get("sub") != null) {
                    return String.valueOf(claims.get("sub"));
                }
            } catch (Exception ignored) {
                // not a JWT: the token itself names the account
            }
        }
        return token;
    }

    private Account newAccount(String username, String password, boolean guest) {
        Account a = new Account();
        a.sid = String.valueOf(mSeq.incrementAndGet());
        a.username = guest ? "G" + a.sid : username;
        a.password = password;
        a.guest = guest;
        mAccounts.put(a.username, a);
        mBySid.put(a.sid, a);
        return a;
    }

    private void bind(Account a, String channelType, String cid) {
        mChannelBinds.put(channelType + ":" + cid, a.sid);
        a.binds.add(channelType);
    }

    /**
     * DesUtil is deterministic (DES/ECB), so equal cipher texts under G_1 mean equal passwords.
     */
    private static boolean passwordMatches(Account a, String userpwd) {
        return a.password.equals(userpwd);
    }

    /**
     * A new login token for the account, and the login fields the SDK reads.
     */
    private Map<String, String> loginMessage(Account a, boolean isRegister) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        a.token = MD5Util.getMD5(a.sid + "|" + timestamp + "|" + UUID.randomUUID()).toLowerCase();
        Map<String, String> msg = new LinkedHashMap<>();
        msg.put("sid", a.sid);
        msg.put("token", a.token);
        msg.put("timestamp", timestamp);
        msg.put("bind", String.join(",", a.binds));
        msg.put("cmtBirth", a.birth.isEmpty() ? "0" : "1");
        msg.put("priority", a.guest ? "0" : "");
        msg.put("warnEndDate", "");
        msg.put("isRegister", isRegister ? "1" : "0");
        return msg;
    }

    // ---------------------------------------------------------------- pay

    private String createOrder(Map<String, String> f) {
        Map<String, String> p = new HashMap<>();
        String raw = f.get("params");
        Map<String, Object> json = raw == null ? null : GSON.fromJson(raw, new TypeToken<Map<String, Object>>() {
        }.getType());
        if (json == null) {
            return fail("10008", "params is required");
        }
        for (Map.Entry<String, Object> e : json.entrySet()) {
            p.put(e.getKey(), urlDecode(String.valueOf(e.getValue())));
        }
        String sid = p.get("sid");
        String amount = p.get("amount");
        if (blank(sid, amount, p.get("productId"), p.get("gameOrderNo")) || !amount.matches("\\d+")) {
            return fail("10008", "sid, productId, gameOrderNo and a whole amount are required");
        }
        String sign = MD5Util.getMD5(p.get("channelNo") + "#" + p.get("game") + "#" + p.get("gameOrderNo")
                + "#" + amount + "#" + sid + "#" + G_1);
        if (!sign.equals(p.get("sign"))) {
            return fail("10007", "sign mismatch");
        }
        if (!mBySid.containsKey(sid)) {
            return fail("10002", "no account with sid " + sid);
        }
        Order o = new Order();
        o.orderNo = "SO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + mSeq.incrementAndGet();
        o.pritatixNo = DesUtil.encrypt(o.orderNo + "%" + p.get("productId"));
        o.game = p.get("game");
        o.gameOrder = p.get("gameOrderNo");
        o.sid = sid;
        o.productId = p.get("productId");
        o.amount = amount;
        o.currency = p.get("currency");
        mOrders.put(o.pritatixNo, o);
        Map<String, String> msg = new LinkedHashMap<>();
        msg.put("pritatixNo", o.pritatixNo);
        msg.put("gameOrderNo", o.gameOrder);
        msg.put("amount", o.amount);
        msg.put("productId", o.productId);
        return ok(msg);
    }

    private String payNotify(Map<String, String> f) {
        String pritatixNo = f.get("developerPayload");
        String signature = f.get("sign");
        Order o = pritatixNo == null ? null : mOrders.get(pritatixNo);
        if (o == null) {
            return fail("20002", "no order for this payload");
        }
        if (signature == null || !MD5Util.getMD5(pritatixNo + signature + G_1).equalsIgnoreCase(f.get("token"))) {
            return fail("10007", "token mismatch");
        }
        if (o.paid) {
            return fail("70018", "order " + o.orderNo + " already credited");
        }
        Map<?, ?> purchase;
        try {
            purchase = GSON.fromJson(f.get("data"), Map.class);
        } catch (Exception e) {
            purchase = null;
        }
        String productId = purchase == null ? null : firstProduct(purchase);
        Object account = purchase == null ? null : purchase.get("obfuscatedAccountId");
        Object purchaseToken = purchase == null ? null : purchase.get("purchaseToken");
        if (productId == null || !productId.equals(o.productId) || (account != null && !o.sid.equals(account))
                || purchaseToken == null || mUsedPurchaseTokens.contains(String.valueOf(purchaseToken))) {
            return fail("20003", "purchase does not match order " + o.orderNo);
        }
        mUsedPurchaseTokens.add(String.valueOf(purchaseToken));
        o.paid = true;
        Map<String, String> msg = new LinkedHashMap<>();
        msg.put("orderNo", o.orderNo);
        return ok(msg);
    }

    private static String firstProduct(Map<?, ?> purchase) {
        Object id = purchase.get("productId");
        if (id == null && purchase.get("productIds") instanceof List && !((List<?>) purchase.get("productIds")).isEmpty()) {
            id = ((List<?>) purchase.get("productIds")).get(0);
        }
        return id == null ? null : String.valueOf(id);
    }

    private String orderStatus(Map<String, String> f) {
        String gameOrder = f.get("gameOrder");
        String game = f.get("game");
        if (!MD5Util.getMD5(gameOrder + game + G_1).equals(f.get("sign"))) {
            return bean("error", "", "sign mismatch");
        }
        for (Order o : mOrders.values()) {
            if (o.gameOrder.equals(gameOrder) && o.game.equals(game)) {
                if (!o.paid) {
                    return bean("0", "", "order " + o.orderNo + " is not paid");
                }
                return bean("1", "1", DesUtil.encrypt(o.orderNo + "|" + o.gameOrder + "|" + o.amount + "|" + o.currency, G_1));
            }
        }
        return bean("error", "", "no order " + gameOrder);
    }

    private String chargeLog(Map<String, String> f) {
        String orderNo = f.get("pritatixNo");
        if (orderNo == null || !MD5Util.getMD5(orderNo + G_1).equalsIgnoreCase(f.get("sign"))) {
            return "fail: sign mismatch";
        }
        Map<?, ?> params;
        try {
            params = GSON.fromJson(urlDecode(String.valueOf(f.get("params"))), Map.class); // a form field, URL-encoded
        } catch (Exception e) {
            params = null;
        }
        if (params == null || params.get("action") == null) {
            return "fail: params with an action are required";
        }
        for (Order o : mOrders.values()) {
            if (o.orderNo.equals(orderNo)) {
                if (!mChargeLogs.containsKey(orderNo)) {
                    mChargeLogs.put(orderNo, new ArrayList<String>());
                }
                mChargeLogs.get(orderNo).add(String.valueOf(params.get("action")));
                return "success";
            }
        }
        return "fail: no order " + orderNo;
    }

    // ---------------------------------------------------------------- reports

    private String shushu(Map<String, String> f) {
        String appid = f.get("appid");
        Map<String, Object> reply = new LinkedHashMap<>();
        int events = 0;
        try {
            if (appid != null && appid.matches("ta-(game|sdk)-.+")) {
                if (f.get("data") != null) {
                    events = event(GSON.fromJson(f.get("data"), Map.class));
                } else if (f.get("data_list") != null) {
                    for (Object item : GSON.fromJson(f.get("data_list"), List.class)) {
                        events += event((Map<?, ?>) item);
                    }
                }
            }
        } catch (Exception e) {
            events = 0;
        }
        reply.put("code", events > 0 ? 0 : -1);
        reply.put("msg", events > 0 ? events + " event(s) received" : "unknown appid or no event");
        return GSON.toJson(reply);
    }

    private static int event(Map<?, ?> data) {
        return data != null && data.get("#event_name") != null && data.get("#type") != null ? 1 : 0;
    }

    private String privacyReport(Map<String, String> f) {
        Map<?, ?> params;
        try {
            params = GSON.fromJson(f.get("params"), Map.class);
        } catch (Exception e) {
            params = null;
        }
        if (params == null || !MD5Util.getMD5(params.get("updateTime") + BaseConstantUtil.REPORT_SIGN_KEY)
                .equals(params.get("sign"))) {
            return bean("error", "", "sign mismatch");
        }
        return bean("success", "", "");
    }

    private String eventLog(String path, Map<String, String> f) {
        if (blank(f.get("game"), f.get("channelNo")) || ("/log/eventLog.do".equals(path) && blank(f.get("event")))) {
            return bean("error", "", "game, channelNo and event are required");
        }
        return bean("success", "", "");
    }

    // ---------------------------------------------------------------- helpers

    private static String ok(Map<String, String> message) {
        return bean("1", "1", GSON.toJson(message));
    }

    private static String fail(String status, String message) {
        return bean(status, "", message);
    }

    private static String bean(String status, String type, String message) {
        Map<String, String> bean = new LinkedHashMap<>();
        bean.put("status", status);
        bean.put("type", type);
        bean.put("message", message);
        return GSON.toJson(bean);
    }

    private static boolean same(String sent, String expected) {
        return sent != null && sent.equals(expected);
    }

    private static boolean blank(String... values) {
        for (String v : values) {
            if (v == null || v.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * "k=v&k2=v2". The SDK sends most fields unencoded (cipher text keeps its '+'), so only
     * %XX escapes are undone and '+' stays a plus.
     */
    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                map.put(pair.substring(0, eq), "params".equals(pair.substring(0, eq)) ? value : percentDecode(value));
            }
        }
        return map;
    }

    private static String percentDecode(String value) {
        if (!value.matches("(?s).*%[0-9A-Fa-f]{2}.*")) {
            return value;
        }
        return urlDecode(value.replace("+", "%2B"));
    }

    private static String urlDecode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
