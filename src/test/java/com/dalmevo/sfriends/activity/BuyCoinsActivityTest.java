package com.dalmevo.sfriends.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalmevo.sfriends.InAppPurchaseCache;
import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.StandInTest;
import com.google.gson.JsonObject;
import com.inapppurchase.OwnedPurchases;

import org.junit.Test;

import java.util.List;
import java.util.UUID;

public class BuyCoinsActivityTest extends StandInTest {

    @Test
    public void tappingCoinPacksBuysNothing() {
        String email = signedInMember();
        BuyCoinsActivity buy = start(BuyCoinsActivity.class);

        for (int pack : new int[]{R.id.linearLayout_200_coins, R.id.linearLayout_600_coins,
                R.id.linearLayout_1000_coins, R.id.linearLayout_10000_coins}) {
            buy.findViewById(pack).performClick();
        }
        // Runs anything the taps posted to the main looper before the checks read the result.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("You have 0 Coins", text(buy, R.id.txt_coins));
        assertFalse(InAppPurchaseCache.isNotEmpty(context()));
        assertEquals(0, coins(email));
    }

    @Test
    public void ownedCoinPackIsSavedOnceAndShown() {
        String email = signedInMember();
        OwnedPurchases.add(false, "com.dalmevo.600", UUID.randomUUID().toString(), "GPA.600",
                "com.dalmevo.sfriends", System.currentTimeMillis());

        BuyCoinsActivity first = start(BuyCoinsActivity.class);
        // waitFor idles the main looper, where the network callbacks land, until the text changes
        // or ten seconds pass.
        waitFor(() -> text(first, R.id.txt_coins).equals("You have 600 Coins"));
        assertEquals(600, coins(email));
        // The cache is empty again once the server accepted the save.
        assertFalse(InAppPurchaseCache.isNotEmpty(context()));

        // Without a cached profile the second screen shows the coins only after its own save and reload.
        Prefs.getInstance().setProfile(context(), null);
        BuyCoinsActivity second = start(BuyCoinsActivity.class);
        waitFor(() -> text(second, R.id.txt_coins).equals("You have 600 Coins"));
        // Still 600 after a second screen sees the same owned purchase, so it was not added twice.
        assertEquals(600, coins(email));
    }

    @Test
    public void homeResendsAPendingPurchaseAndClearsIt() {
        String email = uniqueEmail();
        // The purchase is placed in the cache after signing in, so Home finds it when it starts.
        homeReadyMember(email, "dee");
        // A purchase whose save never reached the server, left in the cache.
        InAppPurchaseCache.set(context(), "com.dalmevo.sfriends", "com.dalmevo.1000", UUID.randomUUID().toString(), 1000);

        start(HomeActivity.class);
        waitFor(() -> !InAppPurchaseCache.isNotEmpty(context()));
        assertEquals(1000, coins(email));
    }

    @Test
    public void reportPostsCoinFeedbackButEmptyTextSendsNothing() {
        String email = signedInMember();
        BuyCoinsActivity buy = start(BuyCoinsActivity.class);

        buy.findViewById(R.id.btn_report).performClick();
        AlertDialog empty = latestDialog();
        assertEquals("Report a problem", shadowOf(empty).getTitle().toString());
        empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty report opens no thanks dialog, so the prompt is still the latest one.
        assertEquals(empty, latestDialog());

        buy.findViewById(R.id.btn_report).performClick();
        AlertDialog prompt = latestDialog();
        ((EditText) ((ViewGroup) shadowOf(prompt).getView()).getChildAt(0)).setText("No coins after paying");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A new dialog replaces the prompt only after the post has been answered.
        waitFor(() -> latestDialog() != prompt);

        assertEquals("Thanks", shadowOf(latestDialog()).getTitle().toString());
        assertEquals("We have received your report, and will look in to it. We will contact you if we need more information.",
                shadowOf(latestDialog()).getMessage().toString());
        List<JsonObject> mine = feedbackOf(email);
        assertEquals(1, mine.size());
        assertEquals("Coin", mine.get(0).get("type").getAsString());
        assertEquals("No coins after paying", mine.get(0).get("feedback").getAsString());
        // The star value for a coin report is stored as the string "0".
        assertEquals("0", mine.get(0).get("star").getAsString());
    }
}
