/*
 * Shows another user's profile page, fed by a Profile passed in the launching intent under
 * "profile". onCreate finds the views, fills them from that profile, and starts background
 * requests through one WebApi: record a visit, load like and comment state, and load the user's
 * social accounts. Each request has a callback registered on webApi.myInterfaces just before it is
 * sent, and each callback moves its UI work onto the main thread. The page also lets the viewer
 * like, comment, report and block, and request or add accounts. It hands setup to the rate-us
 * helper and, on some opens, shows either a custom image ad or an interstitial from the ad
 * library.
 */
package com.dalmevo.sfriends.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalmevo.sfriends.AccountsHelper;
import com.dalmevo.sfriends.Config;
import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.helper.ADAlert;
import com.dalmevo.sfriends.helper.ADDate;
import com.dalmevo.sfriends.helper.ADRateUs;
import com.dalmevo.sfriends.helper.ADSettings;
import com.dalmevo.sfriends.helper.ADText;
import com.dalmevo.sfriends.helper.ADWeb;
import com.dalmevo.sfriends.helper.Subscription;
import com.dalmevo.sfriends.model.Profile;
import com.dalmevo.sfriends.model.SocialAccount;
import com.dalmevo.sfriends.request.ImageHandler;
import com.dalmevo.sfriends.request.MyInterfaces;
import com.dalmevo.sfriends.request.Url;
import com.dalmevo.sfriends.request.WebApi;
import com.ogury.cm.OguryChoiceManager;
import com.ogury.cm.OguryConsentListener;
import com.ogury.core.OguryError;
import com.ogury.ed.OguryInterstitialAd;
import com.ogury.ed.OguryInterstitialAdListener;
import com.ogury.sdk.Ogury;
import com.ogury.sdk.OguryConfiguration;

import java.util.ArrayList;

public class UserActivity extends AppCompatActivity {

    Button btnBack, btnReport, customAdCloseBtn;
    TextView txtTitle, txtName, txtGenderAge, txtCountryLanguage, txtLike,
            txtComments, txtViews, txtBio, txtNoAccount;
    ImageView imgProfile, imgLike, imgComments, customAdImage;
    ProgressBar progressBarUsernames;
    LinearLayout linearLayoutMain, linearLayoutLike, linearLayoutComments, linearLayoutNoAccountLine;

    /**
     * Stays null when the intent has no extras; visitProfile, initData and the like click handler
     * all return early in that case.
     */
    Profile profile = null;
    /**
     * Local copy of the like count and the viewer's like state; the server's answer in initData
     * sets them first, and each tap then changes them without waiting for a reply.
     */
    int userLikeCount = 0;
    boolean userLiked = false;

    /**
     * A single WebApi is shared by every request on this screen, so each setOn... handler is
     * registered on its myInterfaces before the matching call is made.
     */
    WebApi webApi = new WebApi();
    ADAlert alert;

    /**
     * Kept as a field so that the load listener can call show on the same ad object once loading
     * finishes.
     */
    private OguryInterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        // Init

        alert = new ADAlert(this);


