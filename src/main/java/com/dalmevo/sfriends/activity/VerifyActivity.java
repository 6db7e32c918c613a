/*
 * Takes the verification code sent to the user's phone or email and exchanges it for a login
 * token. A country must be stored first: the screen opens the country picker on start and again
 * when Next is pressed with no country, and onActivityResult saves a valid choice. On Next, the
 * code is checked to be non-empty, a progress bar replaces the button, and verify is sent with the
 * stored phone. The registered callback either shows an error or saves the token and opens the
 * home screen.
 */
package com.dalmevo.sfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.helper.ADAlert;
import com.dalmevo.sfriends.request.WebApi;

public class VerifyActivity extends AppCompatActivity {

    Button btnBack, btnNext;
    EditText etCode;
    TextView txtInfo;
    ProgressBar progressBar;

    WebApi webApi;
    ADAlert alert;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        // init

        alert = new ADAlert(this);
        webApi = new WebApi();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        etCode = (EditText) findViewById(R.id.txt_verification_code);

        // buttons

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener((View view) -> {
            onBackPressed();
        });

        btnNext = (Button) findViewById(R.id.btn_next);
        // Checks run in order: an empty code stops with an alert, and a missing country opens the
        // picker instead of sending.
        btnNext.setOnClickListener((View view) -> {

            if (etCode.getText().toString().trim().isEmpty()) {
                alert.show("Verification code is required.");
                return;
            }

            if (Prefs.getInstance().getCountry(getApplicationContext()).equals("")) {
                selectYourCountry();
                return;
            }

            showProgressBar();

            // Registered before verify is called, so the reply has a handler; it runs on the UI
            // thread and restores the Next button in both outcomes.
            webApi.myInterfaces.setOnVerify((success, token) -> runOnUiThread(() -> {

                hideProgressBar();

                if (!success) {
                    if (isFinishing()) return;
                    alert.show("Wrong verification code");
                } else {

                    // Save token

                    Prefs.getInstance().setToken(getApplicationContext(), token);

                    // go to home screen

                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(intent);

                }
            }));

            // Pairs the code with the phone number saved earlier, even when the code was sent by
            // email.
            webApi.verify(Prefs.getInstance().getPhone(getApplicationContext()), etCode.getText().toString().trim());


        });

        txtInfo = (TextView) findViewById(R.id.txt_info);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // Without extras, the label keeps its text from the layout.
            if (extras.getBoolean("isEmail"))
                txtInfo.setText("Verification code is sent to your Email.");
            else txtInfo.setText("Verification code is sent to your Phone.");

        }


        if (Prefs.getInstance().getCountry(getApplicationContext()).equals("")) selectYourCountry();


    }

    /**
     * Hiding Next while the request runs keeps the code from being submitted twice.
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.GONE);
    }

    /**
     * Posts to the UI thread itself, so it can be called from any thread.
     */
    private void hideProgressBar() {

        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);
        });

    }

    private void selectYourCountry() {
        Intent intent = new Intent(getApplicationContext(), SelectCountryActivity.class);
        // Request code 2 must match the check in onActivityResult, or the chosen country is never
        // saved.
        startActivityForResult(intent, 2);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A "Default" or empty choice is ignored, which leaves the country empty so that the next
        // press of Next opens the picker again.
        if (requestCode == 2 && resultCode == RESULT_OK) {

            if (data == null) return;
            if (data.getExtras() == null) return;

            if (data.getExtras().getString("country").equals("Default")) return;
            if (data.getExtras().getString("country").equals("")) return;

            Prefs.getInstance().setCountry(getApplicationContext(), data.getExtras().getString("country"));
        }

    }
}
