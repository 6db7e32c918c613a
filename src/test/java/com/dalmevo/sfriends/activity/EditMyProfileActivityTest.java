/*
 * Tests the edit-profile screen, reached from ProfileActivity's edit button or started directly,
 * against the profile stored on the server. Saving name, bio, country and language is checked both
 * in the store and on the resumed profile screen. The other tests check that the shown country is
 * kept when Prefs holds none, that dropping a newly cropped photo leaves a photo under review
 * unchanged, and that a save needs a name and forces an EU member under 16 to delete the account.
 * It borrows the crop and picture helpers from CompleteProfileActivityTest.
 */
package com.dalmevo.sfriends.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.StandInTest;
import com.dalmevo.sfriends.helper.ADCountry;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

public class EditMyProfileActivityTest extends StandInTest {

    @Test
    public void editSavesNameBioCountryAndLanguage() {
        String email = uniqueEmail();
        String token = member(email, "Eva", 30, "Female", "France");
        homeSession(email, token);
        // The controller is kept so the profile screen can be paused while editing and resumed
        // afterwards, when it must show the saved values.
        ActivityController<ProfileActivity> profileScreen = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = profileScreen.get();
        profile.findViewById(R.id.btn_edit).performClick();
        EditMyProfileActivity edit = next(profile, EditMyProfileActivity.class);
        profileScreen.pause();
        assertEquals("Eva", text(edit, R.id.et_name));
        assertEquals("France", text(edit, R.id.txt_country));

        ((EditText) edit.findViewById(R.id.et_name)).setText("Eva Lind");
        ((EditText) edit.findViewById(R.id.et_bio)).setText("Chess and hiking");
        edit.findViewById(R.id.linearLayout_country).performClick();
        int sweden = 0;
        while (!ADCountry.getInstance().getCountries().get(sweden).getName().equals("Sweden")) sweden++;
        pick(edit, SelectCountryActivity.class, sweden, "Sweden");
        assertEquals("Sweden", text(edit, R.id.txt_country));
        edit.findViewById(R.id.linearLayout_language).performClick();
        // The language dialog's items sit one position after their index in LANGUAGE_ARRAY_LIST,
        // hence the added 1.
        shadowOf(latestDialog()).clickOnItem(1 + Arrays.asList(ADCountry.LANGUAGE_ARRAY_LIST).indexOf("Swedish"));
        assertEquals("Swedish", text(edit, R.id.txt_language));

        edit.findViewById(R.id.btn_save).performClick();
        // String.valueOf allows for a dialog with no message while waiting for the success dialog.
        waitFor(() -> "Profile updated successfully.".equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
        JsonObject stored = server.store().profileOf(email);
        assertEquals("Eva Lind", stored.get("name").getAsString());
        assertEquals("Chess and hiking", stored.get("bio").getAsString());
        assertEquals("Sweden", stored.get("country").getAsString());
        assertEquals("Swedish", stored.get("language").getAsString());

        profileScreen.resume();
        assertEquals("Eva Lind", text(profile, R.id.txt_name));
        assertEquals("Chess and hiking", text(profile, R.id.txt_bio));
        // The profile screen joins country and language with a comma.
        assertEquals("Sweden, Swedish", text(profile, R.id.txt_country_language));
    }

    @Test
    public void saveKeepsTheShownCountryWhenTheLoginSetNone() {
        String email = uniqueEmail();
        homeSession(email, member(email, "Kofi", 30, "Male", "Ghana")); // sets no Prefs country, as a login by stored password
        // Opened directly, the screen has only the stored profile to take the country from.
        EditMyProfileActivity edit = start(EditMyProfileActivity.class);
        assertEquals("Ghana", text(edit, R.id.txt_country));
        ((EditText) edit.findViewById(R.id.et_bio)).setText("Football");
        edit.findViewById(R.id.btn_save).performClick();
        // Until the save answers, there may be no dialog at all, hence the null check.
        waitFor(() -> latestDialog() != null && "Profile updated successfully.".equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
        assertEquals("Ghana", server.store().profileOf(email).get("country").getAsString());
    }

    @Test
    public void droppingANewPickKeepsThePhotoUnderReview() throws IOException {
        String email = uniqueEmail();
        String token = member(email, "Rui", 30, "Male", "Portugal");
        // Stores photo, selfie and pose sample names as if a photo were already under review.
        call("PUT", "/api/profile", token, Map.of("name", "Rui", "imageUrl_temp", "p.jpg", "imageUrl_verify", "v.jpg",
                "imageGestureNumber", "12", "country", "Portugal", "language", "English"));
        homeSession(email, token);
        EditMyProfileActivity edit = start(EditMyProfileActivity.class);

        edit.findViewById(R.id.img_profile).performClick();
        shadowOf(latestDialog()).clickOnItem(2); // Change Photo
        // A 40 by 40 picture is answered to the square profile crop.
        CompleteProfileActivityTest.crop(edit, CompleteProfileActivityTest.picture(40, 40), 1);
        Dialog pose = ShadowDialog.getLatestDialog();
        pose.findViewById(R.id.btn_cancel).performClick();
        shadowOf(latestDialog()).clickOnItem(0); // Yes, remove my profile image
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Profile updated successfully.".equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
        JsonObject stored = server.store().profileOf(email);
        // All three photo fields keep their earlier values after the save.
        assertEquals("p.jpg", stored.get("imageUrl_temp").getAsString());
        assertEquals("v.jpg", stored.get("imageUrl_verify").getAsString());
        assertEquals(12, stored.get("imageGestureNumber").getAsInt());
    }

    @Test
    public void saveNeedsANameAndEuUnder16IsForcedToDelete() {
        String email = uniqueEmail();
        String token = member(email, "Tim", 15, "Male", "Germany");
        homeSession(email, token);
        Prefs.getInstance().setCountry(context(), "Germany"); // as the login's country code picker leaves it
        EditMyProfileActivity edit = start(EditMyProfileActivity.class);
        EditText name = edit.findViewById(R.id.et_name);

        // A name of spaces only counts as missing.
        name.setText("  ");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("Complete all fields", shadowOf(latestDialog()).getMessage().toString());

        name.setText("Timo");
        edit.findViewById(R.id.btn_save).performClick();
        AlertDialog forced = latestDialog();
        assertEquals("You must be 16 years or older to use this app.", shadowOf(forced).getTitle().toString());
        assertFalse(shadowOf(forced).isCancelable());
        // The one item confirms the forced deletion, which clears the token and removes the user.
        shadowOf(forced).clickOnItem(0);
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), startedClass(edit));
        assertEquals("", Prefs.getInstance().getToken(context()));
        assertNull(server.store().userId(email));
    }
}
