/*
 * Checks how the subscription screen reads the owned-purchase list kept by OwnedPurchases, and how
 * the server's subscription flags and the home title follow that list. Each test prepares a member
 * for the home screen, optionally records an owned product, and then reads the server's stored
 * profile. The helper opens the subscription screen through the home screen's own redirect, so a
 * test can own a product in the gap between that redirect and the screen's creation.
 */
package com.dalmevo.sfriends.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.StandInTest;
import com.inapppurchase.OwnedPurchases;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

public class SubscriptionActivityTest extends StandInTest {

    private static void own(String productId) {
        // Records the product as owned with a random unique string and the current time; the
        // remaining arguments are fixed.
        OwnedPurchases.add(true, productId, UUID.randomUUID().toString(), "GPA.1",
                "com.dalmevo.sfriends", System.currentTimeMillis());
    }

    /**
     * Home loads the profile and, the free trial being unused, sends the user to the Subscription
     * screen; a non-null product becomes owned just before that screen opens.
     */
    private static SubscriptionActivity subscriptionFromHome(String ownedOnOpen) {
        HomeActivity home = start(HomeActivity.class);
        // peek keeps Home's intent queued, and the product is owned before next() creates the
        // screen, so the screen's first purchase check already sees it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        if (ownedOnOpen != null) own(ownedOnOpen);
        return next(home, SubscriptionActivity.class);
    }

    @Test
    public void startBuysNothingByDefault() {
        String email = uniqueEmail();
        homeReadyMember(email, "eve");
        SubscriptionActivity subscription = subscriptionFromHome(null);
        assertEquals("Free Trial", text(subscription, R.id.txt_title));

        Button start = subscription.findViewById(R.id.btn_start_subscription);
        assertEquals("Start 7-Days Free Trial", start.getText().toString());
        start.performClick();
        // Idling runs posted work; with nothing owned, the click starts no screen and the server's
        // monthly, annual and free-trial flags all stay false.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(subscription).getNextStartedActivity());
        assertFalse(stored(email).get("monthlySubscriptionActive").getAsBoolean());
        assertFalse(stored(email).get("annuallySubscriptionActive").getAsBoolean());
        assertFalse(stored(email).get("freeTrialUsed").getAsBoolean());
    }

    @Test
    public void ownedSubscriptionIsSentAndHomeShowsPlus() {
        String email = uniqueEmail();
        homeReadyMember(email, "eve");
        // This product id sets the monthly flag, as the assertions below show.
        SubscriptionActivity subscription = subscriptionFromHome("com.dalmevo.addfrnd_plus");

        // The screen sends the purchase, shows "Please wait...", then starts Home, and the test
        // waits for that start before reading the flags.
        waitFor(() -> shadowOf(subscription).peekNextStartedActivity() != null);
        assertEquals("Please wait...", ShadowToast.getTextOfLatestToast());
        assertTrue(stored(email).get("monthlySubscriptionActive").getAsBoolean());
        assertFalse(stored(email).get("annuallySubscriptionActive").getAsBoolean());

        HomeActivity home = next(subscription, HomeActivity.class);
        waitFor(() -> text(home, R.id.txt_title).equals("SFriends Plus"));
    }

    @Test
    public void homeRestoresOwnedSubscriptionAndRemovesItOnceNoLongerOwned() {
        String email = uniqueEmail();
        homeReadyMember(email, "eve");
        // The product is owned before Home starts, so Home restores it without passing through the
        // subscription screen.
        own("com.dalmevo.subscription.annually");
        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> text(home, R.id.txt_title).equals("SFriends Plus"));
        assertTrue(stored(email).get("annuallySubscriptionActive").getAsBoolean());
        assertFalse(stored(email).get("monthlySubscriptionActive").getAsBoolean());

        // After the list is cleared, a new Home removes the annual flag both on the server and in
        // the cached profile, and the title goes back to "SFriends".
        OwnedPurchases.clear();
        HomeActivity later = start(HomeActivity.class);
        waitFor(() -> !stored(email).get("annuallySubscriptionActive").getAsBoolean()
                && !Prefs.getInstance().getProfile(context()).isAnnuallySubscriptionActive());
        assertEquals("SFriends", text(later, R.id.txt_title));
    }
}
