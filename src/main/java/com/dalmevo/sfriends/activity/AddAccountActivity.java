/*
 * Two-step form for adding a social account: it first lists one row per platform in
 * AccountsHelper.ACCOUNTS, and tapping a row clears that list, fills the header with the
 * platform's icon and name, and reveals the username field. Save checks both values, strips "@"
 * from the username, registers a save callback and calls saveAccount; the progress bar replaces
 * the save button until the result arrives, and success closes the screen with onBackPressed.
 * Tapping the header hides the form and rebuilds the platform list so another platform can be
 * picked.
 */
package com.dalmevo.sfriends.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmevo.sfriends.AccountsHelper;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.helper.ADAlert;
import com.dalmevo.sfriends.model.SocialAccount;
import com.dalmevo.sfriends.request.WebApi;

public class AddAccountActivity extends AppCompatActivity {

    Button btnBack;
    Button btnSave;
    LinearLayout linearLayoutMain;
    RelativeLayout relativeLayoutPlatform;
    ImageView imgPlatform;
    TextView txtPlatform;
    LinearLayout linearLayoutOtherUi;
    EditText etUsername;

    WebApi webApi = new WebApi();
    ProgressBar progressBar;
    View dotViewSaveAccount;
    /**
     * One SocialAccount is reused for every save attempt; its platform and username are
     * overwritten each time.
     */
    SocialAccount socialAccount = new SocialAccount();
    ADAlert alert;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);

        alert = new ADAlert(this);

        initView();
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> {
            onBackPressed();
        });


        dotViewSaveAccount = findViewById(R.id.dot_view_save_account);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        linearLayoutMain = (LinearLayout) findViewById(R.id.linearLayoutMain);
        relativeLayoutPlatform = (RelativeLayout) findViewById(R.id.relativeLayoutPlatform);
        imgPlatform = (ImageView) findViewById(R.id.img_platform);
        txtPlatform = (TextView) findViewById(R.id.txt_platform);
        linearLayoutOtherUi = (LinearLayout) findViewById(R.id.linearLayoutOtherUi);
        etUsername = (EditText) findViewById(R.id.et_username);
        btnSave = (Button) findViewById(R.id.btn_save);

        btnSave.setOnClickListener(view -> {

            // txtPlatform gets text only once a platform row is tapped, so this also stops a save
            // before a platform is chosen.
            if (txtPlatform.getText().toString().trim().isEmpty()
                    || etUsername.getText().toString().trim().isEmpty()) {
                alert.show("Both fields are required");
                return;
            }

            socialAccount.setPlatform(txtPlatform.getText().toString());
            // Every "@" is removed, not only a leading one: " @jane " trims to "@jane", which
            // becomes "jane".
            socialAccount.setUsername(etUsername.getText().toString().trim().replace("@", ""));

            showProgressBar();
            // The callback is set before saveAccount so the result has a handler; on failure the
            // user stays on the form with its values kept.
            webApi.myInterfaces.setOnSaveAccount(saved -> {
                runOnUiThread(() -> {
                    hideProgressBar();

                    if (saved)
                        onBackPressed();
                    else
                        Toast.makeText(getApplicationContext(), "Something went wrong please try again later", Toast.LENGTH_LONG).show();

                });
            });
            webApi.saveAccount(getApplicationContext(), socialAccount);
        });

        relativeLayoutPlatform.setOnClickListener(view -> {
            // The rows were removed when a platform was picked, and the header is only visible
            // after that, so rebuilding here does not duplicate rows; the typed username stays in
            // etUsername.
            initAccountsView();
            etUsername.clearFocus();
        });

        initAccountsView();
    }

    private void initAccountsView() {

        relativeLayoutPlatform.setVisibility(View.GONE);
        linearLayoutOtherUi.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (String platform : AccountsHelper.ACCOUNTS) {

            // attachToRoot is false so the row takes its layout params from linearLayoutMain but
            // is only added, after its listener is set, by addView below.
            View convertView = inflater.inflate(R.layout.view_platform, linearLayoutMain, false);
            ImageView imgPlatformRow = (ImageView) convertView.findViewById(R.id.img_platform);
            TextView txtPlatformRow = (TextView) convertView.findViewById(R.id.txt_platform);

            imgPlatformRow.setImageDrawable(getResources().getDrawable(AccountsHelper.getIcon(platform)));
            txtPlatformRow.setText(platform);

            // Selecting a row fills the chosen-platform header and shows the username form
            convertView.setOnClickListener(view -> {
                imgPlatform.setImageDrawable(getResources().getDrawable(AccountsHelper.getIcon(platform)));
                txtPlatform.setText(platform);

                // Removes every child of linearLayoutMain, which holds only the platform rows
                // added by this method.
                linearLayoutMain.removeAllViews();

                linearLayoutOtherUi.setVisibility(View.VISIBLE);
                relativeLayoutPlatform.setVisibility(View.VISIBLE);
                etUsername.requestFocus();

            });

            linearLayoutMain.addView(convertView);
        }
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        // Hiding the save button stops a second tap from sending another request while one is
        // pending.
        btnSave.setVisibility(View.GONE);
    }

    private void hideProgressBar() {

        // Wrapped in runOnUiThread so it can be called from any thread; it also hides
        // dotViewSaveAccount, which showProgressBar never shows again.
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            btnSave.setVisibility(View.VISIBLE);
            dotViewSaveAccount.setVisibility(View.GONE);
        });


    }


}
