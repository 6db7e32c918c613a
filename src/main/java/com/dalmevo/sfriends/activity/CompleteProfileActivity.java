/*
 * Collects a name, an age (from a picked birthday), a gender and an optional profile photo, then
 * saves the profile through WebApi. Choosing a profile photo starts a verification flow: a dialog
 * shows a gesture image picked by gender, the user takes a cropped photo, and a confirm dialog
 * shows both images side by side. On Done, age checks run first, and an under-age user is sent
 * through account deletion. With a profile photo, the steps chain: upload the profile image, then
 * the verification image, then save the profile. Before each request the single callback on
 * webApi.myInterfaces is replaced, so each result reaches the next step. The chooseProfileImage
 * flag tells the crop result handler which image came back.
 */
package com.dalmevo.sfriends.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.helper.ADAlert;
import com.dalmevo.sfriends.helper.ADCountry;
import com.dalmevo.sfriends.helper.ADDate;
import com.dalmevo.sfriends.model.Profile;
import com.dalmevo.sfriends.request.ImageHandler;
import com.dalmevo.sfriends.request.Url;
import com.dalmevo.sfriends.request.WebApi;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

public class CompleteProfileActivity extends AppCompatActivity {
    ProgressBar progressBar;
    Button btnDone, btnBack;
    TextView txtTitle;
    ImageView imgProfile;
    EditText etName, etBirthday, etGender;

    WebApi webApi;
    ADAlert alert;

    /**
     * A non-null imageFileProfile means a profile photo was chosen, and it makes startSaving
     * upload before saving; Remove Photo and the verification dialog's Cancel set it back to null.
     */
    File imageFileProfile = null;
    File imageFileVerification = null;
    Uri imageUriProfile = null;
    Uri imageUriVerification = null;
    /**
     * Set just before each crop launch and read in onImageChosenOrTaken to route the result: true
     * for the profile photo, false for the verification photo.
     */
    boolean chooseProfileImage = true;

    /**
     * Holds the picked birthday and seeds the date picker, so it opens on the current date at
     * first and on the last pick after that.
     */
    final Calendar myCalendar = Calendar.getInstance();

    Dialog dialogTakeVerificationImage;
    Dialog dialogTakeVerificationImageConfirm;

    Profile profile = new Profile();

    /**
     * Filled by the upload callbacks and cleared by Remove Photo; saveProfile passes both URLs as
     * they are, so they stay empty when nothing was uploaded.
     */
    String imageUrl_temp = "";
    String imageUrl_verify = "";

    /**
     * Chosen when the verification dialog opens; it names the gesture image ("<n>.jpg") in both
     * dialogs and is stored on the profile.
     */
    int randomVerificationImageNumber = 0;

