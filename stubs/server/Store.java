// Stand-in for the app's HTTP server (its database): the in-memory data kept by SFriendsServer.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Users, profiles and everything attached to them. SFriendsServer holds this object's lock while
 * it handles a request; the public methods take the same lock and return copies.
 */
public class Store {

    static class User {
        String id, identifier, tempPassword = "", code = "", lastCode;
    }

    static class Profile {
        String id, user, name = "", gender = "", imageUrl = "", imageUrl_temp = "", imageUrl_verify = "",
                country = "", language = "", bio = "";
        long birthday, featuredUntil, createdAt;
        int imageGestureNumber, viewCount, coins;
        boolean freeTrialUsed, monthlySubscriptionActive, annuallySubscriptionActive, autoAcceptRequests;
    }

    /** A like, a visit or a block: from one profile to another. */
    static class Link {
        String from, to;
        long createdAt;

        Link(String from, String to, long createdAt) {
            this.from = from;
            this.to = to;
            this.createdAt = createdAt;
        }
    }

    static class Comment {
        String id, from, to, text;
        long createdAt;
    }

    static class Account {
        String id, profile, platform, username;
        long createdAt;
    }

    static class Request {
        String id, sender, receiver, account, status;
        long createdAt, updatedAt;
    }

    static class Image {
        String owner;
        byte[] bytes;

