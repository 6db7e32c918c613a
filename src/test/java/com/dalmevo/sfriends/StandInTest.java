package com.dalmevo.sfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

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
        FormBody.Builder body = new FormBody.Builder();
        if (form != null) form.forEach(body::add);
        Request.Builder request = new Request.Builder().url(server.url() + path);
        if (token != null) request.addHeader("Authorization", token);
        if (!method.equals("GET")) request.method(method, body.build());
        try (Response response = http.newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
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
        String token = signUp(email);
        double birthday = System.currentTimeMillis() - (age * 365L + 30) * 24 * 3600 * 1000;
        call("POST", "/api/profile", token, Map.of("name", name, "birthday", birthday + "", "gender", gender,
                "imageUrl_temp", "", "imageUrl_verify", "", "imageGestureNumber", "0",
                "country", country, "language", "English"));
        return token;
    }

    /** Stores the session as the app does after login. */
    protected static void signIn(String email, String token) {
        Prefs.getInstance().setToken(context(), token);
        Prefs.getInstance().setPhone(context(), email);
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

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
