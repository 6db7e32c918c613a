/*
 * Drives ProfileActivity for a member whose session is set up through homeSession. It checks the
 * shown profile data and linked accounts, featuring for 200 coins, access to the likes and
 * visitors lists, and the full-screen photo preview. Server state is seeded and read back with
 * call, callArray, giveCoins, coins and stored. Two private helpers wait for list pages: one reads
 * a single row's name, the other checks that a failed next page is fetched again on the next
 * scroll to the bottom.
 */
package com.dalmevo.sfriends.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.StandInTest;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class ProfileActivityTest extends StandInTest {

    /** Waits for the list to load, lays it out and returns the name shown in its first row. */
    private static String firstRowName(Activity list, int recyclerId) {
        RecyclerView rv = list.findViewById(recyclerId);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        View row = row(rv, 0);
        assertEquals(1, rv.getAdapter().getItemCount());
        return text(row, R.id.txt_name);
    }

    @Test
    public void ownProfileShowsDataAndAccountsAndGetsFeaturedFor200Coins() {
        String email = uniqueEmail();
        String token = member(email, "Pia", 25, "Female", "France");
        call("POST", "/api/account", token, Map.of("platform", "Kik", "username", "pia_k"));
        giveCoins(token, 300);
        // The session is seeded only after the account and the 300 coins exist, so the profile
        // screen starts with both.
        homeSession(email, token);

        ProfileActivity profile = start(ProfileActivity.class);
        assertEquals("Pia", text(profile, R.id.txt_name));
        assertEquals("Female, 25", text(profile, R.id.txt_gender_age));
        assertEquals("France, English", text(profile, R.id.txt_country_language));
        assertEquals("300 Coins", text(profile, R.id.txt_coins));
        waitFor(() -> profile.findViewById(R.id.relativeLayoutAccount1).getVisibility() == View.VISIBLE);
        assertEquals("Kik", text(profile, R.id.txt_platform_1));
        assertEquals("@pia_k", text(profile, R.id.txt_username_1));
        assertEquals("Edit", text(profile, R.id.btn_edit_accounts));

        // Featuring costs 200 coins: 300 drops to 100 both on screen and on the server, the button
        // hides, and the featured text shows an end time.
        profile.findViewById(R.id.btn_get_featured).performClick();
        waitFor(() -> profile.findViewById(R.id.txt_featured).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profile.findViewById(R.id.btn_get_featured).getVisibility());
        assertTrue(text(profile, R.id.txt_feature_info).startsWith("You are featured until "));
        assertEquals("100 Coins", text(profile, R.id.txt_coins));
        assertEquals(100, coins(email));
        assertTrue(stored(email).get("isFeatured").getAsBoolean());
    }

    @Test
    public void featuringNeeds200CoinsAndReportsServerRefusal() {
        String email = uniqueEmail();
        String token = member(email, "Bo", 30, "Male", "Canada");
        // At 150 coins, 50 short of 200, the tap only shows a toast and opens BuyCoinsActivity.
        giveCoins(token, 150);
        homeSession(email, token);
        ProfileActivity profile = start(ProfileActivity.class);
        View getFeatured = profile.findViewById(R.id.btn_get_featured);

        getFeatured.performClick();
        assertEquals("You need 200 Coins to get featured.", ShadowToast.getTextOfLatestToast());
        assertEquals(BuyCoinsActivity.class.getName(), startedClass(profile));

        // The cached profile says 300 coins, but the coins were spent elsewhere: the server refuses.
        giveCoins(token, 150);
        homeSession(email, token);
        call("POST", "/api/profile/charge", token, Map.of("coins", "200"));
        profile = start(ProfileActivity.class);
        View getFeatured2 = profile.findViewById(R.id.btn_get_featured);
        getFeatured2.performClick();
        // The button is disabled while the request runs and enabled again after the failure, with
        // the error dialog shown and the 100 coins untouched.
        assertFalse(getFeatured2.isEnabled());
        waitFor(getFeatured2::isEnabled);
        assertEquals("Something went wrong :(", shadowOf(latestDialog()).getTitle().toString());
        assertFalse(stored(email).get("isFeatured").getAsBoolean());
        assertEquals(100, coins(email));
    }

    @Test
    public void subscriberSeesWhoLikedAndWhoVisited() {
        String email = uniqueEmail();
        String token = member(email, "Mia", 22, "Female", "Spain");
        // A Monthly subscription opens both lists without payment, so the balance stays 0 at the
        // end.
        call("POST", "/api/profile/subscription/update", token, Map.of("type", "Monthly"));
        String myId = id(email);
        // One like from Leo and one view from Vera make both counts "1", and each list holds
        // exactly that one person.
        call("GET", "/api/profile/like?profileId=" + myId + "&like=true", member(uniqueEmail(), "Leo", 24, "Male", "Italy"), null);
        call("GET", "/api/profile/view?profileId=" + myId, member(uniqueEmail(), "Vera", 23, "Female", "Peru"), null);
        homeSession(email, token);

        ProfileActivity profile = start(ProfileActivity.class);
        assertEquals("1", text(profile, R.id.txt_likes));
        assertEquals("1", text(profile, R.id.txt_views));
        profile.findViewById(R.id.linearLayout_profile_likes).performClick();
        assertEquals("Leo", firstRowName(next(profile, LikesActivity.class), R.id.recycle_view_likes));
        profile.findViewById(R.id.linearLayout_profile_visitors).performClick();
        assertEquals("Vera", firstRowName(next(profile, ProfileVisitorsActivity.class), R.id.recycle_view_views));
        assertEquals(0, coins(email));
    }

    @Test
    public void likesAndVisitorsAskForAFailedPageAgainAndAFailedRefreshShowsNoRows() {
        String email = uniqueEmail();
        String token = member(email, "Ada", 22, "Female", "Spain");
        call("POST", "/api/profile/subscription/update", token, Map.of("type", "Monthly"));
        String myId = id(email);
        // Each of the 101 fans both likes and views, so each list has one row more than a 100-row
        // page.
        for (int i = 0; i < 101; i++) {
            String fan = member(uniqueEmail(), "Fan" + i, 24, "Male", "Italy");
            call("GET", "/api/profile/like?profileId=" + myId + "&like=true", fan, null);
            call("GET", "/api/profile/view?profileId=" + myId, fan, null);
        }
        homeSession(email, token);

        LikesActivity likes = start(LikesActivity.class);
        secondPageAfterAFailedOne(likes, likes.findViewById(R.id.recycle_view_likes));
        ProfileVisitorsActivity visitors = start(ProfileVisitorsActivity.class);
        RecyclerView rv = visitors.findViewById(R.id.recycle_view_views);
        secondPageAfterAFailedOne(visitors, rv);

        // A refresh that fails clears the rows and shows the empty view instead of keeping the old
        // page. A refresh while online then reloads a full first page of 100.
        offline(visitors);
        pull(visitors.findViewById(R.id.swipe_refresh_views));
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, visitors.findViewById(R.id.linearLayout_no_data).getVisibility());
        online(visitors);
        pull(visitors.findViewById(R.id.swipe_refresh_views));
        waitFor(() -> rv.getAdapter().getItemCount() == 100);
    }

    /** Loads the first page, fails the next, and gets it on the next scroll to the bottom. */
    private static void secondPageAfterAFailedOne(Activity screen, RecyclerView rv) {
        // Waits for one full page of 100 rows. Scrolling to row 99 while offline must make exactly
        // one refused request.
        waitFor(() -> rv.getAdapter().getItemCount() == 100);
        List<String> refused = offline(screen);
        rv.scrollToPosition(99);
        layout(rv);
        assertEquals(1, refused.size());
        online(screen);
        // Laying out row 0 and then row 99 scrolls to the bottom again, which fetches the failed
        // page and brings the count to 101.
        row(rv, 0);
        row(rv, 99);
        waitFor(() -> rv.getAdapter().getItemCount() == 101);
    }

    @Test
    public void accountsShowWhatTheAccountsScreenLeft() {
        String email = uniqueEmail();
        String token = member(email, "Uma", 26, "Female", "Chile");
        call("POST", "/api/account", token, Map.of("platform", "Kik", "username", "uma_k"));
        call("POST", "/api/account", token, Map.of("platform", "Snapchat", "username", "uma_s"));
        homeSession(email, token);
        // Built through a controller so the screen can be paused and resumed around the
        // server-side delete.
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = screen.get();
        waitFor(() -> profile.findViewById(R.id.relativeLayoutAccount2).getVisibility() == View.VISIBLE);

        profile.findViewById(R.id.btn_edit_accounts).performClick();
        assertEquals(MyAccountsActivity.class.getName(), startedClass(profile));
        screen.pause();
        JsonArray stored = callArray("/api/account", token);
        call("DELETE", "/api/account/" + stored.get(0).getAsJsonObject().get("_id").getAsString(), token, null); // as the accounts screen does

        // On resume the accounts are reloaded. The second slot hides, and the remaining account,
        // the second one stored, moves into the first slot.
        screen.resume();
        waitFor(() -> profile.findViewById(R.id.relativeLayoutAccount2).getVisibility() == View.GONE);
        assertEquals("@" + stored.get(1).getAsJsonObject().get("username").getAsString(), text(profile, R.id.txt_username_1));
    }

    @Test
    public void nonSubscriberPays1000CoinsForListsOrIsSentToBuyCoinsOrSubscription() {
        String email = uniqueEmail();
        String token = member(email, "Nils", 28, "Male", "Norway");
        // 1200 coins is enough for one 1000-coin access, leaving 200, which is short for the
        // second.
        giveCoins(token, 1200);
        homeSession(email, token);
        ProfileActivity profile = start(ProfileActivity.class);

        profile.findViewById(R.id.linearLayoutLike).performClick();
        Dialog access = ShadowDialog.getLatestDialog();
        assertEquals("Get one time access for 1000 Coins",
                ((TextView) access.findViewById(R.id.txt_get_access_info)).getText().toString().replaceAll(" +", " ").trim());
        access.findViewById(R.id.btn_get_access).performClick();
        assertEquals("-1000 Coins", ShadowToast.getTextOfLatestToast());
        assertEquals(LikesActivity.class.getName(), startedClass(profile));
        // The cached balance drops to 200 at once, while the server catches up asynchronously.
        assertEquals(200, Prefs.getInstance().getProfile(context()).getCoins());
        waitFor(() -> coins(email) == 200);

        profile.findViewById(R.id.linearLayoutViews).performClick();
        // At 200 coins the visitors access fails, and BuyCoinsActivity opens with the
        // SubscriptionActivity extra set.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_get_access).performClick();
        assertEquals("Get Unlimited Access", ShadowToast.getTextOfLatestToast());
        Intent buyCoins = shadowOf(profile).getNextStartedActivity();
        assertEquals(BuyCoinsActivity.class.getName(), buyCoins.getComponent().getClassName());
        assertTrue(buyCoins.getBooleanExtra("SubscriptionActivity", false));

        profile.findViewById(R.id.linearLayoutViews).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_unlimited_access).performClick();
        assertEquals(SubscriptionActivity.class.getName(), startedClass(profile));
        // Neither refused path charged anything, so the server still holds 200.
        assertEquals(200, coins(email));
    }

    @Test
    public void photoTapOpensFullScreenPreviewThatClosesOnTap() {
        String email = uniqueEmail();
        String token = member(email, "Ida", 27, "Female", "Chile");
        // Sets imageUrl to "3.jpg" so the preview intent can be checked to carry that value.
        call("PUT", "/api/profile", token, Map.of("name", "Ida", "imageUrl", "3.jpg", "country", "Chile", "language", "English"));
        homeSession(email, token);
        ProfileActivity profile = start(ProfileActivity.class);

        profile.findViewById(R.id.img_profile).performClick();
        Intent intent = shadowOf(profile).peekNextStartedActivity();
        assertEquals("3.jpg", intent.getStringExtra("imageUrl"));
        ImagePreviewActivity preview = next(profile, ImagePreviewActivity.class);
        // The preview window uses the full-screen flag. The test waits for the image to load
        // before tapping it, and the tap finishes the activity.
        assertTrue((preview.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View image = preview.findViewById(R.id.img_preview);
        waitFor(() -> ((android.widget.ImageView) image).getDrawable() != null);
        assertFalse(preview.isFinishing());
        image.performClick();
        assertTrue(preview.isFinishing());
    }
}
