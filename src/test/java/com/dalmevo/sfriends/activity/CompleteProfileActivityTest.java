/*
 * Tests the screen that completes a profile after sign-up. It covers the empty-field warning, the
 * gender toggle, the birthday picked in a date dialog, and saving to the server before
 * MyAccountsActivity opens. Age rules are checked as well: under 13 forces account deletion, and
 * under 16 forces it only for an EU country (Germany here, not Canada), returning to MainActivity
 * with the user and profile gone. The photo test answers the cropper twice with a generated PNG,
 * once for a square profile photo and once for a 4:5 pose selfie, and checks the stored image
 * sizes. crop and picture are package-visible so other screen tests can reuse them.
 */
package com.dalmevo.sfriends.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.StandInTest;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import javax.imageio.ImageIO;

/** The cropper and ImageView decode and write real images: robolectric.properties sets native graphics. */
public class CompleteProfileActivityTest extends StandInTest {

    /**
     * 365 days in milliseconds, ignoring leap days: a birthday 20 years and 10 days back is about
     * 7315 days old, and 7315 / 365 gives 20.
     */
    private static final long YEAR = 365L * 24 * 3600 * 1000;

    @Test
    public void newProfileIsSavedAndOpensMyAccounts() {
        String email = uniqueEmail();
        CompleteProfileActivity screen = open(email, "Canada");
        screen.findViewById(R.id.btn_done).performClick();
        // Done with nothing filled in is refused with this message.
        assertEquals("Complete all fields", shadowOf(latestDialog()).getMessage().toString());

        fill(screen, "Ann", 20);
        // Each tap switches the gender, first to Male and then to Female.
        screen.findViewById(R.id.txt_gender).performClick();
        assertEquals("Male", text(screen, R.id.txt_gender));
        screen.findViewById(R.id.txt_gender).performClick();
        assertEquals("Female", text(screen, R.id.txt_gender));
        // The birthday field shows the computed age, not the picked date.
        assertEquals("20", text(screen, R.id.txt_birthday));
        screen.findViewById(R.id.btn_done).performClick();

        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent accounts = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyAccountsActivity.class.getName(), accounts.getComponent().getClassName());
        assertTrue(accounts.getBooleanExtra("fromCompleteProfileActivity", false));
        JsonObject profile = server.store().profileOf(email);
        assertEquals("Ann", profile.get("name").getAsString());
        assertEquals("Female", profile.get("gender").getAsString());
        assertEquals("Canada", profile.get("country").getAsString());
        // No photo was picked, so the stored image name is empty.
        assertEquals("", profile.get("imageUrl_temp").getAsString());
        // Integer division by YEAR turns the stored birthday back into whole years, as in the
        // example at YEAR.
        assertEquals(20, (System.currentTimeMillis() - profile.get("birthday").getAsLong()) / YEAR);
    }

    @Test
    public void under13DeletesTheAccount() {
        String email = uniqueEmail();
        CompleteProfileActivity screen = submit(email, "Canada", "Kid", 12);
        assertForcedDelete(screen, email, "You must be 13 years or older to use this app.");
        // The forced deletion also clears the token saved in Prefs.
        assertEquals("", Prefs.getInstance().getToken(context()));
    }

    @Test
    public void under16IsRefusedOnlyInTheEu() {
        String eu = uniqueEmail();
        CompleteProfileActivity screen = submit(eu, "Germany", "Max", 14);
        // Germany triggers the 16-year rule, while Canada at the same age of 14 goes on to
        // MyAccountsActivity.
        assertForcedDelete(screen, eu, "You must be 16 years or older to use this app.");

        String other = uniqueEmail();
        CompleteProfileActivity elsewhere = submit(other, "Canada", "Sam", 14);
        waitFor(() -> shadowOf(elsewhere).peekNextStartedActivity() != null);
        assertEquals(MyAccountsActivity.class.getName(), startedClass(elsewhere));
        assertEquals("Sam", server.store().profileOf(other).get("name").getAsString());
    }

    @Test
    public void photoAndPoseSelfieAreUploadedWithTheProfile() throws IOException {
        String email = uniqueEmail();
        CompleteProfileActivity screen = open(email, "Canada");
        File picture = picture(40, 60);
        screen.findViewById(R.id.img_profile).performClick();
        // Picking a photo before a gender is chosen is refused with a dialog.
        assertEquals("Please select your gender", shadowOf(latestDialog()).getMessage().toString());

        // One tap sets Male, which decides the range checked for the pose sample at the end.
        screen.findViewById(R.id.txt_gender).performClick();
        screen.findViewById(R.id.img_profile).performClick();
        // The first cropper request asks for a square crop (aspect Y 1); after it the pose dialog
        // is shown.
        crop(screen, picture, 1);
        Dialog pose = ShadowDialog.getLatestDialog();
        assertTrue(pose.isShowing());
        pose.findViewById(R.id.btn_take_photo).performClick();
        // Taking the pose photo opens a second crop with aspect Y 5, after which the pose dialog
        // closes and a confirmation dialog shows the selfie.
        crop(screen, picture, 5);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertFalse(pose.isShowing());
        assertTrue(confirm.findViewById(R.id.img_verify) != null && confirm.isShowing());
        confirm.findViewById(R.id.btn_submit).performClick();
        assertFalse(confirm.isShowing());

        fill(screen, "Ann", 20);
        screen.findViewById(R.id.btn_done).performClick();
        // While the photos upload, the title shows this progress text.
        assertEquals("Uploading profile image...", text(screen, R.id.txt_title));
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MyAccountsActivity.class.getName(), startedClass(screen));

        JsonObject profile = server.store().profileOf(email);
        // Square profile crop and 4:5 selfie crop, each stored under the name the profile gives.
        assertSize(profile.get("imageUrl_temp").getAsString(), 40, 40);
        // From the 40 by 60 source, the 4:5 crop keeps the full width of 40 and takes 50 of the 60
        // rows.
        assertSize(profile.get("imageUrl_verify").getAsString(), 40, 50);
        int sample = profile.get("imageGestureNumber").getAsInt();
        assertTrue("male pose sample " + sample, sample >= 11 && sample <= 20);
    }

    private static CompleteProfileActivity open(String email, String country) {
        // signUp returns the token that signIn uses for the session.
        signIn(email, signUp(email));
        // The screen saves this Prefs country with the profile, and the country decides whether
        // the EU age rule applies.
        Prefs.getInstance().setCountry(context(), country);
        return start(CompleteProfileActivity.class);
    }

    /** Opens the screen, fills it in as a male member and taps Done. */
    private static CompleteProfileActivity submit(String email, String country, String name, int age) {
        CompleteProfileActivity screen = open(email, country);
        fill(screen, name, age);
        // A single tap sets the gender to Male.
        screen.findViewById(R.id.txt_gender).performClick();
        screen.findViewById(R.id.btn_done).performClick();
        return screen;
    }

    /** Types the name and picks a birthday {@code age} years (and ten days) ago in the date picker. */
    private static void fill(CompleteProfileActivity screen, String name, int age) {
        ((EditText) screen.findViewById(R.id.txt_name)).setText(name);
        screen.findViewById(R.id.txt_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -age);
        // The ten extra days keep the birthday clear of the exact anniversary, so the computed age
        // is {@code age} and not one more or less.
        day.add(Calendar.DAY_OF_YEAR, -10);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs the pending main-looper work so the date callback has updated the birthday field
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertForcedDelete(Activity screen, String email, String title) {
        AlertDialog list = latestDialog();
        assertEquals(title, shadowOf(list).getTitle().toString());
        // The deletion dialog offers one non-cancelable item, and tapping it starts the account
        // deletion.
        assertEquals("I understand", shadowOf(list).getItems()[0].toString());
        assertFalse(shadowOf(list).isCancelable());
        shadowOf(list).clickOnItem(0);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), startedClass(screen));
        // Both the user and its profile must be gone from the server store.
        assertNull(server.store().userId(email));
        assertNull(server.store().profileOf(email));
    }

    /** Answers the cropper the screen opened: its image request gets {@code picture}, its result goes back. */
    static void crop(Activity screen, File picture, int aspectY) {
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The same start is recorded both as a request for a result and as a plain start; taking
        // it from both queues keeps later peeks from seeing it.
        shadowOf(screen).getNextStartedActivity();
        // The aspect-ratio extra shows which of the screen's crops was requested.
        assertEquals(aspectY, request.intent.getIntExtra("crop_aspect_ratio_y", 0));
        CropImageActivity cropper = start(CropImageActivity.class, request.intent);
        IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        shadowOf(cropper).getNextStartedActivity();
        // The cropper asks for an image with ACTION_GET_CONTENT, and it is answered with the
        // file's URI.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Hands the cropper's result back to the screen that asked for it.
        result(screen, cropper);
    }

    static File picture(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The pixel value changes by one per row, so the image is not a single uniform value.
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, 0x3366CC + y);
        File file = File.createTempFile("pick", ".png", context().getCacheDir());
        ImageIO.write(image, "png", file);
        return file;
    }

    private static void assertSize(String name, int width, int height) throws IOException {
        // Decodes the bytes the server store keeps under the given image name.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(server.store().image(name)));
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
    }
}
