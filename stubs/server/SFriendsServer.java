// Stand-in for the app's HTTP server (the host behind request/Url.java): answers the requests of
// request/WebApi.java, helper/ADRateUs.java and the Ion uploads, and serves the images that
// request/ImageHandler.java loads. Data is kept in memory (Store); it listens on 127.0.0.1 only.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps every user, profile, link, comment, request, account and image in memory in one Store,
 * guarded by a single lock, and listens on the loopback address only. All data is therefore lost
 * when the server stops, and only clients on the same machine can reach it, whereas a deployed API
 * server would keep its data and accept outside connections.
 */
public class SFriendsServer {

    private static final long HOUR = 60 * 60 * 1000L;

    private final Store store = new Store();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private ExecutorService executor;

    /** Port from args[0], default 8080. */
    public static void main(String[] args) throws IOException {
        SFriendsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("SFriends server stand-in on " + server.url());
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static SFriendsServer start(int port) throws IOException {
        SFriendsServer server = new SFriendsServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL to put in the system property sfriends.api.url, without a trailing "/". */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The data, for reading in tests. */
    public Store store() {
        return store;
    }

    // ----- HTTP plumbing -----

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: method, path segments, query and form values. */
    private static class Call {
        String method;
        List<String> seg = new ArrayList<>();
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        String contentType;
        byte[] body;
        String token;

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        String f(String key) {
            String v = form.get(key);
            return v == null ? "" : v.trim();
        }

        int qInt(String key, int def) {
            try {
                return Integer.parseInt(q(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** Matches "GET api/profile/liked/*"; "*" stands for any one segment. */
        boolean is(String method, String pattern) {
            String[] p = pattern.split("/");
            if (!this.method.equals(method) || p.length != seg.size()) return false;
            for (int i = 0; i < p.length; i++) if (!p[i].equals("*") && !p[i].equals(seg.get(i))) return false;
            return true;
        }

        String last() {
            return seg.get(seg.size() - 1);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Call c = new Call();
            c.method = ex.getRequestMethod();
            for (String s : ex.getRequestURI().getPath().split("/")) if (!s.isEmpty()) c.seg.add(s);
            parsePairs(ex.getRequestURI().getRawQuery(), c.query);
            c.body = ex.getRequestBody().readAllBytes();
            c.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (c.contentType != null && c.contentType.startsWith("application/x-www-form-urlencoded")) {
                parsePairs(new String(c.body, StandardCharsets.UTF_8), c.form);
            }
            c.token = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (store) {
                reply = route(c);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, result(false));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void parsePairs(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply json(JsonElement body) {
        return json(200, body);
    }

    private static JsonObject result(boolean success) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        return o;
    }

    private Reply ok(boolean success) {
        return json(result(success));
    }

    private static <T> List<T> page(List<T> list, Call c) {
        int skip = Math.max(0, c.qInt("skip", 0));
        int limit = c.qInt("limit", 100);
        if (limit <= 0) limit = 100;
        return list.subList(Math.min(skip, list.size()), Math.min(skip + limit, list.size()));
    }

    // ----- routes -----

    private Reply route(Call c) {
        if (c.seg.size() == 1 && c.method.equals("GET")) return image(c.seg.get(0));
        if (c.is("POST", "api/user/login")) return login(c);
        if (c.is("POST", "api/user/verify")) return verify(c);

        String userId = c.token == null ? null : store.tokens.get(c.token);
        Store.User user = userId == null ? null : store.users.get(userId);
        if (user == null) return json(c.seg.isEmpty() || !c.seg.get(0).equals("api") ? 404 : 401, result(false));

        if (c.is("GET", "api/user/logout")) {
            store.tokens.remove(c.token);
            return ok(true);
        }
        if (c.is("DELETE", "api/user")) {
            store.deleteUser(user);
            return ok(true);
        }
        if (c.is("POST", "api/image/upload") || c.is("POST", "api/image/upload/verify")) return upload(c, user);
        if (c.is("POST", "api/feedback")) {
            JsonObject f = new JsonObject();
            f.addProperty("user", user.id);
            f.addProperty("type", c.f("type"));
            f.addProperty("feedback", c.f("feedback"));
            f.addProperty("star", c.f("star"));
            f.addProperty("createdAt", System.currentTimeMillis());
            store.feedback.add(f);
            return ok(true);
        }

        Store.Profile me = store.profileOfUser(user.id);
        if (c.is("GET", "api/profile")) return getProfile(c, me);
        if (c.is("POST", "api/profile")) return createProfile(c, user, me);
        if (me == null) return ok(false);

        if (c.is("PUT", "api/profile")) {
            me.name = c.f("name");
            me.imageUrl = c.f("imageUrl");
            me.imageUrl_temp = c.f("imageUrl_temp");
            me.imageUrl_verify = c.f("imageUrl_verify");
            me.imageGestureNumber = parseInt(c.f("imageGestureNumber"));
            me.country = c.f("country");
            me.bio = c.f("bio");
            me.language = c.f("language");
            return ok(true);
        }
        if (c.is("GET", "api/profile/query")) return queryProfiles(c, me);
        if (c.is("GET", "api/profile/report/*")) return report(c.last(), me);
        if (c.is("DELETE", "api/profile/unblock/*")) {
            return ok(store.blocks.removeIf(b -> b.from.equals(me.id) && b.to.equals(c.last())));
        }
        if (c.is("GET", "api/profile/blocked")) return linkList(store.blocks, me.id, true, "blockedProfile", null);
        if (c.is("GET", "api/profile/view")) return visit(c.q("profileId"), me);
        if (c.is("GET", "api/profile/view/*")) return linkList(store.views, c.last(), false, "viewer", c);
        if (c.is("GET", "api/profile/like")) return like(c.q("profileId"), c.q("like").equals("true"), me);
        if (c.is("GET", "api/profile/like/*")) return linkList(store.likes, c.last(), false, "profile", c);
        if (c.is("GET", "api/profile/liked/*")) {
            JsonObject o = new JsonObject();
            o.addProperty("liked", findLink(store.likes, me.id, c.last()) != null);
            o.addProperty("count", Store.count(store.likes, c.last()));
            return json(o);
        }
        if (c.is("POST", "api/profile/comment/*")) return comment(c.last(), c.f("comment"), me);
        if (c.is("DELETE", "api/profile/uncomment/*")) {
            return ok(store.comments.removeIf(x -> x.id.equals(c.last()) && (x.from.equals(me.id) || x.to.equals(me.id))));
        }
        if (c.is("GET", "api/profile/comments/*")) return comments(c, c.last());
        if (c.is("GET", "api/profile/commented/*")) {
            boolean commented = false;
            int count = 0;
            for (Store.Comment x : store.comments) {
                if (!x.to.equals(c.last())) continue;
                count++;
                if (x.from.equals(me.id)) commented = true;
            }
            JsonObject o = new JsonObject();
            o.addProperty("commented", commented);
            o.addProperty("count", count);
            return json(o);
        }
        if (c.is("GET", "api/profile/comment/report/*")) return reportComment(c.last(), me);
        if (c.is("POST", "api/profile/coins")) return addCoins(c, me);
        if (c.is("POST", "api/profile/charge")) {
            int coins = parseInt(c.f("coins"));
            if (coins <= 0 || coins > me.coins) return ok(false);
            me.coins -= coins;
            return ok(true);
        }
        if (c.is("GET", "api/profile/feature")) {
            if (me.coins < 200) return ok(false);
            me.coins -= 200;
            me.featuredUntil = System.currentTimeMillis() + HOUR;
            return ok(true);
        }
        if (c.is("POST", "api/profile/subscription/update")) return subscription(c.f("type"), me, true);
        if (c.is("POST", "api/profile/subscription/remove")) return subscription(c.f("type"), me, false);
        if (c.is("GET", "api/profile/auto_accept")) {
            me.autoAcceptRequests = c.q("autoAccept").equals("true");
            return ok(true);
        }
        if (c.is("POST", "api/social_account_request")) return sendRequest(c.f("socialAccountId"), me);
        if (c.is("GET", "api/social_account_request/query")) return queryRequests(c, me);
        if (c.is("GET", "api/social_account_request/accept/*")) return answerRequest(c.last(), me, "Accepted");
        if (c.is("GET", "api/social_account_request/decline/*")) return answerRequest(c.last(), me, "Declined");
        if (c.is("GET", "api/social_account_request/delete/*")) {
            return ok(store.requests.removeIf(r -> r.id.equals(c.last()) && (r.sender.equals(me.id) || r.receiver.equals(me.id))));
        }
        if (c.is("GET", "api/social_account_request/count")) {
            int count = 0;
            for (Store.Request r : store.requests) if (r.receiver.equals(me.id) && r.status.equals("Pending")) count++;
            JsonObject o = new JsonObject();
            o.addProperty("count", count);
            return json(o);
        }
        if (c.is("GET", "api/account")) return accounts(me.id, null);
        if (c.is("GET", "api/account/*")) return accounts(c.last(), me);
        if (c.is("POST", "api/account")) {
            String platform = c.f("platform");
            String username = c.f("username");
            if (platform.isEmpty() || username.isEmpty()) return ok(false);
            Store.Account a = new Store.Account();
            a.id = Store.newId(12);
            a.profile = me.id;
            a.platform = platform;
            a.username = username;
            a.createdAt = System.currentTimeMillis();
            store.accounts.add(a);
            return ok(true);
        }
        if (c.is("DELETE", "api/account/*")) {
            Store.Account a = store.account(c.last());
            if (a == null || !a.profile.equals(me.id)) return ok(false);
            store.accounts.remove(a);
            store.requests.removeIf(r -> r.account.equals(a.id));
            return ok(true);
        }
        return json(404, result(false));
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ----- users -----

    private Reply login(Call c) {
        String identifier = c.f("phone");
        if (identifier.isEmpty()) {
            JsonObject o = result(false);
            o.addProperty("message", "Enter your email or phone number.");
            return json(o);
        }
        Store.User u = store.userByIdentifier(identifier);
        if (u == null) {
            u = new Store.User();
            u.id = Store.newId(12);
            u.identifier = identifier;
            store.users.put(u.id, u);
        }
        JsonObject o = result(true);
        o.addProperty("message", "");
        String password = c.f("password");
        if (!password.isEmpty() && password.equals(u.tempPassword)) {
            o.addProperty("verify", false);
            o.addProperty("token", newToken(u));
            return json(o);
        }
        u.code = Store.newCode();
        u.lastCode = u.code;
        u.tempPassword = Store.newId(16);
        // The code is only printed to this process's console for a tester to read. Nothing sends
        // it to the phone number or email address given, so the client has to get it from the
        // console.
        System.out.println("verification code for " + identifier + ": " + u.code);
        o.addProperty("verify", true);
        o.addProperty("tempPassword", u.tempPassword);
        return json(o);
    }

    private Reply verify(Call c) {
        Store.User u = store.userByIdentifier(c.f("phone"));
        String code = c.f("code");
        if (u == null || u.code.isEmpty() || !u.code.equals(code)) return ok(false);
        u.code = "";
        JsonObject o = result(true);
        o.addProperty("token", newToken(u));
        return json(o);
    }

    private String newToken(Store.User u) {
        String token = Store.newId(24);
        store.tokens.put(token, u.id);
        return token;
    }

    // ----- profiles -----

    private Reply getProfile(Call c, Store.Profile me) {
        if (!c.q("profileId").equals("me")) return ok(false);
        JsonObject o = result(true);
        o.addProperty("exist", me != null);
        if (me == null) return json(o);
        JsonObject app = new JsonObject();
        // The app info is fixed here: version code 109 and empty store, coin app and ad links,
        // whatever the client sends.
        app.addProperty("versionCode", 109);
        app.addProperty("googlePlayUrl", "");
        app.addProperty("title", "");
        app.addProperty("message", "");
        app.addProperty("packageName", "com.dalmevo.sfriends");
        app.addProperty("coinAppUrl", "");
        app.addProperty("coinAppPackageName", "");
        app.addProperty("defaultPlan", "monthly");
        app.addProperty("premiumAccessWithCoins", true);
        app.addProperty("adImage", "");
        app.addProperty("adUrl", "");
        o.add("appInfo", app);
        o.add("profile", store.myJson(me));
        return json(o);
    }

    private Reply createProfile(Call c, Store.User user, Store.Profile me) {
        if (me != null) return ok(false);
        double birthday;
        try {
            birthday = Double.parseDouble(c.f("birthday"));
        } catch (NumberFormatException e) {
            return ok(false);
        }
        Store.Profile p = new Store.Profile();
        p.id = Store.newId(12);
        p.user = user.id;
        p.name = c.f("name");
        p.birthday = (long) birthday;
        p.gender = c.f("gender");
        p.imageUrl_temp = c.f("imageUrl_temp");
        p.imageUrl_verify = c.f("imageUrl_verify");
        p.imageGestureNumber = parseInt(c.f("imageGestureNumber"));
        p.country = c.f("country");
        p.language = c.f("language");
        p.createdAt = System.currentTimeMillis();
        store.profiles.put(p.id, p);
        return ok(true);
    }

    /** Country, language, gender and age range of a profile against the query; "" means any. */
    private static boolean matches(Store.Profile p, Call c) {
        if (!c.q("country").isEmpty() && !c.q("country").equals(p.country)) return false;
        if (!c.q("language").isEmpty() && !c.q("language").equals(p.language)) return false;
        if (!c.q("gender").isEmpty() && !c.q("gender").equals(p.gender)) return false;
        int age = Store.age(p);
        if (age < c.qInt("ageFrom", Integer.MIN_VALUE)) return false;
        return age <= c.qInt("ageTo", Integer.MAX_VALUE);
    }

    private boolean blockedEitherWay(String a, String b) {
        for (Store.Link l : store.blocks) {
            if ((l.from.equals(a) && l.to.equals(b)) || (l.from.equals(b) && l.to.equals(a))) return true;
        }
        return false;
    }

    private Reply queryProfiles(Call c, Store.Profile me) {
        List<Store.Profile> found = new ArrayList<>();
        for (Store.Profile p : store.profiles.values()) {
            if (!p.id.equals(me.id) && !blockedEitherWay(me.id, p.id) && matches(p, c)) found.add(p);
        }
        Comparator<Store.Profile> order = Comparator.comparing((Store.Profile p) -> !store.isFeatured(p));
        if (c.qInt("order", 0) == 1) order = order.thenComparing(p -> -p.viewCount);
        order = order.thenComparing(p -> -p.createdAt);
        found.sort(order);
        List<Store.Profile> page = page(found, c);
        JsonArray profiles = new JsonArray();
        for (Store.Profile p : page) profiles.add(store.userJson(p));
        JsonObject o = new JsonObject();
        o.add("profiles", profiles);
        o.addProperty("hasNext", Math.max(0, c.qInt("skip", 0)) + page.size() < found.size());
        return json(o);
    }

    private static Store.Link findLink(List<Store.Link> links, String from, String to) {
        for (Store.Link l : links) if (l.from.equals(from) && l.to.equals(to)) return l;
        return null;
    }

    /**
     * Blocks (by their maker) or visits and likes (of a profile), newest first, each with the
     * other side's profile under the given key.
     */
    private Reply linkList(List<Store.Link> links, String profileId, boolean byFrom, String key, Call paging) {
        List<Store.Link> found = new ArrayList<>();
        for (Store.Link l : links) if ((byFrom ? l.from : l.to).equals(profileId)) found.add(l);
        found.sort(Comparator.comparing((Store.Link l) -> -l.createdAt));
        if (paging != null) found = page(found, paging);
        JsonArray a = new JsonArray();
        for (Store.Link l : found) {
            JsonObject o = new JsonObject();
            o.addProperty("createdAt", l.createdAt);
            o.add(key, store.userJson(store.profiles.get(byFrom ? l.to : l.from)));
            a.add(o);
        }
        return json(a);
    }

    private Reply report(String profileId, Store.Profile me) {
        if (!store.profiles.containsKey(profileId) || profileId.equals(me.id)) return ok(false);
        if (findLink(store.blocks, me.id, profileId) == null) {
            store.blocks.add(new Store.Link(me.id, profileId, System.currentTimeMillis()));
        }
        return ok(true);
    }

    private Reply visit(String profileId, Store.Profile me) {
        Store.Profile p = store.profiles.get(profileId);
        if (p == null) return ok(false);
        Store.Link old = findLink(store.views, me.id, profileId);
        if (old != null) store.views.remove(old);
        store.views.add(new Store.Link(me.id, profileId, System.currentTimeMillis()));
        p.viewCount++;
        return ok(true);
    }

    private Reply like(String profileId, boolean like, Store.Profile me) {
        if (!store.profiles.containsKey(profileId)) return ok(false);
        Store.Link old = findLink(store.likes, me.id, profileId);
        if (like && old == null) store.likes.add(new Store.Link(me.id, profileId, System.currentTimeMillis()));
        if (!like && old != null) store.likes.remove(old);
        return ok(true);
    }

    // ----- comments -----

    private Reply comment(String profileId, String text, Store.Profile me) {
        if (!store.profiles.containsKey(profileId) || text.isEmpty()) return ok(false);
        Store.Comment x = new Store.Comment();
        x.id = Store.newId(12);
        x.from = me.id;
        x.to = profileId;
        x.text = text;
        x.createdAt = System.currentTimeMillis();
        store.comments.add(x);
        return ok(true);
    }

    private Reply comments(Call c, String profileId) {
        List<Store.Comment> found = new ArrayList<>();
        for (Store.Comment x : store.comments) if (x.to.equals(profileId)) found.add(x);
        found.sort(Comparator.comparing((Store.Comment x) -> -x.createdAt));
        JsonArray a = new JsonArray();
        for (Store.Comment x : page(found, c)) {
            JsonObject o = new JsonObject();
            o.addProperty("_id", x.id);
            o.addProperty("comment", x.text);
            o.addProperty("createdAt", x.createdAt);
            o.add("commenterProfile", store.userJson(store.profiles.get(x.from)));
            a.add(o);
        }
        return json(a);
    }

    private Reply reportComment(String commentId, Store.Profile me) {
        for (Store.Comment x : store.comments) {
            if (!x.id.equals(commentId)) continue;
            JsonObject r = new JsonObject();
            r.addProperty("reporter", me.id);
            r.addProperty("comment", x.id);
            r.addProperty("text", x.text);
            r.addProperty("createdAt", System.currentTimeMillis());
            store.commentReports.add(r);
            return ok(true);
        }
        return ok(false);
    }

    // ----- coins and plans -----

    private Reply addCoins(Call c, Store.Profile me) {
        int coins = parseInt(c.f("coins"));
        String token = c.f("token");
        if (coins <= 0 || token.isEmpty()) return ok(false);
        // A purchase token counts once; sending it again is answered as saved.
        if (store.purchaseTokens.add(token)) me.coins += coins;
        return ok(true);
    }

    private Reply subscription(String type, Store.Profile me, boolean active) {
        if (type.equals("Monthly")) me.monthlySubscriptionActive = active;
        else if (type.equals("Annually")) me.annuallySubscriptionActive = active;
        else return ok(false);
        if (active) me.freeTrialUsed = true;
        return ok(true);
    }

    // ----- accounts and username requests -----

    private Store.Request myRequest(String accountId, String me) {
        for (Store.Request r : store.requests) if (r.account.equals(accountId) && r.sender.equals(me)) return r;
        return null;
    }

    /** The accounts of a profile; for another user's list (viewer set) with the viewer's request. */
    private Reply accounts(String profileId, Store.Profile viewer) {
        JsonArray a = new JsonArray();
        for (Store.Account acc : store.accounts) {
            if (!acc.profile.equals(profileId)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("_id", acc.id);
            o.addProperty("platform", acc.platform);
            o.addProperty("username", acc.username);
            o.addProperty("createdAt", acc.createdAt);
            if (viewer != null) {
                Store.Request r = myRequest(acc.id, viewer.id);
                o.addProperty("requested", r != null);
                o.addProperty("status", r == null ? "" : r.status);
            }
            a.add(o);
        }
        return json(a);
    }

    private Reply sendRequest(String accountId, Store.Profile me) {
        Store.Account acc = store.account(accountId);
        if (acc == null || acc.profile.equals(me.id)) return ok(false);
        // A declined request may be sent again: it goes back to Pending (or Accepted) as of now.
        Store.Request r = myRequest(accountId, me.id);
        if (r != null && !r.status.equals("Declined")) return ok(false);
        if (r == null) {
            r = new Store.Request();
            r.id = Store.newId(12);
            r.sender = me.id;
            r.receiver = acc.profile;
            r.account = acc.id;
            r.createdAt = System.currentTimeMillis();
            store.requests.add(r);
        }
        r.status = store.profiles.get(acc.profile).autoAcceptRequests ? "Accepted" : "Pending";
        r.updatedAt = System.currentTimeMillis();
        return ok(true);
    }

    private Reply answerRequest(String id, Store.Profile me, String status) {
        for (Store.Request r : store.requests) {
            if (r.id.equals(id) && r.receiver.equals(me.id)) {
                r.status = status;
                r.updatedAt = System.currentTimeMillis();
                return ok(true);
            }
        }
        return ok(false);
    }

    private Reply queryRequests(Call c, Store.Profile me) {
        int type = c.qInt("type", 3);
        List<Store.Request> found = new ArrayList<>();
        for (Store.Request r : store.requests) {
            boolean received = r.receiver.equals(me.id);
            boolean sent = r.sender.equals(me.id);
            if (type == 1 ? !received : type == 2 ? !sent : !(received || sent)) continue;
            // The filter's criteria apply to received requests only; Sent and All list by type and order.
            if (type == 1 && !c.q("status").isEmpty() && !c.q("status").equals(r.status)) continue;
            if (type == 1 && !matches(store.profiles.get(r.sender), c)) continue;
            found.add(r);
        }
        Comparator<Store.Request> order = Comparator.comparing((Store.Request r) -> r.updatedAt);
        found.sort(c.qInt("order", 1) == 2 ? order : order.reversed());
        JsonArray a = new JsonArray();
        for (Store.Request r : page(found, c)) {
            Store.Account acc = store.account(r.account);
            boolean received = r.receiver.equals(me.id);
            JsonObject o = new JsonObject();
            o.addProperty("_id", r.id);
            o.addProperty("platform", acc.platform);
            o.addProperty("username", acc.username);
            o.addProperty("status", r.status);
            o.addProperty("createdAt", r.createdAt);
            o.addProperty("updatedAt", r.updatedAt);
            o.addProperty("received", received);
            o.add("profile", store.userJson(store.profiles.get(received ? r.sender : r.receiver)));
            a.add(o);
        }
        return json(a);
    }

    // ----- images -----

    private Reply upload(Call c, Store.User user) {
        byte[] image = multipartPart(c.contentType, c.body, "image");
        if (image == null || image.length == 0) return ok(false);
        String name = Store.newId(12) + ".jpg";
        store.images.put(name, new Store.Image(user.id, image));
        JsonObject o = result(true);
        o.addProperty("imageName", name);
        return json(o);
    }

    /** Stored images by name; "X_small.jpg" gives the image stored as "X.jpg". */
    private Reply image(String name) {
        Store.Image i = store.images.get(name);
        if (i == null && name.endsWith("_small.jpg")) {
            i = store.images.get(name.substring(0, name.length() - "_small.jpg".length()) + ".jpg");
        }
        if (i == null) return new Reply(404, "text/plain", new byte[0]);
        return new Reply(200, "image/jpeg", i.bytes);
    }

    /** The content of the multipart/form-data part with the given name, or null. */
    static byte[] multipartPart(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.startsWith("multipart/form-data")) return null;
        int b = contentType.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextPart = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headersStart = at + delimiter.length;
            int contentStart = indexOf(body, headerEnd, headersStart);
            if (contentStart < 0) return null;
            String headers = new String(body, headersStart, contentStart - headersStart, StandardCharsets.ISO_8859_1);
            contentStart += headerEnd.length;
            int contentEnd = indexOf(body, nextPart, contentStart);
            if (contentEnd < 0) return null;
            if (headers.contains("name=\"" + name + "\"")) return Arrays.copyOfRange(body, contentStart, contentEnd);
            at = contentEnd + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