    /**
     * The empty body keeps the system back key from leaving this screen, and btnBack calls this
     * same method.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_profile);
        alert = new ADAlert(this);
        webApi = new WebApi();
        initView();
    }

    private void initView() {
        txtTitle = findViewById(R.id.txt_title);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> onBackPressed());

        btnDone = findViewById(R.id.btn_done);
        btnDone.setOnClickListener(view -> startSaving());

        imgProfile = findViewById(R.id.img_profile);
        imgProfile.setOnClickListener(view -> onImageProfileClicked());

        etName = findViewById(R.id.txt_name);
        etBirthday = findViewById(R.id.txt_birthday);
        etBirthday.setOnClickListener(view -> pickDate());
        etGender = findViewById(R.id.txt_gender);
        etGender.setOnClickListener(view -> toggleGender());

        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Date picker dialog
     */
    DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
        // The birthday field shows the value ADDate derives from the picked millis rather than the
        // date itself, and startSaving parses that text as an integer age; the raw millis go onto
        // the profile.
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        etBirthday.setText("" + ADDate.getInstance().milliSecondToAge(myCalendar.getTimeInMillis()));
        profile.setBirthday(myCalendar.getTimeInMillis());
    };

    private void pickDate() {
        // Passes myCalendar's current fields so that reopening the picker starts at the previous
        // choice.
        new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    //start saving process
    private void startSaving() {
        // All three fields must be non-blank; birthday and gender are only filled by the picker
        // and the gender toggle.
        if (etName.getText().toString().trim().isEmpty() || etBirthday.getText().toString().trim().isEmpty() || etGender.getText().toString().trim().isEmpty()) {
            alert.show("Complete all fields");
            return;
        }

        //you must be 13 to use this app
        if (Integer.parseInt(etBirthday.getText().toString()) < 13) {
            // Under 13: the list listener is set before showList, and the delete callback is set
            // before deleteUser. Picking the only item deletes the account. On success it logs out
            // locally and opens MainActivity with CLEAR_TOP; on failure it shows an error unless
            // the activity is finishing.
            alert.setOnListItemSelected(data -> runOnUiThread(() -> {
                webApi.myInterfaces.setOnDeleteUser(ok -> runOnUiThread(() -> {
                    if (ok) { //profile deleted
                        WebApi.getInstance().logoutLocal(getApplicationContext());
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else { //unable to delete the user
                        if (isFinishing()) {
                            return;
                        }
                        alert.show("Unable to delete your account, please try again later.");
                    }
                }));
                webApi.deleteUser(getApplicationContext());
            }));
            alert.setCancelable(false);
            alert.showList("You must be 13 years or older to use this app.", new String[]{"I understand"});
            hideProgressBar();
            return;
        }

        //user must be 16 or above in European countries
        if (Arrays.asList(ADCountry.EU_COUNTRY_ARRAY_LIST).contains(Prefs.getInstance().getCountry(getApplicationContext())) && Integer.parseInt(etBirthday.getText().toString()) < 16) {
            alert.setOnListItemSelected(data -> runOnUiThread(() -> {
                webApi.myInterfaces.setOnDeleteUser(ok -> runOnUiThread(() -> {
                    if (ok) { //profile deleted
                        WebApi.getInstance().logoutLocal(getApplicationContext());
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else { //unable to delete the user
                        if (isFinishing()) {
                            return;
                        }
                        alert.show("Unable to delete your account, please try again later.");
                    }
                }));
                webApi.deleteUser(getApplicationContext());
            }));
            alert.setCancelable(false);
            alert.showList("You must be 16 years or older to use this app.", new String[]{"I understand"});
            hideProgressBar();
            return;
        }

        //upload profile image to temp
        if (imageFileProfile != null) {
            uploadProfileImage();
            return;
        }
        saveProfile();
    }

    /**
     * Shows progress with a caption, then replaces the upload callback. The callback hides
     * progress first, then on the UI thread either keeps the returned URL and moves on to the
     * verification upload, or shows an error.
     */
    private void uploadProfileImage() {
        showProgressBar("Uploading profile image...");
        webApi.myInterfaces.setOnImageUpload((ok, imageUrl) -> {
            hideProgressBar();
            runOnUiThread(() -> {
                if (ok) { //upload success
                    imageUrl_temp = imageUrl;
                    uploadVerificationImage();
                } else { //upload failed
                    if (isFinishing()) {
                        return;
                    }
                    alert.show("Image upload failed, please try again later.");
                }
            });
        });
        // Sent only after the callback is replaced, so this upload's result goes to the handler
        // above and not to an older one.
        webApi.uploadImage(getApplicationContext(), Url.API_IMAGE_UPLOAD, imageFileProfile);
    }

    private void uploadVerificationImage() {
        // Null keeps whatever title is showing; on success the chain goes on into saveProfile.
        showProgressBar(null);
        webApi.myInterfaces.setOnImageUpload((ok, imageUrl) -> {
            hideProgressBar();
            runOnUiThread(() -> {
                if (ok) { //upload success
                    imageUrl_verify = imageUrl;
                    saveProfile();
                } else { //upload failed
                    if (isFinishing()) {
                        return;
                    }
                    alert.show("Image upload failed, please try again later.");
                }
            });
        });
        webApi.uploadImage(getApplicationContext(), Url.API_IMAGE_UPLOAD_VERIFY, imageFileVerification);
    }

    //toggle gender
    private void toggleGender() {
        // Any text other than "Male", including an empty field, becomes "Male", so the first tap
        // sets Male and later taps switch between the two.
        if (etGender.getText().toString().equals("Male")) {
            etGender.setText("Female");
        } else {
            etGender.setText("Male");
        }
    }

    //save profile
    private void saveProfile() {
        showProgressBar(null);
        // Copies the form values onto the shared profile; the birthday millis were already set by
        // the date listener.
        profile.setName(etName.getText().toString());
        profile.setGender(etGender.getText().toString());
        profile.setImageUrl_temp(imageUrl_temp);
        profile.setImageUrl_verify(imageUrl_verify);
        // Set again here from the field, so the last number chosen in the verification dialog is
        // the one saved.
        profile.setImageGestureNumber(randomVerificationImageNumber);
        profile.setCountry(Prefs.getInstance().getCountry(getApplicationContext()));
        profile.setLanguage("");

        // On success this opens MyAccountsActivity with a flag extra and leaves this activity
        // running; on failure it shows an error unless the activity is finishing.
        webApi.myInterfaces.setOnSaveProfile(ok -> {
            hideProgressBar();
            runOnUiThread(() -> {
                if (ok) { //saved
                    Intent intent = new Intent(getApplicationContext(), MyAccountsActivity.class);
                    intent.putExtra("fromCompleteProfileActivity", true);
                    startActivity(intent);
                } else { //failed
                    if (isFinishing()) {
                        return;
                    }
                    alert.show("Something went wrong, please try again later.");
                }
            });
        });
        webApi.saveProfile(profile, getApplicationContext());
    }

    //image profile clicked
    private void onImageProfileClicked() {
        // With a photo already chosen, a menu appears; any item other than Remove Photo or Change
        // Photo (that is, View Photo) opens the preview with the stored URI.
        if (imageFileProfile != null) {
            alert.setOnListItemSelected(data -> {
                if (data.equals("Remove Photo")) {
                    imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.image_place_holder));
                    imageFileProfile = null;
                    // Clearing the file and both URLs makes startSaving skip the uploads and save
                    // without images.
                    imageUrl_temp = "";
                    imageUrl_verify = "";
                } else if (data.equals("Change Photo")) {
                    // Gender is required first because the verification dialog picks its gesture
                    // image from the gender text.
                    if (etGender.getText().toString().trim().isEmpty()) { //ask gender first
                        alert.show("Please select your gender");
                        return;
                    }
                    chooseProfileImage();
                } else {
                    Intent intent = new Intent(getApplicationContext(), ImagePreviewActivity.class);
                    intent.putExtra("image", imageUriProfile);
                    startActivity(intent);
                }
            });
            alert.showList("", new String[]{"View Photo", "Remove Photo", "Change Photo"});
        } else {
            if (etGender.getText().toString().trim().isEmpty()) { //ask gender first
                alert.show("Please select your gender");
                return;
            }
            chooseProfileImage();
        }
    }

    //choose image profile
    private void chooseProfileImage() {
        // The flag is set before the crop screen starts so the result is handled as the profile
        // photo; the profile crop is square (1:1), while the verification crop is 4:5.
        chooseProfileImage = true;
        CropImage.activity(null)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1, 1)
                .start(this);
    }

    //take verification image profile image
    private void takeVerificationImage() {
        chooseProfileImage = false;
        CropImage.activity(null)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(4, 5)
                .start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only crop results are handled; a cancelled crop (neither OK nor error) changes nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                onImageChosenOrTaken(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // An error is only printed, and the earlier image state stays as it was.
                result.getError().printStackTrace();
            }
        }
    }

    //when image is chosen
    private void onImageChosenOrTaken(Uri imageUri) {
        // A profile result stores the URI, a File from its path and the preview, then opens the
        // verification dialog. A verification result stores its file, closes both dialogs and
        // opens a new confirm dialog; a retake from the confirm dialog also arrives here, which is
        // why the old confirm dialog is closed first.
        if (chooseProfileImage) {
            imageUriProfile = imageUri;
            imgProfile.setImageURI(imageUri);
            imageFileProfile = new File(imageUri.getPath());
            //ask user to complete profile to verify the profile image
            showDialogTakeVerificationImage();
        } else {
            imageUriVerification = imageUri;
            imageFileVerification = new File(imageUri.getPath());

            //close dialog
            closeDialogTakeVerificationImage();
            closeDialogTakeVerificationImageConfirm();
            //ask user to confirm verification taken image
            showDialogTakeVerificationImageConfirm();
        }
    }

    //show progressbar
    private void showProgressBar(String text) {
        // Null leaves the current title unchanged.
        if (text != null) {
            txtTitle.setText(text);
        }
        progressBar.setVisibility(View.VISIBLE);
        // Done is hidden while a request runs, so no second save can start until hideProgressBar
        // shows it again.
        btnDone.setVisibility(View.GONE);
    }

    //hide progressbar
    private void hideProgressBar() {
        // Posted to the UI thread because the upload and save callbacks call this directly, before
        // their own runOnUiThread.
        runOnUiThread(() -> {
            txtTitle.setText("Complete Profile");
            progressBar.setVisibility(View.GONE);
            btnDone.setVisibility(View.VISIBLE);
        });
    }

    //close dialog take verification image
    private void closeDialogTakeVerificationImage() {
        // Returns if the dialog was never created, and only closes it when it is showing.
        if (dialogTakeVerificationImage == null) {
            return;
        }
        if (dialogTakeVerificationImage.isShowing()) {
            dialogTakeVerificationImage.cancel();
            dialogTakeVerificationImage.dismiss();
        }
    }

    //show popup to ask user to complete profile to verify the profile image
    private void showDialogTakeVerificationImage() {
        // Converts the 300 by 520 dp dialog size to pixels, with +0.5 for rounding; for example,
        // density 2.0 gives 600 by 1040 px.
        final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        dialogTakeVerificationImage = new Dialog(this);
        dialogTakeVerificationImage.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        dialogTakeVerificationImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the user must either take the photo or use Cancel, which asks before
        // removing the profile photo.
        dialogTakeVerificationImage.setCancelable(false);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_verifiy_image, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (300 * scale + 0.5f), (int) (520 * scale + 0.5f));
        dialogTakeVerificationImage.addContentView(layout, layoutParams);
        layout.setBackgroundResource(R.drawable.dialog_background);

        // The number comes from the gender text and picks "<n>.jpg" for display. It is stored on
        // the profile at once, and saveProfile sets it again.
        randomVerificationImageNumber = WebApi.getInstance().getRandomVerificationImage(etGender.getText().toString());
        ImageView imgView = layout.findViewById(R.id.img_view);
        ImageHandler.getInstance().loadNormal(getApplicationContext(), randomVerificationImageNumber + ".jpg", imgView);
        profile.setImageGestureNumber(randomVerificationImageNumber);

        Button btnTakePhoto = layout.findViewById(R.id.btn_take_photo);
        btnTakePhoto.setOnClickListener(view ->
                takeVerificationImage());

        Button btnCancel = layout.findViewById(R.id.btn_cancel);
        // Yes clears the profile photo file and preview and closes the dialog; No leaves the
        // dialog open.
        btnCancel.setOnClickListener(view -> {
            alert.setOnListItemSelected(data -> runOnUiThread(() -> {
                if (data.equals("Yes")) {
                    imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.image_place_holder));
                    imageFileProfile = null;
                    closeDialogTakeVerificationImage();
                }
            }));
            alert.showList("Remove my profile image?", new String[]{"Yes", "No"});
        });

        // A new Dialog is built on each call; it is shown only if it is not already showing.
        if (!dialogTakeVerificationImage.isShowing()) {
            dialogTakeVerificationImage.show();
        }
    }

    //close dialog take verification image confirm
    private void closeDialogTakeVerificationImageConfirm() {
        // Returns if the confirm dialog was never created, and only closes it when it is showing.
        if (dialogTakeVerificationImageConfirm == null) {
            return;
        }
        if (dialogTakeVerificationImageConfirm.isShowing()) {
            dialogTakeVerificationImageConfirm.cancel();
            dialogTakeVerificationImageConfirm.dismiss();
        }
    }

    //show popup to confirm verification image
    private void showDialogTakeVerificationImageConfirm() {
        final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        dialogTakeVerificationImageConfirm = new Dialog(this);
        dialogTakeVerificationImageConfirm.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        dialogTakeVerificationImageConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTakeVerificationImageConfirm.setCancelable(false);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_verify_image_confirm, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (300 * scale + 0.5f), (int) (520 * scale + 0.5f));
        dialogTakeVerificationImageConfirm.addContentView(layout, layoutParams);
        layout.setBackgroundResource(R.drawable.dialog_background);

        ImageView imgVerify = layout.findViewById(R.id.img_verify);
        ImageView imgMine = layout.findViewById(R.id.img_mine);

        // Shows the same gesture image as the first dialog next to the user's cropped photo for
        // comparison.
        ImageHandler.getInstance().loadNormal(getApplicationContext(), randomVerificationImageNumber + ".jpg", imgVerify);
        imgMine.setImageURI(imageUriVerification);

        Button btnSubmit = layout.findViewById(R.id.btn_submit);
        // Submit only closes the dialog; the verification file stays set and is uploaded when Done
        // is pressed.
        btnSubmit.setOnClickListener(view -> closeDialogTakeVerificationImageConfirm());

        Button btnRetake = layout.findViewById(R.id.btn_retake);
        // Retake starts the 4:5 crop again with the flag false; its result closes this dialog and
        // opens a fresh one.
        btnRetake.setOnClickListener(view -> takeVerificationImage());

        if (!dialogTakeVerificationImageConfirm.isShowing()) {
            dialogTakeVerificationImageConfirm.show();
        }
    }
}
