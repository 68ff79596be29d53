/*
 * StandInServer stands in for the app's servers, which can't be reached here:
 * - the app API ".../luzhishen/app/<name>" (URLUtils, setting trafficshare.server), mounted at
 *   /luzhishen/app/
 * - the older hotap API ".../hotap/api.php?m=user&a=<name>" (MyUrl, setting trafficshare.hotap),
 *   mounted at /hotap/api.php
 * JDK only. All state is in memory; stubs/server/seed.properties (or -Dtrafficshare.seed=<path>)
 * seeds one account and the settings, everything else starts empty.
 *
 * Run from the repo root:  java stubs/server/StandInServer.java 18080
 * and point the app at it:  -Dtrafficshare.server=http://127.0.0.1:18080/luzhishen/
 *                           -Dtrafficshare.hotap=http://127.0.0.1:18080/hotap/
 * In-process: HttpServer s = StandInServer.start(0); s.getAddress().getPort(); ... s.stop(0);
 *
 * Requests come as MyJson.httppost sends them (multipart/form-data, one text part per field);
 * url-encoded bodies and query fields are read too. Replies: {"result":1,"data":...} when done,
 * else {"result":0,"result_text":reason,"message":reason}. Login sets the JSESSIONID cookie; a
 * request without user_id acts for the session's user.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /**
     * Key lists that pick copies out of each kind of record for a reply. Their order is the key
     * order of the JSON object sent back, and any record field not named here (such as user_id on
     * bills, orders and applies, or bills_id and notify_url on orders) stays on the server.
     */
    private static final String[] USER = {"user_id", "login_username", "login_password", "username",
            "phone", "email", "address", "credits", "money"};
    /**
     * A hotspot's id holds its owner's user_id, which is how setAp keeps one hotspot per user.
     */
    private static final String[] HOTSPOT = {"id", "ssid", "bssid", "pass"};
    private static final String[] BILL = {"id", "creditsSum", "price", "createDate", "status"};
    private static final String[] ORDER = {"orderNo", "createDate", "credits", "price", "money",
            "dealUsername", "tradeNo", "loseDate", "status"};
    private static final String[] APPLY = {"applyNo", "name", "email", "total", "createDate", "status"};

    /**
     * The seed Properties, kept after start and read again on every getAppVersion for
     * version_code, version_name and download_link.
     */
    private final Properties settings;
    /**
     * reportPoints answers exceed "1" when a balance falls below this value. With the default 0,
     * only a negative balance does.
     */
    private final long overdraftFloor;
    private final SecureRandom random = new SecureRandom();
    /**
     * One counter shared by users, feedback, bills, orders and applies, so ids are unique across
     * all kinds. The seeded account is made first and gets user_id 1.
     */
    private int nextId = 1;

    // State. Records are maps of text; users keep their credits (bytes) and money as text too.
    private final List<Map<String, String>> users = new ArrayList<>();
    private final List<Map<String, String>> hotspots = new ArrayList<>();
    /**
     * Keys "user_id|time" of reports already counted, so a resent report changes nothing.
     */
    private final Set<String> reports = new HashSet<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<Map<String, String>> bills = new ArrayList<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final List<Map<String, String>> applies = new ArrayList<>();
    /**
     * Session token to user_id. Entries are only ever added, so a token stays valid until the
     * server stops.
     */
    private final Map<String, String> sessions = new HashMap<>();
    /**
     * Phone to its latest verification code. A new send overwrites the old code, and
     * forgetPassword leaves the entry in place.
     */
    private final Map<String, String> codes = new HashMap<>();

    public static void main(String[] args) throws IOException {
        // With no argument the server uses port 18080, matching the run line in the header.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        HttpServer server = start(port);
        System.out.println("StandInServer on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts a fresh server on 127.0.0.1:port (0 = any free port), seeded from the seed file. */
    public static HttpServer start(int port) throws IOException {
        Properties seed = new Properties();
        // There is no fallback if the seed file is missing: newBufferedReader throws an
        // IOException and start fails before any server is created.
        try (Reader in = Files.newBufferedReader(
                Paths.get(System.getProperty("trafficshare.seed", "stubs/server/seed.properties")))) {
            seed.load(in);
        }
        StandInServer s = new StandInServer(seed);
        // Binds to loopback only. A backlog of 0 lets the system pick its default queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/luzhishen/app/", ex -> s.handle(ex, false));
        // Both contexts share the one instance, so both APIs see the same users, sessions and
        // codes.
        server.createContext("/hotap/api.php", ex -> s.handle(ex, true));
        server.start();
        return server;
    }

    private StandInServer(Properties seed) {
        settings = seed;
        // A non-numeric overdraft_floor throws NumberFormatException here, so start fails instead
        // of answering with a refusal.
        overdraftFloor = Long.parseLong(seed.getProperty("overdraft_floor", "0").trim());
        Map<String, String> u = newUser(seed.getProperty("account.login_username"),
                seed.getProperty("account.login_password"));
        u.put("credits", Long.parseLong(seed.getProperty("account.credits", "0").trim()) + "");
        // money fixes the scale at two, so a seed of 12.5 is stored as "12.50".
        u.put("money", money(new BigDecimal(seed.getProperty("account.money", "0").trim())));
    }

    /** A refusal: the reason goes back as result_text and message. */
    private static class Refused extends RuntimeException {
        /**
         * Unchecked, so check can throw it from inside any action and handle turns it into a
         * refusal reply.
         */
        Refused(String reason) {
            super(reason);
        }
    }

    private static void check(boolean ok, String reason) {
        if (!ok) {
            throw new Refused(reason);
        }
    }

    /**
     * synchronized lets only one request run at a time across both contexts, which is why the
     * plain lists and maps need no other locking.
     */
    private synchronized void handle(HttpExchange ex, boolean hotap) throws IOException {
        Map<String, Object> reply;
        try {
            Map<String, String> f = fields(ex);
            if (hotap) {
                check("user".equals(f.get("m")), "unknown request");
                reply = hotap(f.getOrDefault("a", ""), f);
            } else {
                // The action is whatever follows the prefix. For example, /luzhishen/app/getBills
                // gives "getBills", while a deeper path such as login/x gives "login/x" and is
                // refused as unknown.
                reply = app(ex.getRequestURI().getPath().substring("/luzhishen/app/".length()), f, ex);
            }
        } catch (NumberFormatException e) {
            reply = refusal("bad number: " + e.getMessage());
        } catch (RuntimeException e) {
            reply = refusal(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        byte[] body = json(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The status is always 200, even for a refusal. Callers tell success from failure by the
        // result field.
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> app(String name, Map<String, String> f, HttpExchange ex) {
        switch (name) {
            case "login": return login(f, ex);
            case "register": return register(f);
            case "setAp": return setAp(f, ex);
            case "getAp": return getAp(f, ex);
            case "reportPoints": return reportPoints(f, ex);
            case "comments": return comments(f, ex);
            case "givePoints": return givePoints(f, ex);
            case "createBills": return createBills(f, ex);
            // Lists every user's bills and needs no login or user_id. Only the optional mode,
            // offset and size narrow the listing.
            case "listBills": return ok(page(bills, b -> true, f, BILL));
            case "createOrder": return createOrder(f, ex);
            case "getOrders": return ok(page(orders, mine(f, ex), f, ORDER));
            case "getBills": return ok(page(bills, mine(f, ex), f, BILL));
            case "applyRmb": return applyRmb(f, ex);
            case "getApply": return ok(page(applies, mine(f, ex), f, APPLY));
            case "getUserCredits": return ok(map("total", actor(f, ex).get("credits")));
            case "getMoney": return ok(map("total", actor(f, ex).get("money")));
            default: throw new Refused("unknown request: " + name);
        }
    }

    private Map<String, Object> hotap(String name, Map<String, String> f) {
        switch (name) {
            case "sendVerificationCode":
                check(!text(f, "phone").isEmpty(), "phone missing");
                Map<String, Object> reply = map("result", 1);
                // The code is zero-padded to six digits (000000 to 999999). It is sent back in the
                // reply itself next to result, not under data.
                reply.put("code", String.format("%06d", random.nextInt(1000000)));
                codes.put(text(f, "phone"), (String) reply.get("code"));
                return reply;
            case "forgetPassword":
                // The phone is looked up as a login name. newUser sets phone to the login name, so
                // only accounts whose login name is that phone match.
                Map<String, String> u = userByName(text(f, "phone"));
                // With no code stored for the phone, codes.get gives null and equals is false, so
                // the request is refused.
                check(u != null && text(f, "code").equals(codes.get(text(f, "phone"))), "wrong phone or code");
                check(!text(f, "password").isEmpty(), "password needed");
                u.put("login_password", text(f, "password"));
                return ok(pick(u, USER));
            case "getAppVersion":
                Map<String, Object> v = map("version_code",
                        Integer.parseInt(settings.getProperty("version_code", "0").trim()));
                v.put("version_name", settings.getProperty("version_name", ""));
                v.put("download_link", settings.getProperty("download_link", ""));
                return ok(v);
            default:
                throw new Refused("unknown request: " + name);
        }
    }

    private Map<String, Object> login(Map<String, String> f, HttpExchange ex) {
        Map<String, String> u = userByName(text(f, "login_username"));
        check(u != null && u.get("login_password").equals(text(f, "login_password")),
                "wrong login name or password");
        // Two random 64-bit values in hex. Leading zeros are dropped, so a token is at most 32
        // characters and can be shorter.
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, u.get("user_id"));
        // Path=/ lets the cookie come back on both contexts.
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + token + "; Path=/");
        return ok(pick(u, USER));
    }

    private Map<String, Object> register(Map<String, String> f) {
        String name = text(f, "login_username");
        check(!name.isEmpty() && !text(f, "login_password").isEmpty(), "login name and password needed");
        // The name must match exactly, so names that differ only in case count as two accounts.
        check(userByName(name) == null, "login name already taken");
        return ok(pick(newUser(name, text(f, "login_password")), USER));
    }

    private Map<String, Object> setAp(Map<String, String> f, HttpExchange ex) {
        Map<String, String> u = actor(f, ex);
        check(!text(f, "ssid").isEmpty(), "ssid missing");
        // The caller's old hotspot is removed first. The new one is appended, so it becomes the
        // newest in page order.
        hotspots.removeIf(h -> h.get("id").equals(u.get("user_id")));
        Map<String, String> h = record("id", u.get("user_id"), "ssid", unquote(text(f, "ssid")),
                "bssid", text(f, "bssid"), "pass", text(f, "pass"));
        hotspots.add(h);
        return ok(pick(h, HOTSPOT));
    }

    private Map<String, Object> getAp(Map<String, String> f, HttpExchange ex) {
        actor(f, ex);
        String ssid = unquote(text(f, "ssid"));
        String bssid = text(f, "bssid");
        // The SSID must match exactly after unquoting. The BSSID is compared ignoring case (so
        // AA:BB matches aa:bb) and is skipped when either side has none. The empty map means no
        // mode, offset 0 and size 20.
        List<Object> found = page(hotspots, h -> h.get("ssid").equals(ssid)
                && (bssid.isEmpty() || h.get("bssid").isEmpty() || h.get("bssid").equalsIgnoreCase(bssid)), map(), HOTSPOT);
        check(!found.isEmpty(), "no hotspot recorded for " + ssid);
        return ok(found);
    }

    private Map<String, Object> reportPoints(Map<String, String> f, HttpExchange ex) {
        Map<String, String> u = actor(f, ex);
        String time = text(f, "time");
        check(!time.isEmpty(), "time missing");
        // wifi_volumn is parsed before the repeat check, so a missing or non-numeric value refuses
        // even a repeated report.
        long wifi = Long.parseLong(text(f, "wifi_volumn"));
        long credits = Long.parseLong(u.get("credits"));
        // A (user, time) pair counts once; a repeat only reads the balance back.
        if (reports.add(u.get("user_id") + "|" + time)) {
            String mobile = text(f, "mobile_volumn");
            if (!mobile.isEmpty()) {
                // With mobile_volumn given, credits change by the smaller of the two values. For
                // example, wifi 500 with mobile 300 adds 300, and wifi -200 with mobile 100
                // subtracts 200. Without it, only a negative wifi counts: wifi -50 subtracts 50,
                // while wifi 50 changes nothing.
                credits += Math.min(wifi, Long.parseLong(mobile));
            } else if (wifi < 0) {
                credits += wifi;
            }
            u.put("credits", credits + "");
        }
        Map<String, Object> data = map("total", credits + "");
        // For example, with a floor of 0, a balance of -1 gives "1" and a balance of 0 gives "0".
        data.put("exceed", credits < overdraftFloor ? "1" : "0");
        return ok(data);
    }

    private Map<String, Object> comments(Map<String, String> f, HttpExchange ex) {
        Map<String, String> u = actor(f, ex);
        check(!text(f, "content").trim().isEmpty(), "content is empty");
        // nextId++ hands out the current value and then advances the counter, so the feedback id
        // is the value before the increment.
        Map<String, String> c = record("id", nextId++ + "", "user_id", u.get("user_id"),
                "content", text(f, "content"), "createDate", now());
        feedback.add(c);
        return ok(map("id", c.get("id")));
    }

    private Map<String, Object> givePoints(Map<String, String> f, HttpExchange ex) {
        Map<String, String> u = actor(f, ex);
        Map<String, String> target = userByName(text(f, "target"));
        check(target != null, "unknown target: " + text(f, "target"));
        long points = Long.parseLong(text(f, "points"));
        // Because points must be above 0, givePoints can only move credits from the actor to the
        // target. When the target is the actor, the deduction and the addition both hit the same
        // map, so the balance ends unchanged.
        check(points > 0, "points must be above 0");
        check(Long.parseLong(u.get("credits")) >= points, "not enough credits");
        u.put("credits", Long.parseLong(u.get("credits")) - points + "");
        target.put("credits", Long.parseLong(target.get("credits")) + points + "");
        return ok(map("total", u.get("credits")));
    }

    private Map<String, Object> createBills(Map<String, String> f, HttpExchange ex) {
        Map<String, String> u = actor(f, ex);
        long sum = Long.parseLong(text(f, "credits_sum"));
        BigDecimal price = new BigDecimal(text(f, "price"));
        check(sum > 0 && price.signum() > 0, "credits_sum and price must be above 0");
        check(Long.parseLong(u.get("credits")) >= sum, "not enough credits");
        // The credits leave the seller's balance as soon as the bill is created, and the bill
        // holds them.
        u.put("credits", Long.parseLong(u.get("credits")) - sum + "");
        // The price is stored without trailing zeros: "1.50" becomes "1.5", and "100" stays "100"
        // because toPlainString avoids "1E+2".
        Map<String, String> b = record("id", nextId++ + "", "creditsSum", sum + "",
                "price", price.stripTrailingZeros().toPlainString(), "createDate", now(), "status", "1",
                "user_id", u.get("user_id"));
        bills.add(b);
        return ok(pick(b, BILL));
    }

    private Map<String, Object> createOrder(Map<String, String> f, HttpExchange ex) {
        Map<String, String> u = actor(f, ex);
        Map<String, String> b = find(bills, "id", text(f, "bills_id"));
        // Only bills with status "1" are open. A missing bills_id becomes "", which matches no id.
        check(b != null && "1".equals(b.get("status")), "no open bill " + text(f, "bills_id"));
        String orderNo = "O" + nextId++;
        // The order total is the price per credit times the bill's credits. For example, 0.05 ×
        // 200 is 10.00 after money.
        BigDecimal money = new BigDecimal(b.get("price")).multiply(new BigDecimal(b.get("creditsSum")));
        // dealUsername is the bill owner's display name. notify_url is built from the request's
        // Host header, so it names whatever host and port the client used.
        Map<String, String> o = record("orderNo", orderNo, "user_id", u.get("user_id"),
                "bills_id", b.get("id"), "createDate", now(), "credits", b.get("creditsSum"),
                "price", b.get("price"), "money", money(money),
                "dealUsername", find(users, "user_id", b.get("user_id")).get("username"),
                "tradeNo", "", "loseDate", "", "status", "0",
                "notify_url", "http://" + ex.getRequestHeaders().getFirst("Host")
                        + "/luzhishen/app/notify?orderNo=" + orderNo);
        orders.add(o);
        // The reply carries only orderNo, money and notify_url. The new order is stored with
        // status "0".
        return ok(pick(o, "orderNo", "money", "notify_url"));
    }

    private Map<String, Object> applyRmb(Map<String, String> f, HttpExchange ex) {
        Map<String, String> u = actor(f, ex);
        BigDecimal total = new BigDecimal(text(f, "total"));
        check(total.signum() > 0, "total must be above 0");
        check(!text(f, "account").isEmpty() && !text(f, "name").isEmpty(), "account and name needed");
        BigDecimal balance = new BigDecimal(u.get("money"));
        // compareTo ignores scale, so "10.00" covers a total of "10". The money is deducted when
        // the application is made.
        check(balance.compareTo(total) >= 0, "not enough money");
        u.put("money", money(balance.subtract(total)));
        Map<String, String> a = record("applyNo", "A" + nextId++, "user_id", u.get("user_id"),
                "name", text(f, "name"), "email", text(f, "account"), "total", money(total),
                "createDate", now(), "status", "0");
        applies.add(a);
        return ok(pick(a, APPLY));
    }

    // ---- helpers ----

    /** The user the request acts for: its user_id, else the session's user. */
    private Map<String, String> actor(Map<String, String> f, HttpExchange ex) {
        // A request that names a user_id acts for that user, and the session cookie is not
        // consulted.
        String id = text(f, "user_id");
        if (id.isEmpty()) {
            // With no cookie, cookie returns null. HashMap accepts a null key and gives null here,
            // which the next check turns into "not logged in".
            id = sessions.get(cookie(ex, "JSESSIONID"));
        }
        check(id != null, "not logged in");
        Map<String, String> u = find(users, "user_id", id);
        check(u != null, "unknown user " + id);
        return u;
    }

    /** Records of the acting user (page then keeps those whose status is the mode). */
    private Predicate<Map<String, String>> mine(Map<String, String> f, HttpExchange ex) {
        // The actor is resolved once, up front. An unknown or missing user therefore refuses the
        // whole listing instead of returning an empty list.
        String id = actor(f, ex).get("user_id");
        return r -> id.equals(r.get("user_id"));
    }

    /** Newest first, status == mode when mode is given, then offset and size (default 20). */
    private static List<Object> page(List<Map<String, String>> all, Predicate<Map<String, String>> keep,
            Map<String, ?> f, String... keys) {
        // Values are read with toString because f is Map<String, ?>, which lets getAp pass an
        // empty map.
        String mode = f.get("mode") == null ? "" : f.get("mode").toString();
        int offset = f.get("offset") == null ? 0 : Integer.parseInt(f.get("offset").toString());
        int size = f.get("size") == null ? 20 : Integer.parseInt(f.get("size").toString());
        List<Object> out = new ArrayList<>();
        int skipped = 0;
        // Records are appended, so walking from the end gives newest first. The loop stops as soon
        // as size records are collected, so a size of 0 returns an empty list.
        for (int i = all.size() - 1; i >= 0 && out.size() < size; i--) {
            Map<String, String> r = all.get(i);
            // Because of short-circuiting, skipped++ runs only for records that pass the filter
            // and the mode, so offset counts matches only. For example, offset 2 with size 1
            // returns the third-newest match. A negative offset acts as 0.
            if (keep.test(r) && (mode.isEmpty() || mode.equals(r.get("status"))) && skipped++ >= offset) {
                out.add(pick(r, keys));
            }
        }
        return out;
    }

    /**
     * A new user's display name and phone both start as the login name, with 0 credits and "0.00"
     * money.
     */
    private Map<String, String> newUser(String name, String password) {
        Map<String, String> u = record("user_id", nextId++ + "", "login_username", name,
                "login_password", password, "username", name, "phone", name, "email", "",
                "address", "", "credits", "0", "money", "0.00");
        users.add(u);
        return u;
    }

    private Map<String, String> userByName(String name) {
        return find(users, "login_username", name);
    }

    private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> r : list) {
            // Returns the first exact, case-sensitive match, in insertion order.
            if (r.get(key).equals(value)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Arguments come in key-value pairs. An odd count throws ArrayIndexOutOfBoundsException, which
     * handle turns into a refusal.
     */
    private static Map<String, String> record(String... keyValues) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            r.put(keyValues[i], keyValues[i + 1]);
        }
        return r;
    }

    private static Map<String, Object> pick(Map<String, String> r, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) {
            // A key the record lacks is put with a null value, which json writes as null.
            out.put(k, r.get(k));
        }
        return out;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        return map("result", 1, "data", data);
    }

    private static Map<String, Object> refusal(String reason) {
        return map("result", 0, "result_text", reason, "message", reason);
    }

    private static String text(Map<String, String> f, String key) {
        // A missing field reads as "". Emptiness checks therefore cover absent fields, and parsing
        // one throws NumberFormatException.
        return f.getOrDefault(key, "");
    }

    private static String now() {
        // createDate holds epoch milliseconds as text.
        return System.currentTimeMillis() + "";
    }

    private static String money(BigDecimal value) {
        // Rounds half up to two places: 2.345 gives "2.35" and 2.344 gives "2.34".
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Android reports some SSIDs in quotes; they are kept and matched without them. */
    private static String unquote(String ssid) {
        // The length check stops a lone quote character from counting as both the opening and
        // closing quote, where substring(1, 0) would throw.
        return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")
                ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        // A request without a Cookie header has no list. Each header is split on ";" and each
        // cookie at its first "=", so a value containing "=" stays whole. The first cookie with
        // the name wins.
        for (String header : headers == null ? new ArrayList<String>() : headers) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    // ---- request fields: query, then url-encoded or multipart/form-data body ----

    private static Map<String, String> fields(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        // Query fields go in first, so a body field with the same name overwrites them.
        decode(ex.getRequestURI().getRawQuery(), f);
        // The body is read in full even when there is no Content-Type and it goes unused.
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) {
            return f;
        }
        // The boundary may be quoted. The capture runs until a quote or a semicolon.
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/form-data") && boundary.find()) {
            // Latin-1 keeps one char per byte, so values can go back to bytes and then UTF-8.
            String all = new String(body, StandardCharsets.ISO_8859_1);
            Pattern name = Pattern.compile("\\bname=\"([^\"]*)\"");
            // The piece before the first delimiter and the closing "--" piece have no blank line
            // ending a header block, so they match no name and are skipped.
            for (String part : all.split(Pattern.quote("--" + boundary.group(1)))) {
                // The headers end at the first blank line, and the value starts four characters
                // later.
                int head = part.indexOf("\r\n\r\n");
                Matcher m = name.matcher(head < 0 ? "" : part.substring(0, head));
                if (m.find()) {
                    String value = part.substring(head + 4);
                    // Drops the CRLF that comes before the next delimiter, which is part of the
                    // delimiter and not of the value.
                    if (value.endsWith("\r\n")) {
                        value = value.substring(0, value.length() - 2);
                    }
                    // For example, é arrives as two UTF-8 bytes, is read here as two Latin-1
                    // characters, and becomes one character again.
                    f.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1),
                            StandardCharsets.UTF_8));
                }
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            // Parsed the same way as the query. The body is always decoded as UTF-8, whatever
            // charset the header names.
            decode(new String(body, StandardCharsets.UTF_8), f);
        }
        return f;
    }

    private static void decode(String query, Map<String, String> f) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            // Splits at the first "=", so "a=b=c" gives a the value "b=c" and a bare "flag" gives
            // "". When a key repeats, the last value wins, and URLDecoder turns "+" into a space.
            String[] kv = pair.split("=", 2);
            f.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    // ---- a tiny JSON writer: maps, lists, numbers and text ----

    private static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                // A comma goes in only once the builder holds more than the opening brace, meaning
                // before every entry after the first.
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey().toString()))
                        .append(':').append(json(e.getValue()));
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            for (Object item : (List<?>) o) {
                sb.append(sb.length() > 1 ? "," : "").append(json(item));
            }
            sb.append(']');
        } else if (o instanceof Number) {
            // Numbers are written bare. Any other object, a Boolean for instance, falls through
            // and is written as quoted text.
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
        return sb.toString();
    }
}
