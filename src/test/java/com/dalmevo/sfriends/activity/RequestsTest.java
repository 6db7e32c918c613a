/*
 * Drives the home screen's requests tab against the server through the base class helpers. Each
 * test seeds members and requests over the API, starts an activity, then checks rows and server
 * state, polling with waitFor because the app's network work finishes later. The first test
 * follows received requests through accept, decline and delete and checks that the requests dot
 * follows the pending count. The second flips the auto-accept toggle and then sends fresh
 * requests, and the third seeds one row for each direction and status pair and checks what each
 * row shows. The private helpers read request status from the server store and find rows by their
 * displayed name.
 */
package com.dalmevo.sfriends.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.StandInTest;
import com.dalmevo.sfriends.model.Profile;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class RequestsTest extends StandInTest {

    @Test
    public void acceptDeclineAndDeleteReceivedRequestsWhileTheDotFollowsThePendingCount() {
        // The second argument is the username that accepted received rows later show as
        // "@my_snap".
        String me = uniqueEmail(), myToken = homeUser(me, "my_snap", 0, false);
        String ann = uniqueEmail(), bob = uniqueEmail();
        // sendRequest takes the sender's token first and the receiver's second, so Ann and Bob
        // both send to me and the home screen starts with two pending received requests.
        sendRequest(member(ann, "Ann", 22, "Female", "France"), myToken);
        sendRequest(member(bob, "Bob", 23, "Male", "France"), myToken);

        HomeActivity home = start(HomeActivity.class);
        View dot = home.findViewById(R.id.dot_view_requests);
        // The dot reflects the two pending requests loaded at start; the end of the test checks
        // that it clears once none are pending.
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.btn_requests).performClick();
        RecyclerView rv = requestList(home, 2);

        View annRow = row(rv, "Ann");
        assertEquals(View.VISIBLE, annRow.findViewById(R.id.view_pending).getVisibility());
        // Accepting updates the row at once, before the server confirms, so the row assertions run
        // without waiting and only the server status is polled.
        annRow.findViewById(R.id.btn_accept).performClick();
        assertEquals("@my_snap", text(annRow, R.id.txt_username_status));
        assertGone(annRow, R.id.btn_accept, R.id.btn_decline, R.id.view_pending);
        waitFor(() -> status(ann, me).equals("Accepted"));

        View bobRow = row(rv, "Bob");
        bobRow.findViewById(R.id.btn_decline).performClick();
        assertEquals("Status: Declined", text(bobRow, R.id.txt_username_status));
        assertEquals("Delete", text(bobRow, R.id.btn_add));
        waitFor(() -> status(bob, me).equals("Declined"));
        // On a declined received row the add button works as Delete: pressing it drops the row
        // from the adapter (2 rows to 1) and removes the request on the server, which status()
        // then reports as an empty string.
        bobRow.findViewById(R.id.btn_add).performClick();
        assertEquals(1, rv.getAdapter().getItemCount());
        waitFor(() -> status(bob, me).isEmpty());
        // The Delete rebinds every row: Ann's stays accepted.
        annRow = row(rv, "Ann");
        assertEquals("@my_snap", text(annRow, R.id.txt_username_status));
        assertGone(annRow, R.id.btn_accept, R.id.btn_decline, R.id.view_pending);

        // Swiping to another tab asks for the pending count again.
        View pager = home.findViewById(R.id.view_pager);
        // The swipe is built from synthetic touch events that share one down time t.
        long t = SystemClock.uptimeMillis();
        // The next action is chosen after x has grown, so the loop sends 13 events 50 ms apart at
        // half the pager's height: DOWN at x=100, MOVE at x=150 through 650 (11 events), then UP
        // at x=700.
        for (int x = 100, action = MotionEvent.ACTION_DOWN; x <= 700; x += 50, action = x < 700 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + x, action, x, pager.getHeight() / 2f, 0));
        }
        // With Ann accepted and Bob's request deleted the pending count is 0, so the refreshed
        // count hides the dot.
        waitFor(() -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void autoAcceptToggleOnTheRequestsTabDecidesHowNewRequestsStart() {
        String me = uniqueEmail(), myToken = homeUser(me, "my_kik", 0, false);
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.btn_requests).performClick();
        // The toggle relies on the cached profile, so the test waits for the home screen to store
        // it in Prefs before clicking.
        waitFor(() -> Prefs.getInstance().getProfile(context()) != null);
        View toggle = home.findViewById(R.id.linearLayout_auto_accept);
        TextView state = home.findViewById(R.id.txt_auto_accept_status);

        toggle.performClick();
        assertEquals("ON", state.getText().toString());
        assertEquals("Your username is public", ShadowToast.getTextOfLatestToast());
        // The flag is polled on the server's stored profile because the toggle's update is sent
        // asynchronously.
        waitFor(() -> server.store().profileOf(me).get("autoAcceptRequests").getAsBoolean());
        String ann = uniqueEmail();
        sendRequest(member(ann, "Ann", 22, "Female", "France"), myToken);
        // Not polled: with auto-accept on, the request is already Accepted when sendRequest
        // returns.
        assertEquals("Accepted", status(ann, me));

        toggle.performClick();
        assertEquals("OFF", state.getText().toString());
        assertEquals("Your username is private", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !server.store().profileOf(me).get("autoAcceptRequests").getAsBoolean());
        String bob = uniqueEmail();
        sendRequest(member(bob, "Bob", 23, "Male", "France"), myToken);
        assertEquals("Pending", status(bob, me));
    }

    @Test
    public void rowsShowWhatDirectionAndStatusAllow() {
        String me = uniqueEmail(), myToken = homeUser(me, "my_u", 0, false);
        // Indices 0 and 1 (Cara, Dan) send requests to me; indices 2 to 4 (Eve, Finn, Gus) first
        // register an account with username name_u and then receive a request from me.
        String[] names = {"Cara", "Dan", "Eve", "Finn", "Gus"}, emails = new String[5], tokens = new String[5];
        for (int i = 0; i < 5; i++) {
            tokens[i] = member(emails[i] = uniqueEmail(), names[i], 30, "Male", "France");
            if (i < 2) {
                sendRequest(tokens[i], myToken); // received by me
            } else {
                call("POST", "/api/account", tokens[i], Map.of("platform", "Kik", "username", names[i] + "_u"));
                sendRequest(myToken, tokens[i]); // sent by me
            }
        }
        // answer takes the sender's email, the receiver's email, the receiver's token and the
        // action; Eve's request stays pending, giving one row for each of the five direction and
        // status pairs.
        answer(emails[0], me, myToken, "accept");
        answer(emails[1], me, myToken, "decline");
        answer(me, emails[3], tokens[3], "accept");
        answer(me, emails[4], tokens[4], "decline");

        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.btn_requests).performClick();
        RecyclerView rv = requestList(home, 5);

        View cara = row(rv, "Cara"); // received, Accepted
        assertEquals("@my_u", text(cara, R.id.txt_username_status));
        assertGone(cara, R.id.btn_accept, R.id.btn_decline, R.id.btn_add, R.id.view_pending);
        View dan = row(rv, "Dan"); // received, Declined
        // A received declined row loaded from the server shows my username followed by ":
        // Declined" and offers Delete, while a sent declined row (Gus) shows only its status and
        // no buttons.
        assertEquals("@my_u: Declined", text(dan, R.id.txt_username_status));
        assertEquals("Delete", text(dan, R.id.btn_add));
        assertGone(dan, R.id.btn_accept, R.id.btn_decline, R.id.view_pending);
        View eve = row(rv, "Eve"); // sent, Pending
        assertEquals("Status: Pending", text(eve, R.id.txt_username_status));
        assertGone(eve, R.id.btn_accept, R.id.btn_decline, R.id.btn_add);
        View gus = row(rv, "Gus"); // sent, Declined
        assertEquals("Status: Declined", text(gus, R.id.txt_username_status));
        assertGone(gus, R.id.btn_accept, R.id.btn_decline, R.id.btn_add);
        // Only the sent and accepted row reveals the other member's username and keeps the add
        // button, labelled "+ Add", which copies that username.
        View finn = row(rv, "Finn"); // sent, Accepted
        assertEquals("@Finn_u", text(finn, R.id.txt_username_status));
        assertGone(finn, R.id.btn_accept, R.id.btn_decline);
        finn.findViewById(R.id.btn_add).performClick(); // "+ Add"
        assertEquals("Username 'Finn_u' copied to your clipboard.", ShadowToast.getTextOfLatestToast());

        // Clicking the row itself opens UserActivity with the member's Profile as the serializable
        // "profile" extra.
        finn.performClick();
        Intent user = shadowOf(home).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("Finn", ((Profile) user.getSerializableExtra("profile")).getName());
    }

    // ----- helpers -----

    /** The stand-in's status of the request from one member to another, or "" if there is none. */
    private static String status(String sender, String receiver) {
        JsonObject r = requestBetween(sender, receiver);
        return r == null ? "" : r.get("status").getAsString();
    }

    /**
     * Polls until the list view exists and its adapter holds exactly the expected number of rows,
     * then looks the view up again to return it, because a local inside the lambda cannot be
     * passed out.
     */
    private static RecyclerView requestList(HomeActivity home, int rows) {
        waitFor(() -> {
            RecyclerView rv = home.findViewById(R.id.recycle_view_social_account_request);
            return rv != null && rv.getAdapter().getItemCount() == rows;
        });
        return home.findViewById(R.id.recycle_view_social_account_request);
    }

    /** The bound row showing this name. */
    private static View row(RecyclerView rv, String name) {
        // Scans adapter positions through the base class row(rv, i) and compares txt_name exactly;
        // the first match wins, so a duplicate name would return the earlier row.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            if (text(row, R.id.txt_name).equals(name)) return row;
        }
        // A missing name fails the test with the name in the message instead of returning null.
        throw new AssertionError("no row for " + name);
    }

    /**
     * Each listed id must exist in the row and be GONE; INVISIBLE fails the assertion.
     */
    private static void assertGone(View row, int... ids) {
        for (int id : ids) assertEquals(View.GONE, row.findViewById(id).getVisibility());
    }
}
