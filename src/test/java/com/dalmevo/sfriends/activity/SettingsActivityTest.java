/*
 * Checks the settings screen and the account and privacy screen it leads to by clicking rows and
 * reading the intents and dialogs Robolectric records. Tests sign in through the base class, start
 * SettingsActivity, and then check both the screen and the server's store, polling wherever the
 * app's request finishes later. openedPage and signedInOnServer read the outcome of a click and of
 * a session, and accountAndPrivacy opens the second screen the same way a user would.
 */
package com.dalmevo.sfriends.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.StandInTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class SettingsActivityTest extends StandInTest {

    /** The page the click asked the system to open (ADWeb starts it from the application context). */
    private static String openedPage(View row) {
        row.performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the page
        // opened by its own click; if nothing was started, the next line fails on null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static boolean signedInOnServer(String token) {
        // The profile endpoint's success flag shows whether the server still accepts the token.
        return call("GET", "/api/profile?profileId=me", token, null).get("success").getAsBoolean();
    }

    @Test
    public void showsVersionAndAccountSharesAndOpensPages() {
        String email = signedInMember();
        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals("Version 10.9", text(settings, R.id.txt_version));
        assertEquals("Signed in as " + email, text(settings, R.id.txt_signed_in_as));

        settings.findViewById(R.id.linearLayout_share).performClick();
        // Sharing goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent carrying
        // the app's text and link.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Friends on Snapchat, Kik and Instagram\nhttps://sfriends.example", share.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("https://sfriends.example/faq", openedPage(settings.findViewById(R.id.linearLayout_faq)));
        assertEquals("https://sfriends.example/mydata", openedPage(settings.findViewById(R.id.linearLayout_my_data)));
        assertEquals("https://sfriends.example/tos", openedPage(settings.findViewById(R.id.linearLayout_tos)));
        assertEquals("https://sfriends.example/privacy", openedPage(settings.findViewById(R.id.linearLayout_privacy)));
    }

    @Test
    public void logOutForgetsTheSessionAndReturnsToStart() {
        String email = uniqueEmail();
        String token = member(email, "Gil", 33, "Male", "Canada");
        signIn(email, token);
        SettingsActivity settings = start(SettingsActivity.class);

        settings.findViewById(R.id.linearLayout_logout).performClick();
        // peek leaves the intent queued so next() can still open MainActivity from it; the flag
        // check confirms that the back stack above the start screen is cleared.
        Intent intent = shadowOf(settings).peekNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity main = next(settings, MainActivity.class);
        // With the token cleared, the start screen does not forward to any other screen.
        assertNull("start screen stays", shadowOf(main).getNextStartedActivity());
        assertEquals("", Prefs.getInstance().getToken(context()));
        // The server-side sign-out completes after the local one, so it is polled.
        waitFor(() -> !signedInOnServer(token));
    }

    @Test
    public void lowRatingPostsFeedbackAndHighRatingOpensTheStore() {
        String email = signedInMember();
        SettingsActivity settings = start(SettingsActivity.class);

        settings.findViewById(R.id.linearLayout_rate_us).performClick();
        // Two stars opens a text prompt instead of the store; its EditText is the first child of
        // the dialog's custom view.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate_star_2).performClick();
        AlertDialog prompt = latestDialog();
        assertEquals("Please let us know how we can improve.", shadowOf(prompt).getMessage().toString());
        ((EditText) ((ViewGroup) shadowOf(prompt).getView()).getChildAt(0)).setText("More members please");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The prompt is replaced by a new dialog once the feedback request returns.
        waitFor(() -> latestDialog() != prompt);
        assertEquals("Thanks", shadowOf(latestDialog()).getTitle().toString());
        assertEquals("We have received your feedback.", shadowOf(latestDialog()).getMessage().toString());

        // Five stars opens the store page directly and posts no feedback, which the single stored
        // entry checked below confirms.
        settings.findViewById(R.id.linearLayout_rate_us).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate_star_5).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dalmevo.sfriends", store.getDataString());

        List<JsonObject> mine = feedbackOf(email);
        assertEquals(1, mine.size());
        // The server stores an empty type for rating feedback and keeps the star count as a
        // string.
        assertEquals("", mine.get(0).get("type").getAsString());
        assertEquals("More members please", mine.get(0).get("feedback").getAsString());
        assertEquals("2", mine.get(0).get("star").getAsString());
    }

    private static AccountAndPrivacyActivity accountAndPrivacy() {
        SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.linearLayout_account_privacy).performClick();
        return next(settings, AccountAndPrivacyActivity.class);
    }

    @Test
    public void deleteAccountAfterConfirmingRemovesTheUser() {
        String email = signedInMember();
        AccountAndPrivacyActivity privacy = accountAndPrivacy();

        privacy.findViewById(R.id.linearLayout_delete_account).performClick();
        assertEquals("Delete Account", shadowOf(latestDialog()).getTitle().toString());
        // In this dialog the positive button is Cancel; idling the main looper runs the work it
        // posts, and the user must still exist afterwards.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Cancel
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(server.store().userId(email));

        privacy.findViewById(R.id.linearLayout_delete_account).performClick();
        AlertDialog confirm = latestDialog();
        // The negative button carries the Delete action.
        assertEquals("Delete", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(privacy).peekNextStartedActivity() != null);
        next(privacy, MainActivity.class);
        assertNull(server.store().userId(email));
        assertEquals("", Prefs.getInstance().getToken(context()));
    }

    @Test
    public void deleteRefusedByTheServerShowsAnErrorAndKeepsTheSession() {
        // The server never issued this token, so it refuses the delete call.
        signIn(uniqueEmail(), "revoked-token");
        AccountAndPrivacyActivity privacy = accountAndPrivacy();

        privacy.findViewById(R.id.linearLayout_delete_account).performClick();
        AlertDialog confirm = latestDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> latestDialog() != confirm);
        // The refusal shows an error in a new dialog, starts no screen and keeps the stored token.
        assertEquals("Something went wrong, please try again later.", shadowOf(latestDialog()).getMessage().toString());
        assertNull(shadowOf(privacy).getNextStartedActivity());
        assertEquals("revoked-token", Prefs.getInstance().getToken(context()));
    }

    @Test
    public void adConsentEditsAndManageOpensPlaySubscriptions() {
        signedInMember();
        AccountAndPrivacyActivity privacy = accountAndPrivacy();

        View consent = privacy.findViewById(R.id.linearLayout_edit_consent);
        assertEquals(View.VISIBLE, consent.getVisibility());
        consent.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, no dialog has been shown at all, so editing consent raised no error alert.
        assertNull("no error alert", ShadowDialog.getLatestDialog());

        privacy.findViewById(R.id.linearLayout_my_subscriptions).performClick();
        MySubscriptionsActivity subscriptions = next(privacy, MySubscriptionsActivity.class);
        subscriptions.findViewById(R.id.btn_manage_subscriptions).performClick();
        Intent manage = shadowOf(subscriptions).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manage.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", manage.getDataString());
    }
}
