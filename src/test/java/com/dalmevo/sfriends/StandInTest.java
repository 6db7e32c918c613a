package com.dalmevo.sfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmevo.sfriends.model.AppInfo;
import com.dalmevo.sfriends.model.Profile;
import com.dalmevo.sfriends.request.WebApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.common.util.concurrent.MoreExecutors;
import com.inapppurchase.OwnedPurchases;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.SFriendsServer;

/**
 * Base of the app's tests: one server stand-in per test JVM (request/Url reads its address once),
 * members made through its HTTP endpoints, and the app's screens driven under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected static final SFriendsServer server;

    static {
        try {
            server = SFriendsServer.start(0);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("sfriends.api.url", server.url());
    }

    private static final OkHttpClient http = new OkHttpClient();

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the paused main looper until the condition holds: OkHttp callbacks post to it. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String uniqueEmail() {
        return UUID.randomUUID().toString().substring(0, 8) + "@mail.test";
    }

    /** Calls the stand-in directly (not through the app), as another member's device would. */
    protected static JsonObject call(String method, String path, String token, Map<String, String> form) {
        return read(method, path, token, form).getAsJsonObject();
    }

    /** As call(...), for the stand-in's GET endpoints that answer with a JSON array. */
    protected static JsonArray callArray(String path, String token) {
        return read("GET", path, token, null).getAsJsonArray();
    }

    private static JsonElement read(String method, String path, String token, Map<String, String> form) {
        FormBody.Builder body = new FormBody.Builder();
        if (form != null) form.forEach(body::add);
        Request.Builder request = new Request.Builder().url(server.url() + path);
        if (token != null) request.addHeader("Authorization", token);
        if (!method.equals("GET")) request.method(method, body.build());
        try (Response response = http.newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a new user up by email through login and verify; returns the token. */
    protected static String signUp(String email) {
        call("POST", "/api/user/login", null, Map.of("phone", email, "isEmail", "true", "password", ""));
        return call("POST", "/api/user/verify", null, Map.of("phone", email, "code", server.store().lastCode(email)))
                .get("token").getAsString();
    }

    /** Signs a new user up and gives them a profile; returns the token. */
    protected static String member(String email, String name, int age, String gender, String country) {
        return member(email, name, age, gender, country, "English");
    }

    /** As member(...), with the given language. */
    protected static String member(String email, String name, int age, String gender, String country, String language) {
        String token = signUp(email);
        double birthday = System.currentTimeMillis() - (age * 365L + 30) * 24 * 3600 * 1000;
        call("POST", "/api/profile", token, Map.of("name", name, "birthday", birthday + "", "gender", gender,
                "imageUrl_temp", "", "imageUrl_verify", "", "imageGestureNumber", "0",
                "country", country, "language", language));
        return token;
    }

    /** Stores the session as the app does after login. */
    protected static void signIn(String email, String token) {
        Prefs.getInstance().setToken(context(), token);
        Prefs.getInstance().setPhone(context(), email);
    }

    /** A new member with a profile, signed in; returns the email. */
    protected static String signedInMember() {
        String email = uniqueEmail();
        signIn(email, member(email, "Cid", 30, "Male", "Canada"));
        return email;
    }

    /** Signs in a new member with a profile and one Snapchat username, free trial unused; returns the token. */
    protected static String homeReadyMember(String email, String username) {
        String token = member(email, "Me", 30, "Female", "Canada");
        call("POST", "/api/account", token, Map.of("platform", "Snapchat", "username", username));
        signIn(email, token);
        return token;
    }

    /** A home-ready member whom Home keeps (free trial used), subscribed through billing or not, with coins; returns the token. */
    protected static String homeUser(String email, String username, int coins, boolean subscribed) {
        String token = homeReadyMember(email, username);
        call("POST", "/api/profile/subscription/update", token, Map.of("type", "Monthly"));
        OwnedPurchases.clear();
        if (subscribed) {
            OwnedPurchases.add(true, "com.dalmevo.addfrnd_plus", "t" + email, "o1", "com.dalmevo.sfriends", 0);
        } else {
            call("POST", "/api/profile/subscription/remove", token, Map.of("type", "Monthly"));
        }
        if (coins > 0) giveCoins(token, coins);
        return token;
    }

    /** Signs the member in and caches profile, app info and id as HomeActivity does after GET /api/profile. */
    protected static void homeSession(String email, String token) {
        signIn(email, token);
        WebApi api = new WebApi();
        AtomicReference<Profile> profile = new AtomicReference<>();
        AtomicReference<AppInfo> info = new AtomicReference<>();
        api.myInterfaces.setOnGetProfile((success, exist, p, i) -> {
            info.set(i);
            profile.set(p);
        });
        api.getProfile("me", context());
        waitFor(() -> profile.get() != null);
        Prefs.getInstance().setProfile(context(), profile.get());
        Prefs.getInstance().setAppInfo(context(), info.get());
        Prefs.getInstance().setProfileId(context(), profile.get().get_id());
    }

    /** Adds coins to the member's balance, as a coin purchase does. */
    protected static void giveCoins(String token, int coins) {
        call("POST", "/api/profile/coins", token, Map.of("coins", coins + "", "token", UUID.randomUUID().toString()));
    }

    /** The member's profile as the stand-in holds it. */
    protected static JsonObject stored(String email) {
        return server.store().profileOf(email);
    }

    /** The member's profile id. */
    protected static String id(String email) {
        return stored(email).get("_id").getAsString();
    }

    /** The member's coins as the stand-in holds them. */
    protected static int coins(String email) {
        return stored(email).get("coins").getAsInt();
    }

    /** The feedback the stand-in holds from this member. */
    protected static List<JsonObject> feedbackOf(String email) {
        String userId = server.store().userId(email);
        return server.store().feedback().stream()
                .filter(f -> f.get("user").getAsString().equals(userId)).collect(Collectors.toList());
    }

    /** Requests the receiver's first username, as the sender's device would. */
    protected static void sendRequest(String senderToken, String receiverToken) {
        String account = callArray("/api/account", receiverToken).get(0).getAsJsonObject().get("_id").getAsString();
        call("POST", "/api/social_account_request", senderToken, Map.of("socialAccountId", account));
    }

    /** The stand-in's request from one member to another (by email), or null. */
    protected static JsonObject requestBetween(String sender, String receiver) {
        String from = id(sender), to = id(receiver);
        for (JsonElement e : server.store().requests()) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("sender").getAsString().equals(from) && r.get("receiver").getAsString().equals(to)) return r;
        }
        return null;
    }

    /** Accepts or declines ({@code how}) that request, as the receiver's device would. */
    protected static void answer(String sender, String receiver, String receiverToken, String how) {
        call("GET", "/api/social_account_request/" + how + "/" + requestBetween(sender, receiver).get("_id").getAsString(), receiverToken, null);
    }

    /** The billing stand-in's owned purchases are static: leave none for other tests. */
    @After
    public void clearOwnedPurchases() {
        OwnedPurchases.clear();
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(context(), activity));
    }

    /** Starts the activity that {@code from} asked for, after checking that it is {@code expected}. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** The class of the activity {@code from} asked for, or null. */
    protected static String startedClass(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Opens the list {@code parent} asked for a result from, taps the row after checking it shows {@code name}, and hands the result back. */
    protected static void pick(Activity parent, Class<? extends Activity> picker, int position, String name) {
        IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(picker.getName(), request.intent.getComponent().getClassName());
        shadowOf(parent).getNextStartedActivity();
        Activity list = start(picker, request.intent);
        View row = row(list.findViewById(R.id.recycleView), position);
        assertEquals(name, text(row, R.id.txt_country_cell));
        row.performClick();
        result(parent, list);
    }

    /** Hands the result of a finished child back to the activity that started it for a result. */
    protected static void result(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The text the view with this id shows. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text the view with this id inside {@code view} (a list row) shows. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Cuts the screen's WebApi off the network: each later request fails at once, on the thread
     * that sends it, as with no connection. Returns the paths of the requests refused.
     */
    protected static List<String> offline(Object screen) {
        List<String> refused = Collections.synchronizedList(new ArrayList<>());
        setClient(screen, new OkHttpClient.Builder()
                .dispatcher(new Dispatcher(MoreExecutors.newDirectExecutorService()))
                .addInterceptor(chain -> {
                    refused.add(chain.request().url().encodedPath());
                    throw new IOException("offline");
                }).build());
        return refused;
    }

    /** Gives the screen's WebApi its network back. */
    protected static void online(Object screen) {
        setClient(screen, new OkHttpClient());
    }

    private static void setClient(Object screen, OkHttpClient client) {
        try {
            Field api = screen.getClass().getDeclaredField("webApi");
            api.setAccessible(true);
            Field field = WebApi.class.getDeclaredField("client");
            field.setAccessible(true);
            field.set(api.get(screen), client);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Pulls the list down as a user does: the layout calls its refresh listener. */
    protected static void pull(SwipeRefreshLayout swipe) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays the view out at phone size: Robolectric draws no frames, so list rows bind only then. */
    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Scrolls the row into view, lays the list out and returns the bound row. */
    protected static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
