package com.dalmevo.sfriends.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.StandInTest;
import com.google.gson.JsonObject;
import com.inapppurchase.BillingProcessor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.UUID;

public class SubscriptionActivityTest extends StandInTest {

    @After
    public void emptyBillingStore() {
        BillingProcessor.clearOwnedPurchases();
    }

    /** A signed-in member with a profile and one account, whose free trial is unused. */
    private static String homeReadyMember() {
        String email = uniqueEmail();
        String token = member(email, "Eve", 26, "Female", "Canada");
        call("POST", "/api/account", token, Map.of("platform", "Snapchat", "username", "eve" + email.hashCode()));
        signIn(email, token);
        return email;
    }

    private static void own(String productId) {
        BillingProcessor.addOwnedPurchase(true, productId, UUID.randomUUID().toString(), "GPA.1",
                "com.dalmevo.sfriends", System.currentTimeMillis());
    }

    private static JsonObject plans(String email) {
        return server.store().profileOf(email);
    }

    private static String title(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.txt_title)).getText().toString();
    }

    /**
     * Home loads the profile and, the free trial being unused, sends the user to the Subscription
     * screen; a non-null product becomes owned just before that screen opens.
     */
    private static SubscriptionActivity subscriptionFromHome(String ownedOnOpen) {
        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        if (ownedOnOpen != null) own(ownedOnOpen);
        return next(home, SubscriptionActivity.class);
    }

    @Test
    public void startBuysNothingByDefault() {
        String email = homeReadyMember();
        SubscriptionActivity subscription = subscriptionFromHome(null);
        assertEquals("Free Trial", ((TextView) subscription.findViewById(R.id.txt_title)).getText().toString());

        Button start = subscription.findViewById(R.id.btn_start_subscription);
        assertEquals("Start 7-Days Free Trial", start.getText().toString());
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(subscription).getNextStartedActivity());
        assertFalse(plans(email).get("monthlySubscriptionActive").getAsBoolean());
        assertFalse(plans(email).get("annuallySubscriptionActive").getAsBoolean());
        assertFalse(plans(email).get("freeTrialUsed").getAsBoolean());
    }

    @Test
    public void ownedSubscriptionIsSentAndHomeShowsPlus() {
        String email = homeReadyMember();
        SubscriptionActivity subscription = subscriptionFromHome("com.dalmevo.addfrnd_plus");

        waitFor(() -> shadowOf(subscription).peekNextStartedActivity() != null);
        assertEquals("Please wait...", ShadowToast.getTextOfLatestToast());
        assertTrue(plans(email).get("monthlySubscriptionActive").getAsBoolean());
        assertFalse(plans(email).get("annuallySubscriptionActive").getAsBoolean());

        HomeActivity home = next(subscription, HomeActivity.class);
        waitFor(() -> title(home).equals("SFriends Plus"));
    }

    @Test
    public void homeRestoresOwnedSubscriptionAndRemovesItOnceNoLongerOwned() {
        String email = homeReadyMember();
        own("com.dalmevo.subscription.annually");
        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> title(home).equals("SFriends Plus"));
        assertTrue(plans(email).get("annuallySubscriptionActive").getAsBoolean());
        assertFalse(plans(email).get("monthlySubscriptionActive").getAsBoolean());

        BillingProcessor.clearOwnedPurchases();
        HomeActivity later = start(HomeActivity.class);
        waitFor(() -> !plans(email).get("annuallySubscriptionActive").getAsBoolean()
                && !Prefs.getInstance().getProfile(context()).isAnnuallySubscriptionActive());
        assertEquals("SFriends", title(later));
    }
}
