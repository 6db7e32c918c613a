/*
 * Builds the settings screen by wiring each row in onCreate to one action: opening another
 * activity, opening a web page through ADWeb, showing the rate dialog, starting a share chooser or
 * logging out. The version and signed-in texts are read once at creation, so they do not update
 * while the screen stays open. Logout runs the WebApi remote and local calls and then returns to
 * MainActivity.
 */
package com.dalmevo.sfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmevo.sfriends.BuildConfig;
import com.dalmevo.sfriends.Config;
import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.helper.ADAlert;
import com.dalmevo.sfriends.helper.ADRateUs;
import com.dalmevo.sfriends.helper.ADWeb;
import com.dalmevo.sfriends.request.Url;
import com.dalmevo.sfriends.request.WebApi;

public class SettingsActivity extends AppCompatActivity {

    // Web Methods
    WebApi webApi = new WebApi();

    // View
    Button btnBack;
    /**
     * Each row is looked up once in onCreate and given its click listener there; none is used
     * after that.
     */
    LinearLayout linearLayoutGetCoins, linearLayoutBlockedProfiles, linearLayoutAccountAndPrivacy, linearLayoutMyData, linearLayoutTos, linearLayoutPrivacy, linearLayoutRateUs,
            linearLayoutFAQ, linearLayoutShare, linearLayoutLogout;
    TextView txtVersion, txtSignedInAs;

    ADAlert alert;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        alert = new ADAlert(this);

        //Back Button
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener((v) -> {
            onBackPressed();
        });

        //LinearLayout Get Coins
        linearLayoutGetCoins = (LinearLayout) findViewById(R.id.linearLayout_get_coins);
        linearLayoutGetCoins.setOnClickListener((v) -> {
            // The intent is built with the application context, but startActivity is called on
            // this activity, so the new screen opens in the current task.
            Intent intent = new Intent(getApplicationContext(), BuyCoinsActivity.class);
            startActivity(intent);
        });


        //LinearLayout Blocked Profiles
        linearLayoutBlockedProfiles = (LinearLayout) findViewById(R.id.linearLayout_blocked_profiles);
        linearLayoutBlockedProfiles.setOnClickListener((v) -> {
            Intent intent = new Intent(getApplicationContext(), BlockedProfilesActivity.class);
            startActivity(intent);
        });

        //LinearLayout Account And Privacy
        linearLayoutAccountAndPrivacy = (LinearLayout) findViewById(R.id.linearLayout_account_privacy);
        linearLayoutAccountAndPrivacy.setOnClickListener((v) -> {
            Intent intent = new Intent(getApplicationContext(), AccountAndPrivacyActivity.class);
            startActivity(intent);
        });


        // FAQ
        linearLayoutFAQ = (LinearLayout) findViewById(R.id.linearLayout_faq);
        linearLayoutFAQ.setOnClickListener((v) -> {
            // Each web row passes ADWeb the application context, not the activity, together with a
            // fixed page address.
            ADWeb.openURL(getApplicationContext(), "https://sfriends.example/faq");
        });

        // MyData
        linearLayoutMyData = (LinearLayout) findViewById(R.id.linearLayout_my_data);
        linearLayoutMyData.setOnClickListener((v) -> {
            ADWeb.openURL(getApplicationContext(), "https://sfriends.example/mydata");
        });

        //TOS
        linearLayoutTos = (LinearLayout) findViewById(R.id.linearLayout_tos);
        linearLayoutTos.setOnClickListener((v) -> {
            ADWeb.openURL(getApplicationContext(), "https://sfriends.example/tos");
        });

        //Privacy
        linearLayoutPrivacy = (LinearLayout) findViewById(R.id.linearLayout_privacy);
        linearLayoutPrivacy.setOnClickListener((v) -> {
            ADWeb.openURL(getApplicationContext(), "https://sfriends.example/privacy");
        });

        //Rate Us
        linearLayoutRateUs = (LinearLayout) findViewById(R.id.linearLayout_rate_us);
        linearLayoutRateUs.setOnClickListener((v) -> {
            showRateUsDialog();
        });

        //Share
        linearLayoutShare = (LinearLayout) findViewById(R.id.linearLayout_share);
        linearLayoutShare.setOnClickListener((v) -> {
            share();
        });



        //LinearLayout Logout
        linearLayoutLogout = (LinearLayout) findViewById(R.id.linearLayout_logout);
        // The remote logout runs first, then logoutLocal, then navigation; no callback is set, so
        // the screen does not wait for a result from either call.
        linearLayoutLogout.setOnClickListener((v) -> {
            // Logout Call Backend
            webApi.logout(getApplicationContext());

            // Logout Local
            webApi.logoutLocal(getApplicationContext());

            // Intent
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // With CLEAR_TOP, if MainActivity is already in this task, every activity above it,
            // this one included, is finished; otherwise a new MainActivity opens on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Start Activity
            startActivity(intent);
        });




        //TextView Version
        txtVersion = (TextView) findViewById(R.id.txt_version);
        // Prefixes the version name from the generated BuildConfig.
        String version = "Version " + BuildConfig.VERSION_NAME;
        txtVersion.setText(version);

        //TextView Signed In
        txtSignedInAs = (TextView) findViewById(R.id.txt_signed_in_as);
        // The phone is read from Prefs at creation; a null value would show the text "null" after
        // the prefix.
        String signedInAs = "Signed in as " + Prefs.getInstance().getPhone(getApplicationContext());
        txtSignedInAs.setText(signedInAs);
    }


    /**
     * Passes the store link, the feedback endpoint, all dialog texts and the stored token in one
     * call, and ADRateUs builds the dialog from them.
     */
    private void showRateUsDialog() {
        // Show Rate Us Dialog
        ADRateUs.init(this,
                Config.GOOGLE_PLAY_STORE_URL,
                Url.API_FEEDBACK,
                "How do you rate us?",
                "Thanks",
                "Please let us know how we can improve.",
                "Feedback",
                "Send Feedback",
                "Cancel", Prefs.getInstance().getToken(getApplicationContext()),
                0,
                "Thanks",
                "We have received your feedback.");
    }


    private void share() {
        // A fixed message, with the site link on its second line.
        String shareBody = "Friends on Snapchat, Kik and Instagram" + "\n" + "https://sfriends.example";
        // ACTION_SEND with text/plain lets any app that accepts plain text receive the message,
        // and createChooser shows the "Share" picker every time instead of reusing a default app.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share"));
    }
}
