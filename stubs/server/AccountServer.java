// Stand-in for the game's account and payment server: a small HTTP server on 127.0.0.1 that speaks the
// SDK's own protocol (form body "i=" holding Base64 AES-256-CBC text, replies in the same encoding, envelope
// {code, status, message, data}). It keeps users, guests, tokens, bindings, codes and orders in memory and
// answers each endpoint from what was sent. Verification codes it issues are printed.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each call to route runs while holding this object's monitor, which the public synchronized
 * methods also take, so state read through them between requests is consistent.
 */
public class AccountServer {

    /** One player account. */
    public static class User {
        /**
         * Decimal text from nextId, a counter that device ids also draw on, so a user may get
         * 10002 if /activation took 10001 first.
         */
        public final String id;
        /**
         * The key under which this user sits in users; /user/bind moves the entry when the name
         * changes.
         */
        public String account;
        public String password;
        /**
         * The login type that replies report: "account", "guest" or the social channel name.
         */
        public String type;
        public String email;
        public String phone;
        public String birthday;
        /**
         * Only /game-token reads this, and no endpoint sets it; it is public so callers can set
         * it.
         */
        public boolean frozen;
        /**
         * Grows by each /pay/verify price and is never reset here; /user/pay/check compares it
         * with the limit for minors.
         */
        public long spentThisMonth;
        /** channel (google, amazon, facebook, twitter, sms) to the name shown for that binding. */
        public final Map<String, String> bindings = new HashMap<>();

        User(String id, String type) {
            this.id = id;
            this.type = type;
        }
    }

    /**
     * Links a token string, which is its key in tokens, to its user and its expiry in epoch
     * seconds.
     */
    private static class Token {
        final User user;
        final long expires;

        Token(User user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    /** The /config reply's data: the switches the login and bind screens read. Tests may change them. */
    public final JSONObject config = new JSONObject();
    /** How many order-state queries answer "pending" before "finish"; 0 finishes at verify. */
    public int pendingPolls;
    /** Seconds a new access token lives. */
    public long tokenLifetime = 3600;
    /** The LINE group that /line/group gives; null gives none. */
    public String lineGroupUrl;
    /** Every request, as "METHOD /path params". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The X-Device-Id header of the last request that sent one. */
    public volatile String lastDeviceId;
    /** When set, /config refuses (status false) with this message. */
    public String configRefusal;
    /** Paths answered with HTTP 500, as a broken server would. */
    public final List<String> broken = Collections.synchronizedList(new ArrayList<String>());
    /** Paths answered with that HTTP status and no body, as a proxy in front of the server may answer. */
    public final Map<String, Integer> bodiless = Collections.synchronizedMap(new HashMap<String, Integer>());

    /**
     * Holds every kind of user by account name; /login and /register look here.
     */
    final Map<String, User> users = new HashMap<>();
    /**
     * Keyed by the X-Device-AndroidId header, so a device gets back the same guest on each call.
     */
    private final Map<String, User> guests = new HashMap<>();
    /**
     * Keyed by "channel:id", where id is the phone for sms and the oauth_id otherwise; /socialite
     * and /socialite/bind share it.
     */
    private final Map<String, User> socials = new HashMap<>();
    /**
     * Access tokens (prefix "a") and game tokens (prefix "g") are stored together, so either one
     * works as a Bearer token.
     */
    private final Map<String, Token> tokens = new HashMap<>();
    /**
     * Holds the last code for each target; a new code replaces the old one, and checkCode never
     * removes a code, so a code can be checked more than once.
     */
    private final Map<String, String> codes = new HashMap<>();
    /**
     * Maps each order number to the number of state queries still to answer "pending".
     */
    private final Map<String, Integer> orders = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Random random = new Random();
    private final String base;
    /**
     * AES accepts keys of 16, 24 or 32 bytes, and CBC needs a 16-byte IV; other lengths make
     * cipher() throw.
     */
    private final byte[] key;
    private final byte[] iv;
    private HttpServer http;
    /**
     * A single counter for user ids and device ids alike.
     */
    private int nextId = 10001;

    /** base: scheme, host and port the SDK is pointed at, e.g. http://127.0.0.1:18931. */
    public AccountServer(String base, String key, String iv) {
        this.base = base;
        this.key = key.getBytes(StandardCharsets.UTF_8);
        this.iv = iv.getBytes(StandardCharsets.UTF_8);
        // By default this points at a page on this server, which /page/ answers with a small HTML
        // page.
        this.lineGroupUrl = base + "/page/line-group";
        try {
            // These are the default switches. /config sends a fresh copy of this object each time,
            // so a later change shows in the next reply.
            config.put("guest_switch", true).put("qiyu_switch", true).put("aihelp_switch", false)
                    .put("worksheet_switch", true).put("worksheet_url", base + "/page/worksheet")
                    .put("line_switch", true).put("qiyu_robotid", 1).put("qiyu_robotfirst", true)
                    .put("is_verified", 1)
                    .put("account_order", 1).put("google_order", 2).put("google_game_order", 4).put("amazon_order", 3)
                    .put("facebook_order", 3).put("twitter_order", 4).put("sms_order", 5).put("guest_order", 6).put("guest_mode", 1);
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked and the constructor declares
            // no exception.
            throw new IllegalStateException(e);
        }
    }

    public synchronized void start() throws IOException {
        int port = Integer.parseInt(base.substring(base.lastIndexOf(':') + 1));
        // Binds only the loopback address; a backlog of 0 leaves the queue length to the system.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            // A delay of 0 stops at once without waiting for open exchanges; clearing http makes a
            // second stop do nothing.
            http.stop(0);
            http = null;
        }
    }

