/*
 * Checks a member's page (UserActivity) and the blocked profiles list against the server: the
 * recorded visit, likes, the usernames on the page's account rows with their request buttons, and
 * report and block. Setup signs me in with a cached profile. Each test creates other members over
 * the API, opens their page with open, which builds the same intent a list row would, and finds
 * account rows with account once loading ends. Server effects are polled through the store or API
 * calls, and myRequest finds my request for a given username.
 */
package com.dalmevo.sfriends.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.StandInTest;
import com.dalmevo.sfriends.helper.ADSettings;
import com.dalmevo.sfriends.model.Profile;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class UserActivityTest extends StandInTest {

    /**
     * Email and token of the signed-in member, created fresh before each test; myRequest matches
     * requests on this email's profile id.
     */
    private String me, myToken;

    @Before
    public void signedInWithCachedProfile() {
        // Past 0, so neither the rate-us prompt (every 11th open) nor the ad (every 10th) comes up.
        ADSettings.setRateUsCounter(context(), 1);
        me = uniqueEmail();
        myToken = member(me, "Me", 25, "Female", "France");
        // homeSession signs in with this token and caches the profile that the screens read.
        homeSession(me, myToken);
    }

    @Test
    public void visitIsRecordedLikeAndUnlikeChangeTheCountAndCommentsCountShows() {
        String ola = uniqueEmail(), olaToken = member(ola, "Ola", 26, "Female", "Spain");
        String x = member(uniqueEmail(), "Xan", 30, "Male", "Spain");
        // Xan likes and comments on Ola's profile before the page opens, so the page should load 1
        // like and 1 comment.
        call("GET", "/api/profile/like?profileId=" + id(ola) + "&like=true", x, null);
        call("POST", "/api/profile/comment/" + id(ola), x, Map.of("comment", "hi"));

        UserActivity user = open(ola);
        TextView likes = user.findViewById(R.id.txt_likes);
        TextView comments = user.findViewById(R.id.txt_comments);
        waitFor(() -> likes.getText().toString().equals("1") && comments.getText().toString().equals("1 Comments"));
        // Opening the page records one view, and the viewer in Ola's view list is my profile id.
        waitFor(() -> server.store().profile(id(ola)).get("viewCount").getAsInt() == 1);
        assertEquals(id(me), callArray("/api/profile/view/" + id(ola), olaToken).get(0).getAsJsonObject()
                .getAsJsonObject("viewer").get("_id").getAsString());

        user.findViewById(R.id.linearLayoutLike).performClick();
        // The like count changes on screen at once, before the server update is awaited: 1 to 2 on
        // the first click, back to 1 on the second.
        assertEquals("2", likes.getText().toString());
        waitFor(() -> server.store().profile(id(ola)).get("likeCount").getAsInt() == 2);
        user.findViewById(R.id.linearLayoutLike).performClick();
        assertEquals("1", likes.getText().toString());
        waitFor(() -> server.store().profile(id(ola)).get("likeCount").getAsInt() == 1);
    }

    @Test
    public void requestedUsernameCanBeAddedOnceAccepted() {
        String ola = uniqueEmail(), olaToken = member(ola, "Ola", 26, "Female", "Spain");
        call("POST", "/api/account", olaToken, Map.of("platform", "Kik", "username", "olivia_k"));

        View account = account(open(ola), "Kik");
        // Before acceptance the username is masked as its first two characters plus one dot for
        // each remaining character, so "olivia_k" (8 characters) becomes "ol" followed by 6 dots.
        assertEquals("@ol......", text(account, R.id.txt_username));
        Button button = account.findViewById(R.id.btn_account);
        assertEquals("Request", button.getText().toString());
        button.performClick();
        assertEquals("Requested", button.getText().toString());
        // After sending, the button reads Requested and is disabled, so it cannot be clicked
        // again.
        assertFalse(button.isEnabled());
        assertEquals("We have sent your request. You can add them once they accept your request.",
                ShadowToast.getTextOfLatestToast());
        waitFor(() -> myRequest("olivia_k") != null);
        assertEquals("Pending", myRequest("olivia_k").get("status").getAsString());

        // Ola accepts through the API; the page must be opened again to load the new status.
        call("GET", "/api/social_account_request/accept/" + myRequest("olivia_k").get("_id").getAsString(), olaToken, null);
        account = account(open(ola), "Kik");
        assertEquals("@olivia_k", text(account, R.id.txt_username));
        button = account.findViewById(R.id.btn_account);
        assertEquals("+ Add", button.getText().toString());
        button.performClick();
        assertEquals("Username 'olivia_k' copied to your clipboard.", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("olivia_k", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void declinedRequestCanBeSentAgainAndIsPendingOnceMore() {
        String ola = uniqueEmail(), olaToken = member(ola, "Ola", 26, "Female", "Spain");
        call("POST", "/api/account", olaToken, Map.of("platform", "Kik", "username", "olivia_k"));
        sendRequest(myToken, olaToken);
        // Ola declines my request before the page opens, so the button offers Request again.
        answer(me, ola, olaToken, "decline");

        Button button = account(open(ola), "Kik").findViewById(R.id.btn_account);
        assertEquals("Request", button.getText().toString());
        button.performClick();
        // myRequest checks the first stored request for this username, so this wait passes only if
        // that request reads Pending again.
        waitFor(() -> myRequest("olivia_k").get("status").getAsString().equals("Pending"));
        assertEquals("Requested", text(account(open(ola), "Kik"), R.id.btn_account));
    }

    @Test
    public void reportAndBlockThenUnblockInBlockedProfiles() {
        String ola = uniqueEmail();
        member(ola, "Ola", 26, "Female", "Spain");
        UserActivity user = open(ola);
        Button report = user.findViewById(R.id.btn_report);
        report.performClick();
        AlertDialog ask = latestDialog();
        assertEquals("Do you want to report and block Ola?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Yes, report and block"
        // Waits for the report button to be disabled and for the confirmation dialog to replace
        // the question.
        waitFor(() -> !report.isEnabled() && latestDialog() != ask);
        assertEquals("Reported and blocked", shadowOf(latestDialog()).getTitle().toString());
        assertEquals("We have received your report and blocked Ola.", shadowOf(latestDialog()).getMessage().toString());
        // The server's blocked list must hold Ola as its first entry.
        assertEquals(id(ola), callArray("/api/profile/blocked", myToken).get(0).getAsJsonObject()
                .getAsJsonObject("blockedProfile").get("_id").getAsString());

        BlockedProfilesActivity blocked = start(BlockedProfilesActivity.class);
        RecyclerView rv = blocked.findViewById(R.id.recycle_view_blocked_profiles);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        View row = row(rv, 0);
        assertEquals("Ola", text(row, R.id.txt_name));
        row.findViewById(R.id.btn_unblock).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Unblock"
        // The row leaves the list first, and then the server's blocked list is checked to be
        // empty.
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        waitFor(() -> callArray("/api/profile/blocked", myToken).size() == 0);
    }

    @Test
    public void accountButtonsFollowTheMinorPhotoRuleRequestStatusAndAutoAccept() {
        // Kim is 16, and at this point my profile has no image.
        String kim = uniqueEmail(), kimToken = member(kim, "Kim", 16, "Female", "Spain");
        call("POST", "/api/account", kimToken, Map.of("platform", "Kik", "username", "kim_kik"));
        call("POST", "/api/account", kimToken, Map.of("platform", "Skype", "username", "kim_sky"));
        Button kik = account(open(kim), "Kik").findViewById(R.id.btn_account);
        kik.performClick();
        // Without a profile image, requesting this 16-year-old's username shows a dialog, leaves
        // the button at Request and creates no request.
        assertEquals("Please add a profile image to send requests.", shadowOf(latestDialog()).getMessage().toString());
        assertEquals("Request", kik.getText().toString());
        assertNull(myRequest("kim_kik"));

        // Setting imageUrl gives my profile an image; homeSession then caches the updated profile
        // so the page sees it.
        call("PUT", "/api/profile", myToken, Map.of("name", "Me", "imageUrl", "1.jpg", "imageUrl_temp", "",
                "imageUrl_verify", "", "imageGestureNumber", "0", "country", "France", "bio", "", "language", "English"));
        homeSession(me, myToken);
        UserActivity user = open(kim);
        account(user, "Kik").findViewById(R.id.btn_account).performClick();
        account(user, "Skype").findViewById(R.id.btn_account).performClick();
        waitFor(() -> myRequest("kim_kik") != null && myRequest("kim_sky") != null);
        // Kim declines only the first request, so the second stays pending.
        call("GET", "/api/social_account_request/decline/" + myRequest("kim_kik").get("_id").getAsString(), kimToken, null);
        user = open(kim);
        View declined = account(user, "Kik"), pending = account(user, "Skype");
        // Both usernames stay masked ("ki" plus one dot for each of the other 5 characters); the
        // declined row offers Request again, while the pending one is disabled.
        assertEquals("@ki.....", text(declined, R.id.txt_username));
        assertEquals("Request", text(declined, R.id.btn_account));
        assertEquals("@ki.....", text(pending, R.id.txt_username));
        assertEquals("Requested", text(pending, R.id.btn_account));
        assertFalse(pending.findViewById(R.id.btn_account).isEnabled());

        String pia = uniqueEmail(), piaToken = member(pia, "Pia", 26, "Female", "Spain");
        call("POST", "/api/account", piaToken, Map.of("platform", "Kik", "username", "pia_kik"));
        // Pia (26) turns on auto-accept, so her username shows in full and "+ Add" is offered with
        // no request sent.
        call("GET", "/api/profile/auto_accept?autoAccept=true", piaToken, null);
        View open = account(open(pia), "Kik");
        assertEquals("@pia_kik", text(open, R.id.txt_username));
        assertEquals("+ Add", text(open, R.id.btn_account));
    }

    // ----- helpers -----

    /** Opens a member's page as a list row does, with the member's profile as extra. */
    private static UserActivity open(String email) {
        Intent intent = new Intent(context(), UserActivity.class);
        // The Profile is built with Gson from the server's stored profile JSON and passed as the
        // "profile" extra the page reads.
        intent.putExtra("profile", new Gson().fromJson(server.store().profileOf(email), Profile.class));
        return start(UserActivity.class, intent);
    }

    /** The row of the page's account on this platform, once the accounts have loaded. */
    private static View account(UserActivity user, String platform) {
        // The progress bar hides once the usernames have loaded; until then the account rows may
        // not exist.
        waitFor(() -> user.findViewById(R.id.progressBarUsernames).getVisibility() == View.GONE);
        android.view.ViewGroup main = user.findViewById(R.id.linearLayoutMain);
        for (int i = 0; i < main.getChildCount(); i++) {
            View child = main.getChildAt(i);
            // Only children that hold an account button are account rows; the first one whose
            // platform text matches exactly is returned.
            if (child.findViewById(R.id.btn_account) != null && text(child, R.id.txt_platform).equals(platform)) return child;
        }
        throw new AssertionError("no account " + platform);
    }

    /** This user's request for a username, as the stand-in holds it, or null. */
    private JsonObject myRequest(String username) {
        // Scans every stored request for one sent by my profile id for this username; the first
        // match wins.
        for (JsonElement r : server.store().requests()) {
            JsonObject o = r.getAsJsonObject();
            if (o.get("sender").getAsString().equals(id(me)) && o.get("username").getAsString().equals(username)) return o;
        }
        return null;
    }
}