        Image(String owner, byte[] bytes) {
            this.owner = owner;
            this.bytes = bytes;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Profile> profiles = new LinkedHashMap<>();
    final List<Link> likes = new ArrayList<>();
    final List<Link> views = new ArrayList<>();
    final List<Link> blocks = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Account> accounts = new ArrayList<>();
    final List<Request> requests = new ArrayList<>();
    final Map<String, Image> images = new HashMap<>();
    final Set<String> purchaseTokens = new HashSet<>();
    final List<JsonObject> commentReports = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();

    Store() {
        // Pose samples 1.jpg - 20.jpg: one solid colour each.
        for (int n = 1; n <= 20; n++) {
            BufferedImage image = new BufferedImage(40, 50, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(n / 20f, 0.6f, 0.9f);
            for (int x = 0; x < 40; x++) for (int y = 0; y < 50; y++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            images.put(n + ".jpg", new Image(null, out.toByteArray()));
        }
    }

    static String newId(int bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes; i++) s.append(String.format("%02x", RANDOM.nextInt(256)));
        return s.toString();
    }

    static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    User userByIdentifier(String identifier) {
        for (User u : users.values()) if (u.identifier.equals(identifier)) return u;
        return null;
    }

    Profile profileOfUser(String userId) {
        for (Profile p : profiles.values()) if (p.user.equals(userId)) return p;
        return null;
    }

    Account account(String id) {
        for (Account a : accounts) if (a.id.equals(id)) return a;
        return null;
    }

    boolean isFeatured(Profile p) {
        return p.featuredUntil > System.currentTimeMillis();
    }

    /** Whole years of 365 days, as the app counts them. */
    static int age(Profile p) {
        return (int) ((System.currentTimeMillis() - p.birthday) / (1000.0 * 60 * 60 * 24 * 365));
    }

    static int count(List<Link> links, String to) {
        int n = 0;
        for (Link l : links) if (l.to.equals(to)) n++;
        return n;
    }

    /** The profile as other members see it. */
    JsonObject userJson(Profile p) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("birthday", p.birthday);
        o.addProperty("gender", p.gender);
        o.addProperty("isFeatured", isFeatured(p));
        o.addProperty("imageUrl", p.imageUrl);
        o.addProperty("country", p.country);
        o.addProperty("language", p.language);
        o.addProperty("bio", p.bio);
        o.addProperty("viewCount", p.viewCount);
        o.addProperty("autoAcceptRequests", p.autoAcceptRequests);
        o.addProperty("createdAt", p.createdAt);
        return o;
    }

    /** The profile as its owner sees it. */
    JsonObject myJson(Profile p) {
        JsonObject o = userJson(p);
        o.addProperty("user", p.user);
        o.addProperty("imageUrl_temp", p.imageUrl_temp);
        o.addProperty("imageUrl_verify", p.imageUrl_verify);
        o.addProperty("imageGestureNumber", p.imageGestureNumber);
        o.addProperty("likeCount", count(likes, p.id));
        int commentCount = 0;
        for (Comment c : comments) if (c.to.equals(p.id)) commentCount++;
        o.addProperty("commentCount", commentCount);
        o.addProperty("featuredUntil", p.featuredUntil);
        o.addProperty("coins", p.coins);
        int accountsCount = 0;
        for (Account a : accounts) if (a.profile.equals(p.id)) accountsCount++;
        o.addProperty("accountsCount", accountsCount);
        o.addProperty("freeTrialUsed", p.freeTrialUsed);
        o.addProperty("monthlySubscriptionActive", p.monthlySubscriptionActive);
        o.addProperty("annuallySubscriptionActive", p.annuallySubscriptionActive);
        return o;
    }

    /** Removes a user with their profile and everything that is theirs. */
    void deleteUser(User u) {
        users.remove(u.id);
        tokens.values().removeIf(id -> id.equals(u.id));
        images.values().removeIf(i -> u.id.equals(i.owner));
        feedback.removeIf(f -> f.get("user").getAsString().equals(u.id));
        Profile p = profileOfUser(u.id);
        if (p == null) return;
        String id = p.id;
        profiles.remove(id);
        likes.removeIf(l -> l.from.equals(id) || l.to.equals(id));
        views.removeIf(l -> l.from.equals(id) || l.to.equals(id));
        blocks.removeIf(l -> l.from.equals(id) || l.to.equals(id));
        comments.removeIf(c -> c.from.equals(id) || c.to.equals(id));
        commentReports.removeIf(r -> r.get("reporter").getAsString().equals(id));
        accounts.removeIf(a -> a.profile.equals(id));
        requests.removeIf(r -> r.sender.equals(id) || r.receiver.equals(id));
    }

    // ----- read access for tests -----

    /** The verification code last sent to this email or phone, or null. */
    public synchronized String lastCode(String identifier) {
        User u = userByIdentifier(identifier);
        return u == null ? null : u.lastCode;
    }

    /** The user id for this email or phone, or null. */
    public synchronized String userId(String identifier) {
        User u = userByIdentifier(identifier);
        return u == null ? null : u.id;
    }

    /** The profile of the user with this email or phone, as GET /api/profile gives it, or null. */
    public synchronized JsonObject profileOf(String identifier) {
        User u = userByIdentifier(identifier);
        Profile p = u == null ? null : profileOfUser(u.id);
        return p == null ? null : myJson(p);
    }

    /** A profile by its _id, as GET /api/profile gives it to its owner, or null. */
    public synchronized JsonObject profile(String profileId) {
        Profile p = profiles.get(profileId);
        return p == null ? null : myJson(p);
    }

    /** The stored image bytes for a name such as "ab12.jpg", or null. */
    public synchronized byte[] image(String name) {
        Image i = images.get(name);
        return i == null ? null : i.bytes.clone();
    }

    /** All social account requests: _id, sender, receiver (profile ids), account, platform, username, status, createdAt, updatedAt. */
    public synchronized JsonArray requests() {
        JsonArray a = new JsonArray();
        for (Request r : requests) {
            Account acc = account(r.account);
            JsonObject o = new JsonObject();
            o.addProperty("_id", r.id);
            o.addProperty("sender", r.sender);
            o.addProperty("receiver", r.receiver);
            o.addProperty("account", r.account);
            o.addProperty("platform", acc.platform);
            o.addProperty("username", acc.username);
            o.addProperty("status", r.status);
            o.addProperty("createdAt", r.createdAt);
            o.addProperty("updatedAt", r.updatedAt);
            a.add(o);
        }
        return a;
    }

    /** Reported comments: reporter (profile id), comment (id), text, createdAt. */
    public synchronized List<JsonObject> commentReports() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : commentReports) list.add(o.deepCopy());
        return list;
    }

    /** Feedback received: user (id), type, feedback, star, createdAt. */
    public synchronized List<JsonObject> feedback() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : feedback) list.add(o.deepCopy());
        return list;
    }
}