    /** The last code issued to a phone number or e-mail address. */
    public synchronized String codeFor(String target) {
        return codes.get(target);
    }

    public synchronized User user(String account) {
        // Lookup is by the current account name, so a user renamed by /user/bind is found only
        // under the new name.
        return users.get(account);
    }

    /** A platform account that was registered earlier. */
    public synchronized User addUser(String account, String password) {
        User user = newUser("account");
        // The account name also serves as the e-mail, so /user/info reports it as the email.
        user.account = user.email = account;
        user.password = password;
        users.put(account, user);
        return user;
    }

    /**
     * Order matters. A body that fails to parse gets 400 and is not logged. Broken and bodiless
     * paths are logged before they are refused. /lang/ and /page/ skip route and encryption.
     */
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        try {
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                // Query values are URL-decoded. The decrypted body values below are not, and they
                // replace query values that have the same name.
                p.putAll(split(query, true));
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body.startsWith("i=")) {
                // The value after "i=" is URL-decoded, Base64-decoded and AES-decrypted, then
                // split as a form such as account=a&password=b.
                p.putAll(split(decrypt(URLDecoder.decode(body.substring(2), "UTF-8")), false));
            }
        } catch (Exception e) {
            // A wrong key, bad padding or bad Base64 in the body ends here.
            send(ex, 400, "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The parameters appear in the map's toString form, in HashMap order.
        requests.add(ex.getRequestMethod() + " " + path + " " + p);
        if (ex.getRequestHeaders().getFirst("X-Device-Id") != null) {
            lastDeviceId = ex.getRequestHeaders().getFirst("X-Device-Id");
        }
        // broken is checked before bodiless, so a path listed in both gets 500.
        if (broken.contains(path)) {
            send(ex, 500, "broken".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (bodiless.containsKey(path)) {
            // A length of -1 tells HttpServer that no body follows; close then ends the exchange.
            ex.sendResponseHeaders(bodiless.get(path), -1);
            ex.close();
            return;
        }
        if (path.startsWith("/lang/") || path.startsWith("/page/")) {
            // The tag is the rest of the path after "/lang/". Both kinds of reply go out as plain
            // text, not encrypted.
            send(ex, 200, (path.startsWith("/lang/") ? languagePack(path.substring(6)) : "<html><body>" + path + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject reply;
        try {
            synchronized (this) {
                // route reads and changes the shared maps, so it runs under the same lock as the
                // public synchronized methods.
                reply = route(path, p, ex);
            }
        } catch (JSONException | RuntimeException e) {
            // A runtime error in route, e.g. a birthday that is not year-month-day, becomes HTTP
            // 500 with the exception text.
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (reply == null) {
            send(ex, 404, ("no such path " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // fail() envelopes are also sent as HTTP 200, so the client must read the envelope's code,
        // e.g. 401, rather than the HTTP status.
        send(ex, 200, encrypt(reply.toString()).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The first switch serves paths that need no login. Any other path needs a Bearer token found
     * in tokens, and the second switch serves those. A path in neither gives null.
     */
    private JSONObject route(String path, Map<String, String> p, HttpExchange ex) throws JSONException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // bearer is null when the header is missing, has no "Bearer " prefix, or names an unknown
        // token. Expiry is checked later.
        Token bearer = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        // This may be null, and HashMap accepts a null key, so all requests without the header
        // share one device id and one guest.
        String device = ex.getRequestHeaders().getFirst("X-Device-AndroidId");
        switch (path) {
            case "/check/verified":
                return ok(new JSONObject().put("is_verified", 1));
            case "/v2/language/config": {
                String lang = ex.getRequestHeaders().getFirst("Accept-Language");
                // The Accept-Language value is used as is, e.g. "ja" gives lang_url base +
                // "/lang/ja", which languagePack serves.
                return ok(new JSONObject().put("lang_version", "1").put("lang_const", lang)
                        .put("lang_url", base + "/lang/" + lang).put("company_flag", 0));
            }
            case "/config":
                // The copy is parsed from config's text, so the reply shares no objects with
                // config.
                return configRefusal != null ? fail(200, configRefusal) : ok(new JSONObject(config.toString()));
            case "/activation": {
                String id = devices.get(device);
                if (id == null) {
                    // A device's first call gets "dev" plus the next id, e.g. dev10001; later
                    // calls get the same id.
                    id = "dev" + (nextId++);
                    devices.put(device, id);
                }
                return ok(new JSONObject().put("device_id", id));
            }
            case "/v2/game/agreement":
                return ok(new JSONObject().put("service_url", base + "/page/service").put("service_name", "Terms of Service")
                        .put("privacy_url", base + "/page/privacy").put("privacy_name", "Privacy Policy")
                        .put("commercial_law_url", base + "/page/commercial").put("commercial_law_name", "Commercial Law")
                        .put("economic_law_url", base + "/page/economic").put("economic_law_name", "Payment Services Act"));
            case "/error":
            case "/message/push/token":
            case "/track/point":
                // These requests are accepted and otherwise ignored.
                return ok(new JSONObject());
            case "/guest": {
                User guest = guests.get(device);
                if (guest == null) {
                    guest = newUser("guest");
                    // For example, id 10002 gives account guest10002 with a random hex password.
                    // /login accepts both, since the guest is also stored in users.
                    guest.account = "guest" + guest.id;
                    guest.password = Long.toHexString(random.nextLong());
                    guests.put(device, guest);
                    users.put(guest.account, guest);
                }
                return ok(new JSONObject().put("account", guest.account).put("password", guest.password));
            }
            case "/login": {
                User user = users.get(p.get("account"));
                // An unknown account and a wrong password get the same message.
                if (user == null || !user.password.equals(p.get("password"))) {
                    return fail(200, "The account or password is incorrect.");
                }
                // Each login issues a new access token; earlier tokens stay valid until they
                // expire.
                return ok(session(user));
            }
            case "/captcha/email":
            case "/captcha/sms":
                return sendCode(p, bearer);
            case "/register": {
                String account = p.get("account");
                // The code is checked first, so a wrong code for an account that already exists
                // reports the code, not the duplicate.
                if (!checkCode(account, p.get("code"))) {
                    return fail(200, "The verification code is incorrect.");
                }
                if (users.containsKey(account)) {
                    return fail(200, "This account is already registered.");
                }
                addUser(account, p.get("password"));
                return ok(new JSONObject());
            }
            case "/password": {
                User user = users.get(p.get("account"));
                // An unknown account gets the same message as a wrong code.
                if (user == null || !checkCode(p.get("account"), p.get("code"))) {
                    return fail(200, "The verification code is incorrect.");
                }
                user.password = p.get("password");
                return ok(new JSONObject());
            }
            case "/socialite": {
                String channel = p.get("channel");
                // An sms login needs the code that was sent to the phone number given as name.
                if ("sms".equals(channel) && !checkCode(p.get("name"), p.get("code"))) {
                    return fail(200, "The verification code is incorrect.");
                }
                // For example, channel google with oauth_id 42 gives the key google:42.
                String id = "sms".equals(channel) ? p.get("name") : p.get("oauth_id");
                User user = socials.get(channel + ":" + id);
                // Only the first login creates the user; later logins with the same key return
                // that user, and a new email or name is ignored.
                if (user == null) {
                    user = newUser(channel);
                    user.account = channel + ":" + id;
                    user.email = p.get("email");
                    if ("sms".equals(channel)) {
                        user.phone = id;
                    }
                    user.bindings.put(channel, p.get("name"));
                    socials.put(channel + ":" + id, user);
                    users.put(user.account, user);
                }
                return ok(session(user));
            }
        }
        // Everything below acts for the player whose token it carries.
        if (bearer == null) {
            return fail(401, "Please log in again.");
        }
        User user = bearer.user;
        // /refresh comes before the expiry check, so an expired token can still get a new session.
        // No other path accepts an expired token.
        if (path.equals("/refresh")) {
            return ok(session(user));
        }
        // Both values are in epoch seconds.
        if (bearer.expires < now()) {
            return fail(401, "The login has expired. Please log in again.");
        }
        switch (path) {
            case "/game-token": {
                if (user.frozen) {
                    // The refusal adds a title and a repay page URL to the fail envelope.
                    return fail(423, "This account is frozen until an unpaid order is settled.")
                            .put("title", "Account frozen").put("data", new JSONObject().put("url", base + "/page/repay"));
                }
                String gameToken = "g" + Long.toHexString(random.nextLong());
                // The game token also goes into tokens, so it works as a Bearer token until
                // tokenLifetime runs out.
                tokens.put(gameToken, new Token(user, now() + tokenLifetime));
                return ok(new JSONObject().put("token", gameToken).put("created_at", now())
                        .put("is_new", false).put("auth_code", Long.toHexString(random.nextLong()))
                        .put("login_type", user.type));
            }
            case "/user/info": {
                JSONObject data = new JSONObject().put("type", user.type).put("login_type", user.type)
                        .put("user_id", user.id).put("email", user.email).put("phone", user.phone)
                        .put("privirix", "account".equals(user.type))
                        .put("disable_url", base + "/page/delete-account?user=" + user.id);
                for (String channel : new String[]{"google", "amazon", "facebook", "twitter"}) {
                    // sms is not in this list. For an unbound channel, get gives null, and
                    // org.json's put with a null value removes the key, so "<channel>_name" is
                    // left out.
                    data.put(channel, user.bindings.containsKey(channel)).put(channel + "_name", user.bindings.get(channel));
                }
                return ok(data);
            }
            case "/user/bind": {
                // The new name must not belong to any user, this one included.
                if (users.containsKey(p.get("account"))) {
                    return fail(200, "This account is already registered.");
                }
                // The user moves to the new name and its type becomes "account", so a guest keeps
                // its id and can now use /login with this account and password.
                users.remove(user.account);
                user.account = p.get("account");
                user.password = p.get("password");
                user.type = "account";
                // The e-mail is set only when the name contains "@".
                if (user.account.contains("@")) {
                    user.email = user.account;
                }
                users.put(user.account, user);
                return ok(session(user));
            }
            case "/user/update": {
                if (p.containsKey("birthday")) {
                    // A birthday needs no code and ends the update early.
                    user.birthday = p.get("birthday");
                    return ok(new JSONObject().put("birthday", user.birthday));
                }
                // Without a birthday, email is updated if sent, else phone. The code must be the
                // one sent to the new value.
                String field = p.containsKey("email") ? "email" : "phone";
                if (!checkCode(p.get(field), p.get("code"))) {
                    return fail(200, "The verification code is incorrect.");
                }
                if (field.equals("email")) {
                    user.email = p.get("email");
                } else {
                    user.phone = p.get("phone");
                    // A new phone is also recorded as the sms binding.
                    user.bindings.put("sms", user.phone);
                }
                return ok(new JSONObject().put(field, p.get(field)));
            }
            case "/socialite/bind": {
                String channel = p.get("channel");
                String id = "sms".equals(channel) ? p.get("name") : p.get("oauth_id");
                if ("sms".equals(channel) && !checkCode(id, p.get("code"))) {
                    return fail(200, "The verification code is incorrect.");
                }
                // Any existing key refuses, even one already bound to this same user.
                if (socials.containsKey(channel + ":" + id)) {
                    return fail(200, "This " + channel + " account is already bound to another player.");
                }
                // A later /socialite login with this channel and id reaches this user.
                socials.put(channel + ":" + id, user);
                user.bindings.put(channel, p.get("name"));
                if ("sms".equals(channel)) {
                    user.phone = id;
                }
                return ok(session(user));
            }
            case "/socialite/unbind": {
                String channel = p.get("channel");
                // Unbinding sms needs a code sent to the current phone.
                if ("sms".equals(channel) && !checkCode(user.phone, p.get("code"))) {
                    return fail(200, "The verification code is incorrect.");
                }
                user.bindings.remove(channel);
                // This removes every socials key of this channel that points at this user.
                // Unbinding a channel that is not bound still succeeds.
                socials.entrySet().removeIf(e -> e.getKey().startsWith(channel + ":") && e.getValue() == user);
                if ("sms".equals(channel)) {
                    user.phone = null;
                }
                return ok(new JSONObject());
            }
            case "/line/group":
                // With lineGroupUrl null, put leaves out "url", so data is empty.
                return ok(new JSONObject().put("url", lineGroupUrl));
            case "/user/pay/check": {
                // Spending of players under 18 is limited per month; the age is asked once.
                if (user.birthday == null) {
                    // Status 1 asks the client for a birthday.
                    return fail(200, "Please enter your birthday.").put("data", new JSONObject().put("status", 1));
                }
                // For example, a 16-year-old who has spent 9500 and buys at price "8.00" (800)
                // reaches 10300, which is over 10000, so the reply is status 2.
                if (age(user.birthday) < 18 && user.spentThisMonth + price(p) > 10000) {
                    return fail(200, "The monthly purchase limit is reached.").put("data", new JSONObject().put("status", 2));
                }
                return ok(new JSONObject());
            }
            case "/pay/verify": {
                String order = p.get("out_trade_no");
                if (order == null || order.isEmpty() || p.get("product_id") == null) {
                    // This is an ok envelope whose message is replaced; the client must read
                    // data.status to see the order was refused.
                    return ok(new JSONObject().put("status", "invalid")).put("message", "The order is invalid.");
                }
                // The spend is counted at verify, even while the order is pending. Verifying the
                // same order twice counts it twice and restarts its polls.
                orders.put(order, pendingPolls);
                user.spentThisMonth += price(p);
                return ok(new JSONObject().put("status", pendingPolls > 0 ? "pending" : "finish"));
            }
            case "/pay/order/state": {
                Integer left = orders.get(p.get("out_trade_no"));
                if (left == null) {
                    return ok(new JSONObject().put("status", "invalid")).put("message", "The order is invalid.");
                }
                orders.put(p.get("out_trade_no"), Math.max(0, left - 1));
                // With pendingPolls 2, verify stores 2 and says pending. The first query takes it
                // to 1 and the second to 0, both pending. The third says finish and stays at 0.
                return ok(new JSONObject().put("status", left > 0 ? "pending" : "finish"));
            }
        }
        // A null reply becomes a 404 in handle.
        return null;
    }

    private JSONObject sendCode(Map<String, String> p, Token bearer) throws JSONException {
        // The target is phone if sent, else email, else account.
        String target = p.containsKey("phone") ? p.get("phone") : p.containsKey("email") ? p.get("email") : p.get("account");
        if (target == null || target.isEmpty()) {
            return fail(200, "Where should the code go?");
        }
        String channel = p.get("channel");
        // Only the bind and unbind channels need a login; a code for sign-up or login needs none.
        if (("bind".equals(channel) || "unbind".equals(channel)) && bearer == null) {
            return fail(401, "Please log in again.");
        }
        // Always six digits, with leading zeros, e.g. 42 gives "000042". It replaces any earlier
        // code for the target.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target, code);
        System.out.println("[server] verification code for " + target + ": " + code);
        return ok(new JSONObject()).put("message", "The verification code has been sent.");
    }

    private boolean checkCode(String target, String code) {
        // A null target or code never matches.
        return target != null && code != null && code.equals(codes.get(target));
    }

    private User newUser(String type) {
        return new User(String.valueOf(nextId++), type);
    }

    private JSONObject session(User user) throws JSONException {
        String token = "a" + Long.toHexString(random.nextLong());
        long expires = now() + tokenLifetime;
        tokens.put(token, new Token(user, expires));
        // expires_in is an absolute time in epoch seconds, now plus tokenLifetime, not a duration.
        return new JSONObject().put("access_token", token).put("expires_in", expires)
                .put("user_info", new JSONObject().put("type", user.type).put("login_type", user.type));
    }

    /** A small language pack for the tags that have one; others get an empty pack. */
    private static String languagePack(String tag) {
        Map<String, String> texts = new HashMap<>();
        // Tags match by prefix, so "ja-JP" gets the Japanese pack and "zh-TW" the Chinese one; any
        // other tag gets "{}".
        if (tag.startsWith("ja")) {
            texts.put("qc_sdk_confirm", "確認");
            texts.put("qc_sdk_cancel", "キャンセル");
            texts.put("qc_sdk_msg_init_retry", "再試行");
            texts.put("qc_sdk_exit_game", "ゲームを終了");
        } else if (tag.startsWith("zh")) {
            texts.put("qc_sdk_confirm", "確認");
            texts.put("qc_sdk_cancel", "取消");
            texts.put("qc_sdk_msg_init_retry", "重試");
            texts.put("qc_sdk_exit_game", "退出遊戲");
        }
        return new JSONObject(texts).toString();
    }

    /** The "price" parameter's digits as a number, 0 when it has none. */
    private static long price(Map<String, String> p) {
        // Every non-digit is dropped, the decimal point included, so "1.99" counts as 199. Too
        // many digits overflow parseLong, and handle answers 500.
        String digits = p.get("price").replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static int age(String birthday) {
        Calendar now = Calendar.getInstance();
        String[] ymd = birthday.split("-");
        int age = now.get(Calendar.YEAR) - Integer.parseInt(ymd[0]);
        int monthDay = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        // The dates compare as month*100+day. For example, today March 5 is 305 and a birthday of
        // 2010-03-06 is 306, so this year's birthday has not come yet and the age is one less.
        return monthDay < Integer.parseInt(ymd[1]) * 100 + Integer.parseInt(ymd[2]) ? age - 1 : age;
    }

    private static long now() {
        // Epoch seconds, the same unit as Token.expires and expires_in.
        return System.currentTimeMillis() / 1000;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        // fail() adds no "data" key; callers that need one add it.
        return new JSONObject().put("code", 200).put("status", true).put("message", "OK").put("data", data);
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("status", false).put("message", message);
    }

    private static Map<String, String> split(String text, boolean decode) throws IOException {
        Map<String, String> map = new HashMap<>();
        // Pairs with no "=" or an empty name are dropped, and a later duplicate wins. Only the
        // first "=" splits a pair, so a value may contain "=".
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                map.put(pair.substring(0, eq), decode ? URLDecoder.decode(value, "UTF-8") : value);
            }
        }
        return map;
    }

    private String encrypt(String text) {
        try {
            // Each call builds a new Cipher with the same key and IV, so the same text always
            // encrypts to the same output.
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String text) throws Exception {
        // Errors propagate to handle, which answers 400.
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        // A Cipher holds state and is not thread-safe, so each call gets a new instance.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        // The length must be set before the body is written. HttpServer treats a length of 0 as
        // chunked, which only an empty body would give here.
        ex.sendResponseHeaders(status, body.length);
        // Closing the stream ends the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
