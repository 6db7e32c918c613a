package com.dalmevo.sfriends.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.StandInTest;
import com.dalmevo.sfriends.helper.ADCountry;
import com.dalmevo.sfriends.model.AppInfo;
import com.dalmevo.sfriends.model.Profile;
import com.dalmevo.sfriends.request.WebApi;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public class EditMyProfileActivityTest extends StandInTest {

    /** Signs the member in and caches profile, app info and id as HomeActivity does after GET /api/profile. */
    private static void homeSession(String email, String token) {
        signIn(email, token);
        WebApi api = new WebApi();
        AtomicReference<Profile> profile = new AtomicReference<>();
        AtomicReference<AppInfo> info = new AtomicReference<>();
        api.myInterfaces.setOnGetProfile((success, exist, p, i) -> {
            info.set(i);
            profile.set(p);
        });
        api.getProfile("me", context());
        waitFor(() -> profile.get() != null);
        Prefs.getInstance().setProfile(context(), profile.get());
        Prefs.getInstance().setAppInfo(context(), info.get());
        Prefs.getInstance().setProfileId(context(), profile.get().get_id());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the country picker from the edit screen, taps the country's row and hands the result back. */
    private static void pickCountry(EditMyProfileActivity edit, String country) {
        edit.findViewById(R.id.linearLayout_country).performClick();
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(SelectCountryActivity.class.getName(), started.intent.getComponent().getClassName());
        SelectCountryActivity picker = start(SelectCountryActivity.class, started.intent);
        int row = 0;
        while (!ADCountry.getInstance().getCountries().get(row).getName().equals(country)) row++;
        RecyclerView rv = picker.findViewById(R.id.recycleView);
        ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(row, 0);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        View cell = rv.findViewHolderForAdapterPosition(row).itemView;
        assertEquals(country, ((TextView) cell.findViewById(R.id.txt_country_cell)).getText().toString());
        cell.performClick();
        shadowOf(edit).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void editSavesNameBioCountryAndLanguage() {
        String email = uniqueEmail();
        String token = member(email, "Eva", 30, "Female", "France");
        homeSession(email, token);
        ActivityController<ProfileActivity> profileScreen = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = profileScreen.get();
        profile.findViewById(R.id.btn_edit).performClick();
        EditMyProfileActivity edit = next(profile, EditMyProfileActivity.class);
        profileScreen.pause();
        assertEquals("Eva", text(edit, R.id.et_name));
        assertEquals("France", text(edit, R.id.txt_country));

        ((EditText) edit.findViewById(R.id.et_name)).setText("Eva Lind");
        ((EditText) edit.findViewById(R.id.et_bio)).setText("Chess and hiking");
        pickCountry(edit, "Sweden");
        assertEquals("Sweden", text(edit, R.id.txt_country));
        edit.findViewById(R.id.linearLayout_language).performClick();
        shadowOf(latestDialog()).clickOnItem(1 + Arrays.asList(ADCountry.LANGUAGE_ARRAY_LIST).indexOf("Swedish"));
        assertEquals("Swedish", text(edit, R.id.txt_language));

        edit.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Profile updated successfully.".equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
        JsonObject stored = server.store().profileOf(email);
        assertEquals("Eva Lind", stored.get("name").getAsString());
        assertEquals("Chess and hiking", stored.get("bio").getAsString());
        assertEquals("Sweden", stored.get("country").getAsString());
        assertEquals("Swedish", stored.get("language").getAsString());

        profileScreen.resume();
        assertEquals("Eva Lind", text(profile, R.id.txt_name));
        assertEquals("Chess and hiking", text(profile, R.id.txt_bio));
        assertEquals("Sweden, Swedish", text(profile, R.id.txt_country_language));
    }

    @Test
    public void saveNeedsANameAndEuUnder16IsForcedToDelete() {
        String email = uniqueEmail();
        String token = member(email, "Tim", 15, "Male", "Germany");
        homeSession(email, token);
        Prefs.getInstance().setCountry(context(), "Germany"); // as the login's country code picker leaves it
        EditMyProfileActivity edit = start(EditMyProfileActivity.class);
        EditText name = edit.findViewById(R.id.et_name);

        name.setText("  ");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("Complete all fields", shadowOf(latestDialog()).getMessage().toString());

        name.setText("Timo");
        edit.findViewById(R.id.btn_save).performClick();
        AlertDialog forced = latestDialog();
        assertEquals("You must be 16 years or older to use this app.", shadowOf(forced).getTitle().toString());
        assertFalse(shadowOf(forced).isCancelable());
        shadowOf(forced).clickOnItem(0);
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent main = shadowOf(edit).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("", Prefs.getInstance().getToken(context()));
        assertNull(server.store().userId(email));
    }
}