        // Get

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            profile = (Profile) extras.get("profile");
        }


        // Init

        initViews();
        visitProfile();
        showRateUsDialog();
        initCustomAdView();
        showInterstitialAd();


    }

    private void initCustomAdView() {

        customAdImage = (ImageView) findViewById(R.id.custom_ad_image);

        // Loads the image from the stored app info at start-up, whether or not the ad is shown
        // later, so it is ready if showCustomAd makes the view visible.
        ImageHandler.getInstance().loadOther(getApplicationContext(), Prefs.getInstance().getAppInfo(getApplicationContext()).getAdImage(), customAdImage);

        customAdImage.setOnClickListener(view -> {

            // The ad is hidden before the URL opens, so it is gone when the user comes back to
            // this screen.
            hideCustomAd();

            // Open Url

            ADWeb.openURL(getApplicationContext(), Prefs.getInstance().getAppInfo(getApplicationContext()).getAdUrl());

        });

        customAdCloseBtn = (Button) findViewById(R.id.custom_ad_close_button);

        customAdCloseBtn.setOnClickListener(view -> hideCustomAd());

    }

    private void showCustomAd() {

        customAdImage.setVisibility(View.VISIBLE);
        customAdCloseBtn.setVisibility(View.VISIBLE);

    }

    private void hideCustomAd() {

        customAdImage.setVisibility(View.GONE);
        customAdCloseBtn.setVisibility(View.GONE);


    }

    private void showRateUsDialog() {

        // Despite the method's name, it only hands prompt texts, the store and feedback URLs and
        // the stored token to ADRateUs.init, and it does so on every profile open.
        ADRateUs.init(
                this,
                Config.GOOGLE_PLAY_STORE_URL,
                Url.API_FEEDBACK,
                "How do you rate us?",
                "Thanks",
                "Please let us know how we can improve.",
                "Feedback",
                "Send Feedback",
                "Cancel",
                Prefs.getInstance().getToken(getApplicationContext()),
                11,
                "Thanks",
                "We have received your feedback."
        );
    }

    private void showInterstitialAd() {

        // Ads are considered only when the rate-us counter is a multiple of 10; for example, 0, 10
        // and 20 pass, while 7 shows nothing.
        if (ADSettings.getRateUsCounter(getApplicationContext()) % 10 == 0) {

            // Return if subscribed

            if (Subscription.subscribed(getApplicationContext())) {
                // Subscribers see neither the custom ad nor the interstitial.
                return;
            }

            // Show Interstitial Ad

            if (profile != null &&
                    !Prefs.getInstance().getAppInfo(getApplicationContext()).getAdImage().equals("") &&
                    !Prefs.getInstance().getAppInfo(getApplicationContext()).getAdUrl().equals("") &&
                    ADDate.getInstance().milliSecondToAge(profile.getBirthday()) >= 18
            ) {

                showCustomAd();

            } else loadAndShowOguryInterstitialAd();

        }

    }

    private void loadAndShowOguryInterstitialAd() {

        // Starts the SDK, asks for consent, then creates and loads the ad; display is left to
        // onAdLoaded, so nothing appears until loading finishes.
        Ogury.start(new OguryConfiguration.Builder(this,
                "OGY-XXXXXXXXXXXX")
                .build());

        OguryChoiceManager.ask(
                this,
                oguryConsentListener
        );

        interstitial = new OguryInterstitialAd(
                this,
                "YOUR_OGURY_AD_UNIT_ID"
        );

        interstitial.load();

        interstitial.setListener(new OguryInterstitialAdListener() {

            @Override
            public void onAdDisplayed() {

            }

            @Override
            public void onAdLoaded() {

                interstitial.show();

            }

            @Override
            public void onAdError(@Nullable OguryError e) {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdClicked() {

            }

        });

    }

    /**
     * Consent results and errors are received but not acted on; loading the ad does not wait for
     * them.
     */
    private final OguryConsentListener oguryConsentListener = new OguryConsentListener() {
        @Override
        public void onComplete(@Nullable OguryChoiceManager.Answer answer) { }
        @Override
        public void onError(@NonNull OguryError error) { }
    };

    private void visitProfile() {

        if (profile == null)
            return;

        // The visit is recorded, and the empty handler means its result does not change the
        // screen.
        webApi.myInterfaces.setOnVisitProfile(visited -> {});

        webApi.visitProfile(getApplicationContext(), profile.get_id());
    }

    private void initViews() {

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> onBackPressed());

        btnReport = (Button) findViewById(R.id.btn_report);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        imgProfile = (ImageView) findViewById(R.id.img_profile);
        txtName = (TextView) findViewById(R.id.txt_name);
        txtGenderAge = (TextView) findViewById(R.id.txt_gender_age);
        txtCountryLanguage = (TextView) findViewById(R.id.txt_country_language);

        txtLike = (TextView) findViewById(R.id.txt_likes);
        imgLike = (ImageView) findViewById(R.id.img_like);

        linearLayoutLike = (LinearLayout) findViewById(R.id.linearLayoutLike);

        // Optimistic toggle: with 5 likes and no like from the viewer, a tap turns the icon on,
        // shows 6 and sends like(true) at once; a second tap goes back to 5 and sends like(false).
        // The server's reply is ignored, so the count is corrected only when the screen is loaded
        // again.
        linearLayoutLike.setOnClickListener(view -> {

            if (profile == null) {
                return;
            }

            if (userLiked) {
                userLiked = false;
                imgLike.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_off));
                userLikeCount = userLikeCount - 1;

                webApi.myInterfaces.setOnLike(liked -> {});

                webApi.like(getApplicationContext(), profile.get_id(), false);

            } else {
                userLiked = true;
                imgLike.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_on));
                userLikeCount = userLikeCount + 1;

                webApi.myInterfaces.setOnLike(liked -> {});

                webApi.like(getApplicationContext(), profile.get_id(), true);
            }

            txtLike.setText(userLikeCount + "");

        });

        txtComments = (TextView) findViewById(R.id.txt_comments);
        imgComments = (ImageView) findViewById(R.id.img_comments);
        linearLayoutComments = (LinearLayout) findViewById(R.id.linearLayoutComment);

        linearLayoutComments.setOnClickListener(view -> {

            // The profile travels under the key "userProfile", not the "profile" key this activity
            // reads.
            Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
            intent.putExtra("userProfile", profile);
            startActivity(intent);
        });

        txtViews = (TextView) findViewById(R.id.txt_views);
        txtBio = (TextView) findViewById(R.id.txt_bio);

        txtNoAccount = (TextView) findViewById(R.id.txt_no_account);
        linearLayoutNoAccountLine = (LinearLayout) findViewById(R.id.linearLayout_no_account_line);
        progressBarUsernames = (ProgressBar) findViewById(R.id.progressBarUsernames);
        linearLayoutMain = (LinearLayout) findViewById(R.id.linearLayoutMain);

        // Called last because initData writes into every view looked up above.
        initData();

    }

    /**
     * The toast wording depends only on whether the viewed profile accepts requests automatically.
     */
    private void showInfo() {
        if (profile.autoAcceptRequests()) {
            Toast.makeText(getApplicationContext(), "Your request is Accepted.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), "We have sent your request. You can add them once they accept your request.", Toast.LENGTH_LONG).show();
        }
    }

    private void initData() {

        if (profile == null)
            return;

        btnReport.setOnClickListener(view -> {

            // Any choice other than "Cancel" counts as a confirmation. The report button is
            // disabled before the request, so the same profile cannot be reported twice from this
            // screen, and it stays disabled whatever the result.
            alert.setOnItemSelected((item) -> {
                if (item.equals("Cancel"))
                    return;

                btnReport.setEnabled(false);

                webApi.myInterfaces.setOnReportProfile(reported -> {
                    if (!reported) {
                        return;
                    } else {
                        runOnUiThread(() -> {
                            // The reply can arrive after the user has left, so no dialog is shown
                            // on a finishing activity.
                            if (isFinishing())
                                return;
                            alert.show("Reported and blocked", "We have received your report and blocked " + profile.getName() + ".");
                        });
                    }
                });

                webApi.reportUser(getApplicationContext(), profile.get_id());
            });

            alert.showSelector("", "Do you want to report and block " + profile.getName() + "?", "Yes, report and block", "Cancel");
        });

        if (!profile.getImageUrl().equals("")) {

            ImageHandler.getInstance().loadSmall(getApplicationContext(), profile.getImageUrl(), imgProfile);

            imgProfile.setOnClickListener(view -> {
                Intent intent = new Intent(getApplicationContext(), ImagePreviewActivity.class);
                intent.putExtra("imageUrl", profile.getImageUrl());
                intent.putExtra("isUrl", true);
                startActivity(intent);
            });
        }

        txtTitle.setText(profile.getName());
        txtName.setText(profile.getName());
        txtGenderAge.setText(profile.getGender() + ", " + ADDate.getInstance().milliSecondToAge(profile.getBirthday()));

        // Builds the location line: country "Spain" with language "Spanish" gives "Spain,
        // Spanish"; country alone gives "Spain"; language alone gives "Spanish"; with both empty,
        // the fixed label below replaces the text.
        String language = "";
        String country = "";

        if (!profile.getLanguage().equals("")) {
            language = profile.getLanguage();
        } else {
            language = "";
        }


        if (!profile.getCountry().equals("")) {
            if (profile.getLanguage().equals("")) {
                country = profile.getCountry();
            } else {
                country = profile.getCountry() + ", ";
            }

        } else {
            country = "";
        }


        txtCountryLanguage.setText(country + language);

        if (country.equals("") && language.equals("")) {
            txtCountryLanguage.setText("Country Unknwon");
        }


        String bio = "Hey, My name is " + profile.getName() + ". I am " + ADDate.getInstance().milliSecondToAge(profile.getBirthday()) + " years old " + profile.getGender();


        if (!profile.getCountry().equals("")) {
            bio = bio + " currently living in " + profile.getCountry();
        }

        if (!profile.getLanguage().equals("")) {
            bio = bio + " and I speak " + profile.getLanguage();
        }

        if (profile.getBio().equals("")) {
            txtBio.setText(bio);
        } else {
            txtBio.setText(profile.getBio());
        }

        // The server's answer replaces the local like count and state, so later taps count from
        // the stored value.
        webApi.myInterfaces.setOnLiked((isLiked, likeCount) -> runOnUiThread(() -> {


            userLikeCount = likeCount;
            txtLike.setText(userLikeCount + "");

            if (isLiked) {
                userLiked = true;
                imgLike.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_on));
            } else {
                userLiked = false;
                imgLike.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_off));
            }
        }));

        webApi.liked(getApplicationContext(), profile.get_id());

        webApi.myInterfaces.setOnCommented((isCommented, commentCount) -> runOnUiThread(() -> {

            txtComments.setText(commentCount + " Comments");

            if (isCommented) {
                imgComments.setImageDrawable(getResources().getDrawable(R.drawable.icon_comment_on));
            } else {
                imgComments.setImageDrawable(getResources().getDrawable(R.drawable.icon_comment_off));
            }
        }));

        webApi.commented(getApplicationContext(), profile.get_id());


        // The view count comes from the passed profile as it was, not from the visit just
        // recorded.
        txtViews.setText(profile.getViewCount() + "");

        getAccounts();
    }

    /**
     * Inflates one row per account into linearLayoutMain. Rows are only appended, so calling this
     * again would add duplicates. Any account also hides the "no account" text and line.
     */
    private void initAccountsView(ArrayList<SocialAccount> accounts) {

        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (SocialAccount account : accounts) {

            View view = inflater.inflate(R.layout.view_account, linearLayoutMain, false);

            ImageView imgPlatform = (ImageView) view.findViewById(R.id.img_platform);
            TextView txtPlatform = (TextView) view.findViewById(R.id.txt_platform);
            TextView txtUsername = (TextView) view.findViewById(R.id.txt_username);
            Button button = (Button) view.findViewById(R.id.btn_account);


            button.setOnClickListener(view1 -> {

                // The button's current text decides the action; "Requested" is disabled by
                // setButton, so only "Request" and "+ Add" can reach here.
                if (button.getText().equals("Request")) {

                    // When the viewed profile is under 18, the viewer's own stored profile must
                    // have an image before a request can be sent.
                    if (ADDate.getInstance().milliSecondToAge(profile.getBirthday()) < 18 &&
                            Prefs.getInstance().getProfile(getApplicationContext()).getImageUrl().equals("")) {
                        alert.show("Please add a profile image to send requests.");
                        return;
                    }

                    // The button switches to the disabled "Requested" state before the request is
                    // sent, and the empty handler means a failed send does not undo this.
                    setButton("Requested", button);

                    showInfo();

                    webApi.myInterfaces.setOnSendSocialAccountRequest(sent -> runOnUiThread(() -> {}));

                    webApi.sendSocialAccountRequest(getApplicationContext(), account.get_id());


                } else if (button.getText().equals("+ Add")) {

                    AccountsHelper.add(getApplicationContext(), account.getPlatform(), account.getUsername());

                }
            });

            imgPlatform.setImageDrawable(getResources().getDrawable(AccountsHelper.getIcon(account.getPlatform())));
            txtPlatform.setText(account.getPlatform());
            txtUsername.setText(ADText.getInstance().dottedString(3, "@" + account.getUsername()));
            txtNoAccount.setVisibility(View.GONE);
            linearLayoutNoAccountLine.setVisibility(View.GONE);

            // Automatic acceptance shows the full username and "+ Add" first, and an existing
            // request's status below can then override both. For example, a declined request goes
            // back to "Request" while the full username stays visible. A status other than the
            // three listed leaves the row as it is.
            if (profile.autoAcceptRequests()) {
                txtUsername.setText("@" + account.getUsername());
                setButton("+ Add", button);
            }

            if (account.getRequested()) {

                switch (account.getStatus()) {
                    case "Declined":
                        setButton("Request", button);
                        break;

                    case "Accepted":
                        setButton("+ Add", button);
                        txtUsername.setText("@" + account.getUsername());
                        break;

                    case "Pending":
                        setButton("Requested", button);
                        break;

                }
            }


            linearLayoutMain.addView(view);

        }


    }

    /**
     * Only reached from initData after the null check, so profile is set. Both outcomes hide the
     * progress bar, and both an empty list and an error show the "no account" text and line.
     */
    private void getAccounts() {


        webApi.myInterfaces.setOnGetAccounts(new MyInterfaces.OnGetAccounts() {
            @Override
            public void done(ArrayList<SocialAccount> accounts) {

                runOnUiThread(() -> {

                    progressBarUsernames.setVisibility(View.GONE);

                    if (accounts.size() == 0) {
                        txtNoAccount.setVisibility(View.VISIBLE);
                        linearLayoutNoAccountLine.setVisibility(View.VISIBLE);

                    } else {
                        initAccountsView(accounts);

                        txtNoAccount.setVisibility(View.GONE);
                        linearLayoutNoAccountLine.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void error() {

                runOnUiThread(() -> {
                    progressBarUsernames.setVisibility(View.GONE);
                    txtNoAccount.setVisibility(View.VISIBLE);
                    linearLayoutNoAccountLine.setVisibility(View.VISIBLE);
                });
            }
        });

        webApi.getUserAccounts(getApplicationContext(), profile.get_id());
    }

    /**
     * Puts the button into one of three states: "Request" is green and enabled, "+ Add" is
     * transparent-styled and enabled, and "Requested" is gray and disabled. Any other status
     * leaves the button unchanged.
     */
    private void setButton(String status, Button button) {

        switch (status) {

            case "Request":
                button.setText(status);
                button.setTextColor(getResources().getColor(R.color.colorWhite));

                button.setBackgroundColor(getApplication().getResources().getColor(R.color.colorSFriendsGreen));

                button.setEnabled(true);
                break;

            case "+ Add":
                button.setText(status);
                button.setTextColor(getResources().getColor(R.color.colorBlack));

                button.setBackground(getResources().getDrawable(R.drawable.btn_alpha));

                button.setEnabled(true);
                break;

            case "Requested":

                button.setText(status);
                button.setTextColor(getResources().getColor(R.color.colorBlack));
                button.setBackground(getResources().getDrawable(R.drawable.btn_gray));
                button.setEnabled(false);
                break;

        }


    }

}
