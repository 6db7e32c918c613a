/*
 * Drives LoginActivity through email and phone sign-in into VerifyActivity and on to HomeActivity,
 * checking the dialogs, stored Prefs values and the requests the server received. The email path
 * also covers choosing a country on the verify screen, a wrong code, and a correct code read back
 * from server.store(). The last test shows that empty or blank input is refused by a dialog before
 * any screen starts.
 */
package com.dalmevo.sfriends.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.StandInTest;

import org.junit.Test;

import java.util.Random;

public class LoginActivityTest extends StandInTest {

    @Test
    public void emailLoginVerifiesCodeAndOpensHome() {
        String email = uniqueEmail();
        LoginActivity login = start(LoginActivity.class);
        assertEquals("Enter your email", text(login, R.id.txt_title));
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        login.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        VerifyActivity verify = next(login, VerifyActivity.class);
        assertEquals("Verification code is sent to your Email.", text(verify, R.id.txt_info));
        // No country stored yet: the verify screen asks for one first.
        pick(verify, SelectCountryActivity.class, 0, "Afghanistan");
        assertEquals("Afghanistan", Prefs.getInstance().getCountry(context()));

        EditText code = verify.findViewById(R.id.txt_verification_code);
        code.setText("12345");
        verify.findViewById(R.id.btn_next).performClick();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("Wrong verification code", shadowOf(latestDialog()).getMessage().toString());
        // A wrong code only shows the dialog; no next screen is started.
        assertNull(shadowOf(verify).getNextStartedActivity());

        // Uses the code the server last issued for this email, so this attempt succeeds.
        code.setText(server.store().lastCode(email));
        verify.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), startedClass(verify));
        String token = Prefs.getInstance().getToken(context());
        // The stored token is a live session on the server: a new user without a profile.
        assertTrue(call("GET", "/api/profile?profileId=me", token, null).get("success").getAsBoolean());
        // For an email login, the value Prefs keeps under getPhone is the email address itself.
        assertEquals(email, Prefs.getInstance().getPhone(context()));
    }

    @Test
    public void phoneLoginSendsCountryCodeAndNumber() {
        // A random number zero-padded to seven digits, so 42 becomes "0000042"; each run uses a
        // fresh phone number.
        String number = String.format("%07d", new Random().nextInt(10_000_000));
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.btn_change).performClick();
        assertEquals("Enter your phone number", text(login, R.id.txt_title));

        login.findViewById(R.id.txt_country_code).performClick();
        pick(login, CountryCodeActivity.class, 0, "Afghanistan");
        assertEquals("+93", text(login, R.id.txt_country_code));
        assertEquals("Afghanistan", Prefs.getInstance().getCountry(context()));

        ((EditText) login.findViewById(R.id.txt_phone)).setText(number);
        login.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The server receives the country code and the number joined without "+", for example "93"
        // followed by the seven digits, and Prefs stores the same string.
        assertNotNull(server.store().lastCode("93" + number));
        assertEquals("93" + number, Prefs.getInstance().getPhone(context()));

        // A country is stored now, so verify asks for none.
        VerifyActivity verify = next(login, VerifyActivity.class);
        assertEquals("Verification code is sent to your Phone.", text(verify, R.id.txt_info));
        // No country screen is started here, unlike the email test.
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void missingInputIsRefusedBeforeAnyRequest() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.btn_next).performClick();
        // With nothing entered, the email mode refuses first. After switching to phone mode with
        // no country code stored, the missing code is reported before the phone number.
        assertEquals("Email is required.", message());

        login.findViewById(R.id.btn_change).performClick();
        login.findViewById(R.id.btn_next).performClick();
        assertEquals("Select country code.", message());

        // Storing a country code before the screen starts makes the new LoginActivity show it as
        // "+44".
        Prefs.getInstance().setCountryCode(context(), "44");
        LoginActivity again = start(LoginActivity.class);
        again.findViewById(R.id.btn_change).performClick();
        assertEquals("+44", text(again, R.id.txt_country_code));
        ((EditText) again.findViewById(R.id.txt_phone)).setText("  ");
        again.findViewById(R.id.btn_next).performClick();
        assertEquals("Phone number is required.", message());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /**
     * Fails if the latest dialog is no longer showing, and returns its message text.
     */
    private static String message() {
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }
}
