/*
 * Lets the signed-in user edit the profile stored in Prefs and send it to the server. Country and
 * language are chosen on other screens or from a list; the country is kept in Prefs until a save
 * copies it into the profile. A new photo goes through a chain: a 1:1 crop, a dialog showing a
 * random pose, a 4:5 verification crop, then a confirm dialog that marks the profile unsaved.
 * Saving uploads the profile image, then the verification image, then the profile. Each step
 * registers its callback on webApi.myInterfaces before making its request, and the callback starts
 * the next step.
 */
package com.dalmevo.sfriends.activity;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class EditMyProfileActivity extends AppCompatActivity {
    TextView txtTitle;
    Button btnBack, btnSave;
    View dotViewSaveProfile;
    EditText etName, etBirthday, etBio, etGender;
    LinearLayout linearLayoutCountry, linearLayoutLanguage;
    TextView txtCountry, txtLanguage;
    ProgressBar progressBar;
    ImageView imgProfile;
    /**
     * Set only by a new crop in this session; a non-null imageFileProfile is what makes a save
     * upload images first.
     */
    File imageFileProfile = null, imageFileVerification = null;
    Uri imageUriProfile = null, imageUriVerification = null;
    Profile profile;
    ADAlert alert;
    /**
     * Tells onImageChosenOrTaken whether the crop that just returned was the profile photo (true)
     * or the verification photo (false).
     */
    boolean chooseProfileImage = true;
    WebApi webApi = new WebApi();
    /**
     * URLs the next save writes into the profile; they start from the stored profile and are
     * replaced by upload results.
     */
    String imageUrl_temp = "", imageUrl_verify = "";
    /**
     * Pose number for the verification photo, loaded from the profile and replaced each time the
     * pose dialog opens.
     */
    int randomVerificationImageNumber = 0;
    TextView txtImageUnderReview;
    /**
     * Both dialogs stay null until first shown, which is why the close methods check for null.
     */
    Dialog dialogTakeVerificationImage, dialogTakeVerificationImageConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_profile);

        // May be null, in which case initData leaves every field empty and sets no click
        // listeners.
        profile = Prefs.getInstance().getProfile(getApplicationContext());
        alert = new ADAlert(this);
        initView();
    }

    private void initView() {
        txtTitle = findViewById(R.id.txt_title);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> onBackPressed());
        btnSave = findViewById(R.id.btn_save);
        dotViewSaveProfile = findViewById(R.id.dot_view_save_profile);
        imgProfile = findViewById(R.id.img_profile);
        imgProfile.setOnClickListener(v -> onImageProfileClicked());
        txtImageUnderReview = findViewById(R.id.txt_under_review);
        etName = findViewById(R.id.et_name);
        etBirthday = findViewById(R.id.et_birthday);
        etGender = findViewById(R.id.et_gender);
        // Age and gender are shown read-only; tapping them only explains that they cannot change.
        etBirthday.setOnClickListener(v -> Toast.makeText(getApplicationContext(), "Can't change age, please contact us.", Toast.LENGTH_SHORT).show());
        etGender.setOnClickListener(v -> Toast.makeText(getApplicationContext(), "Can't change gender, please contact us.", Toast.LENGTH_SHORT).show());
        etBio = findViewById(R.id.et_bio);
        linearLayoutCountry = findViewById(R.id.linearLayout_country);
        linearLayoutLanguage = findViewById(R.id.linearLayout_language);
        txtCountry = findViewById(R.id.txt_country);
        txtLanguage = findViewById(R.id.txt_language);
        progressBar = findViewById(R.id.progressBar);

        initData();
    }

    /**
     * This discards an unsaved local pick. The profile's stored URLs and pose number are kept for
     * the next save.
     */
    private void removeProfileImage() {
        imageUrl_temp = profile.getImageUrl_temp();
        imageUrl_verify = profile.getImageUrl_verify();
        // Reads the number from the profile in Prefs rather than the in-memory profile, because
        // showDialogTakeVerificationImage has already written a new number into the in-memory one.
        randomVerificationImageNumber = Prefs.getInstance().getProfile(getApplicationContext()).getImageGestureNumber();
        imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.image_place_holder));
        imageFileProfile = null;
        imageUriProfile = null;
        txtImageUnderReview.setVisibility(View.GONE);
    }

    /**
     * Clears the stored photo and review URLs in memory. The server sees the change only when
     * updateProfile sends the profile on the next save.
     */
    private void removeVerifiedImage() {
        imageUrl_temp = "";
        imageUrl_verify = "";
        randomVerificationImageNumber = 0;
        imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.image_place_holder));
        profile.setImageUrl("");
        profile.setImageUrl_temp("");
        txtImageUnderReview.setVisibility(View.GONE);
    }

    private void initData() {
        if (profile == null) return;

        imageUrl_temp = profile.getImageUrl_temp();
        imageUrl_verify = profile.getImageUrl_verify();
        randomVerificationImageNumber = profile.getImageGestureNumber();

        // The approved image loads first; if a review image also exists, the next block loads it
        // over the approved one and shows the under-review label.
        if (!profile.getImageUrl().equals("")) {
            ImageHandler.getInstance().loadSmall(getApplicationContext(), profile.getImageUrl(), imgProfile);
        }

        if (!profile.getImageUrl_temp().equals("")) {
            txtImageUnderReview.setVisibility(View.VISIBLE);
            ImageHandler.getInstance().loadSmall(getApplicationContext(), profile.getImageUrl_temp(), imgProfile);
        } else {
            txtImageUnderReview.setVisibility(View.GONE);
        }

        etName.setText(profile.getName());
        // The birthday is kept in milliseconds and shown as an age, which startSaving later parses
        // back as an integer.
        etBirthday.setText("" + ADDate.getInstance().milliSecondToAge(profile.getBirthday()));
        etGender.setText(profile.getGender());
        etBio.setText(profile.getBio());
        linearLayoutCountry.setOnClickListener(v ->
                startActivityForResult(new Intent(getApplicationContext(), SelectCountryActivity.class), 1));
        linearLayoutLanguage.setOnClickListener(v -> {
            // "None" first, followed by every known language
            String[] languages = Arrays.copyOf(new String[]{"None"}, ADCountry.LANGUAGE_ARRAY_LIST.length + 1);
            System.arraycopy(ADCountry.LANGUAGE_ARRAY_LIST, 0, languages, 1, ADCountry.LANGUAGE_ARRAY_LIST.length);
            alert.setOnListItemSelected(selectedItem -> runOnUiThread(() -> {
                // "None" is stored as an empty language, and the field shows the gray placeholder
                // again.
                if (selectedItem.equals("None")) {
                    profile.setLanguage("");
                    txtLanguage.setText("Language");
                    txtLanguage.setTextColor(getResources().getColor(R.color.colorGray));
                } else {
                    profile.setLanguage(selectedItem);
                    txtLanguage.setText(selectedItem);
                    txtLanguage.setTextColor(getResources().getColor(R.color.colorBlack));
                }
            }));

            alert.showList("Select Language", languages);
        });

        // Copies the saved country into Prefs so that the age check and updateProfile, which both
        // read Prefs, start from it.
        if (!profile.getCountry().equals("")) {
            txtCountry.setText(profile.getCountry());
            Prefs.getInstance().setCountry(getApplicationContext(), profile.getCountry());
            txtCountry.setTextColor(getResources().getColor(R.color.colorBlack));
        }

        if (!profile.getLanguage().equals("")) {
            txtLanguage.setText(profile.getLanguage());
            txtLanguage.setTextColor(getResources().getColor(R.color.colorBlack));
        }

        btnSave.setOnClickListener(v -> startSaving());
    }

    private void startSaving() {
        if (etName.getText().toString().trim().isEmpty()) {
            alert.show("Complete all fields");
            return;
        }
        // The age rule applies to the country currently in Prefs, so it covers an unsaved pick.
        // For example, an EU country with age 15 blocks the save, while age 16 passes.
        if (Arrays.asList(ADCountry.EU_COUNTRY_ARRAY_LIST).contains(Prefs.getInstance().getCountry(getApplicationContext())) &&
                Integer.parseInt(etBirthday.getText().toString()) < 16) {
            // The only option accepts the rule and deletes the account. On success the user is
            // logged out locally and sent to MainActivity with the back stack cleared. The save
            // itself stops here either way.
            alert.setOnListItemSelected(selectedItem -> runOnUiThread(() -> {
                webApi.myInterfaces.setOnDeleteUser(isDeleted -> runOnUiThread(() -> {
                    if (isDeleted) {
                        WebApi.getInstance().logoutLocal(getApplicationContext());
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        if (!isFinishing()) alert.show("Unable to delete your account, please try again later.");
                    }
                }));
                webApi.deleteUser(getApplicationContext());
            }));
            alert.setCancelable(false);
            alert.showList("You must be 16 years or older to use this app.", new String[]{"I understand"});
            hideProgressBar();
            return;
        }

        // A new photo chains through both uploads before updateProfile; otherwise the profile is
        // sent with its current URLs.
        if (imageFileProfile != null) {
            uploadProfileImage();
        } else {
            updateProfile();
        }
    }

    private void uploadProfileImage() {
        showProgressBar("Uploading profile image...");
        // The listener is set before the request. uploadVerificationImage replaces it with its
        // own, so this callback handles only the first upload.
        webApi.myInterfaces.setOnImageUpload((success, imageUrl) -> {
            hideProgressBar();
            runOnUiThread(() -> {
                if (success) {
                    // The new photo's URL becomes the review URL, not the live one, until it is
                    // approved.
                    imageUrl_temp = imageUrl;
                    uploadVerificationImage();
                } else {
                    if (!isFinishing()) alert.show("Image upload failed, please try again later.");
                }
            });
        });
        webApi.uploadImage(getApplicationContext(), Url.API_IMAGE_UPLOAD, imageFileProfile);
    }

    private void uploadVerificationImage() {
        // Passing null keeps the "Uploading profile image..." title while the second upload runs.
        showProgressBar(null);
        webApi.myInterfaces.setOnImageUpload((success, imageUrl) -> {
            hideProgressBar();
            runOnUiThread(() -> {
                if (success) {
                    imageUrl_verify = imageUrl;
                    updateProfile();
                } else {
                    if (!isFinishing()) alert.show("Verification Image upload failed, please try again later.");
                }
            });
        });
        webApi.uploadImage(getApplicationContext(), Url.API_IMAGE_UPLOAD_VERIFY, imageFileVerification);
    }

    private void updateProfile() {
        showProgressBar(null);
        // The profile is written to Prefs before the server call, so the local copy holds these
        // edits even if the update fails.
        profile.setName(etName.getText().toString());
        profile.setImageUrl_temp(imageUrl_temp);
        profile.setImageUrl_verify(imageUrl_verify);
        profile.setImageGestureNumber(randomVerificationImageNumber);
        profile.setBio(etBio.getText().toString());
        profile.setCountry(Prefs.getInstance().getCountry(getApplicationContext()));
        // Hides the unsaved marker, so leaving the screen no longer prompts to save.
        dotViewSaveProfile.setVisibility(View.GONE);

        Prefs.getInstance().setProfile(getApplicationContext(), profile);
        webApi.myInterfaces.setOnUpdateProfile(success -> {
            hideProgressBar();
            runOnUiThread(() -> {
                if (success) {
                    if (imageFileProfile != null) {
                        // Shows the under-review label only when this save sent a new photo.
                        txtImageUnderReview.setVisibility(View.VISIBLE);
                    }
                    if (!isFinishing()) alert.show("Profile updated successfully.");
                } else {
                    if (!isFinishing()) alert.show("Something went wrong, please try again later.");
                }
            });
        });
        webApi.updateProfile(profile, getApplicationContext());
    }

    private void onImageProfileClicked() {
        // With no picked, approved or pending image there is nothing to view or remove, so the
        // picker opens directly.
        if (imageUriProfile == null && profile.getImageUrl().equals("") && profile.getImageUrl_temp().equals("")) {
            chooseProfileImage();
        } else {
            alert.setOnListItemSelected(selectedItem -> {
                if (selectedItem.equals("Remove Photo")) {
                    // With no unsaved pick, "Remove" clears the stored photos; with a pick, it
                    // only discards the pick and goes back to the stored state.
                    if (imageFileProfile == null) {
                        removeVerifiedImage();
                    } else {
                        removeProfileImage();
                    }
                } else if (selectedItem.equals("Change Photo")) {
                    chooseProfileImage();
                } else {
                    // Preview priority is the local pick, then the approved URL, then the review
                    // URL.
                    if (imageUriProfile != null) {
                        Intent intent = new Intent(getApplicationContext(), ImagePreviewActivity.class);
                        intent.putExtra("image", imageUriProfile);
                        startActivity(intent);
                    } else {
                        if (!profile.getImageUrl().equals("")) {
                            Intent intent = new Intent(getApplicationContext(), ImagePreviewActivity.class);
                            intent.putExtra("imageUrl", profile.getImageUrl());
                            intent.putExtra("isUrl", true);
                            startActivity(intent);
                        } else if (!profile.getImageUrl_temp().equals("")) {
                            Intent intent = new Intent(getApplicationContext(), ImagePreviewActivity.class);
                            intent.putExtra("imageUrl", profile.getImageUrl_temp());
                            intent.putExtra("isUrl", true);
                            startActivity(intent);
                        }
                    }
                }
            });
            alert.showList("", new String[]{"View Photo", "Remove Photo", "Change Photo"});
        }
    }

    private void chooseProfileImage() {
        chooseProfileImage = true;
        // Profile photos are cropped square (1:1).
        CropImage.activity(null)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1, 1)
                .start(EditMyProfileActivity.this);
    }

    private void takeVerificationImage() {
        chooseProfileImage = false;
        // The verification photo is cropped at 4:5, matching the shape of the confirm dialog.
        CropImage.activity(null)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(4, 5)
                .start(EditMyProfileActivity.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Crop results are routed by the chooseProfileImage flag in onImageChosenOrTaken. A
            // cancelled crop does nothing and leaves any open dialog in place.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                onImageChosenOrTaken(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                error.printStackTrace();
            }
        }

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // SelectCountryActivity's "Default" clears the country in Prefs and
                        // restores the gray placeholder.
                        if (extras.getString("country").equals("Default")) {
                            Prefs.getInstance().setCountry(getApplicationContext(), "");
                            txtCountry.setText("Country");
                            txtCountry.setTextColor(getResources().getColor(R.color.colorGray));
                        } else {
                            Prefs.getInstance().setCountry(getApplicationContext(), extras.getString("country"));
                            txtCountry.setText(extras.getString("country"));
                            txtCountry.setTextColor(getResources().getColor(R.color.colorBlack));
                        }
                    }
                }
            }
        }
    }

    private void onImageChosenOrTaken(Uri uri) {
        if (chooseProfileImage) {
            imageUriProfile = uri;
            imgProfile.setImageURI(uri);
            // A new profile pick always leads straight to the pose dialog, so a verification photo
            // is taken for it.
            imageFileProfile = new File(uri.getPath());
            showDialogTakeVerificationImage();
        } else {
            imageUriVerification = uri;
            imageFileVerification = new File(uri.getPath());
            // Both dialogs are closed before a fresh confirm dialog opens, so a retake replaces
            // the old confirm dialog instead of stacking a new one.
            closeDialogTakeVerificationImage();
            closeDialogTakeVerificationImageConfirm();
            showDialogTakeVerificationImageConfirm();
        }
    }

    private void showProgressBar(String topText) {
        // A null title leaves the current title unchanged. The save button is hidden so it cannot
        // be tapped again while a request runs.
        if (topText != null) txtTitle.setText(topText);
        progressBar.setVisibility(View.VISIBLE);
        btnSave.setVisibility(View.GONE);
    }

    private void hideProgressBar() {
        // Upload and update callbacks call this before their own runOnUiThread, so it posts the
        // view changes itself.
        runOnUiThread(() -> {
            txtTitle.setText("Edit Profile");
            progressBar.setVisibility(View.GONE);
            btnSave.setVisibility(View.VISIBLE);
        });
    }

    private void showDialogTakeVerificationImage() {
        // The dialog size is set in dp and converted to pixels with rounding. At density 2.0, 300
        // dp becomes (int)(600.5) = 600 px and 520 dp becomes 1040 px.
        final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        dialogTakeVerificationImage = new Dialog(this);
        dialogTakeVerificationImage.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        dialogTakeVerificationImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTakeVerificationImage.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_verifiy_image, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (300 * scale + 0.5f), (int) (520 * scale + 0.5f));
        dialogTakeVerificationImage.addContentView(dialogView, params);
        dialogView.setBackgroundResource(R.drawable.dialog_background);

        // A new pose is picked for the shown gender on every new profile pick. It is loaded as
        // "<number>.jpg" and recorded on the in-memory profile right away.
        randomVerificationImageNumber = WebApi.getInstance().getRandomVerificationImage(etGender.getText().toString());
        ImageView imgView = dialogView.findViewById(R.id.img_view);
        ImageHandler.getInstance().loadNormal(getApplicationContext(), randomVerificationImageNumber + ".jpg", imgView);
        profile.setImageGestureNumber(randomVerificationImageNumber);

        Button btnTake = dialogView.findViewById(R.id.btn_take_photo);
        btnTake.setOnClickListener(v -> takeVerificationImage());

        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        // The dialog cannot be dismissed otherwise; cancelling asks for confirmation and, on
        // "Yes", discards the pick.
        btnCancel.setOnClickListener(v -> {
            alert.setOnListItemSelected(selectedItem -> runOnUiThread(() -> {
                if (selectedItem.equals("Yes")) {
                    removeProfileImage();
                    closeDialogTakeVerificationImage();
                }
            }));
            alert.showList("Remove my profile image?", new String[]{"Yes", "No"});
        });

        if (!dialogTakeVerificationImage.isShowing()) dialogTakeVerificationImage.show();
    }

    private void closeDialogTakeVerificationImage() {
        if (dialogTakeVerificationImage == null) return;
        if (dialogTakeVerificationImage.isShowing()) {
            dialogTakeVerificationImage.cancel();
            dialogTakeVerificationImage.dismiss();
        }
    }

    private void showDialogTakeVerificationImageConfirm() {
        final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        dialogTakeVerificationImageConfirm = new Dialog(this);
        dialogTakeVerificationImageConfirm.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        dialogTakeVerificationImageConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTakeVerificationImageConfirm.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_verify_image_confirm, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (300 * scale + 0.5f), (int) (520 * scale + 0.5f));
        dialogTakeVerificationImageConfirm.addContentView(dialogView, params);
        dialogView.setBackgroundResource(R.drawable.dialog_background);

        ImageView imgVerify = dialogView.findViewById(R.id.img_verify);
        ImageView imgMine = dialogView.findViewById(R.id.img_mine);
        // Shows the requested pose next to the user's photo so the two can be compared before
        // submitting.
        ImageHandler.getInstance().loadNormal(getApplicationContext(), randomVerificationImageNumber + ".jpg", imgVerify);
        imgMine.setImageURI(imageUriVerification);

        Button btnSubmit = dialogView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(v -> {
            closeDialogTakeVerificationImageConfirm();
            // Submitting only marks the profile as unsaved; nothing is uploaded until a save.
            dotViewSaveProfile.setVisibility(View.VISIBLE);
        });

        Button btnRetake = dialogView.findViewById(R.id.btn_retake);
        btnRetake.setOnClickListener(v -> {
            // Leaves this dialog open; onImageChosenOrTaken closes it when the new crop returns.
            takeVerificationImage();
        });

        if (!dialogTakeVerificationImageConfirm.isShowing()) dialogTakeVerificationImageConfirm.show();
    }

    private void closeDialogTakeVerificationImageConfirm() {
        if (dialogTakeVerificationImageConfirm == null) return;
        if (dialogTakeVerificationImageConfirm.isShowing()) {
            dialogTakeVerificationImageConfirm.cancel();
            dialogTakeVerificationImageConfirm.dismiss();
        }
    }

    /**
     * Set once the user declines to save, so the recursive onBackPressed call skips the prompt and
     * leaves.
     */
    private boolean goBack = false;
    @Override
    public void onBackPressed() {
        if (goBack) {
            super.onBackPressed();
            return;
        }

        if (dotViewSaveProfile.getVisibility() == View.VISIBLE) {
            // "Yes" starts a save and stays on screen; any other choice sets goBack and leaves
            // without saving.
            alert.setOnItemSelected(selectedItem -> {
                if (selectedItem.equals("Yes")) {
                    startSaving();
                } else {
                    goBack = true;
                    onBackPressed();
                }
            });
            alert.showSelector("Save", "Profile image is modified, do you want to save?", "Yes", "No, Cancel");
        } else {
            super.onBackPressed();
        }
    }
}
