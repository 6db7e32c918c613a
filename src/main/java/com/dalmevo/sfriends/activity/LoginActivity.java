/*
 * Collects an email address, or a phone number made of country code plus digits, and sends it to
 * the web API to log in. phoneSelected tracks which input is showing. It decides which validator
 * runs on Next and which way Change switches. startLogin sets the login callback before sending
 * the request. On success the callback either stores the token and opens HomeActivity or, when
 * verification is needed, opens VerifyActivity. The country code comes back from
 * CountryCodeActivity through onActivityResult and is saved in preferences.
 */
package com.dalmevo.sfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.helper.ADAlert;
import com.dalmevo.sfriends.request.WebApi;

public class LoginActivity extends AppCompatActivity {

    Button btnBack, btnNext, btnChange;
    TextView txtTitle, txtInfo;
    EditText etPhone, etCountryCode, etEmail;
    LinearLayout linearLayoutPhone;

    ProgressBar progressBar;

    ADAlert alert;

    WebApi webApi;

    /**
     * Starts true, but initViews ends with changeToEmail, so the screen opens in email mode with
     * this set to false.
     */
    private boolean phoneSelected = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        alert = new ADAlert(this);
        webApi = new WebApi();
        initViews();
    }

    private void initViews(){
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> onBackPressed());

        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(v -> {
            if(phoneSelected)
                loginWithPhone();
            else
                loginWithEmail();
        });

        txtTitle = (TextView) findViewById(R.id.txt_title);

        etEmail = findViewById(R.id.et_email);
        progressBar = findViewById(R.id.progressBar);

        etCountryCode = (EditText) findViewById(R.id.txt_country_code);
        etCountryCode.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), CountryCodeActivity.class);
            startActivityForResult(intent, 1);
        });
        // Shows the saved country code with a "+" prefix. loginWithPhone compares against the "+0"
        // form, and the login code strips the "+" again before sending.
        etCountryCode.setText("+" + Prefs.getInstance().getCountryCode(getApplicationContext()));

        etPhone = (EditText) findViewById(R.id.txt_phone);
        linearLayoutPhone = (LinearLayout) findViewById(R.id.linearLayoutPhone);

        txtInfo = (TextView) findViewById(R.id.txt_info);

        btnChange = (Button) findViewById(R.id.btn_change);
        btnChange.setOnClickListener(v -> {
            if(phoneSelected)
                changeToEmail();
            else
                changeToPhone();
        });

        changeToEmail();
    }

    private void changeToPhone(){
        // Each switch clears the field it shows, so text typed before switching away is dropped.
        etPhone.setText("");
        txtTitle.setText("Enter your phone number");
        linearLayoutPhone.setVisibility(View.VISIBLE);
        etEmail.setVisibility(View.GONE);
        txtInfo.setText("Verification code will be sent to your phone number. We don't share or display your phone number in your profile.");
        btnChange.setText("Use Email");
        phoneSelected = true;
    }

    private void changeToEmail(){
        etEmail.setText("");
        txtTitle.setText("Enter your email");
        linearLayoutPhone.setVisibility(View.GONE);
        etEmail.setVisibility(View.VISIBLE);
        txtInfo.setText("Verification code will be sent to your Email. We don't share or display your email in your profile.");
        btnChange.setText("Use Phone Number");
        phoneSelected = false;
    }

    private void loginWithPhone(){
        // "+0" means no country has been picked yet
        if(etCountryCode.getText().toString().equals("+0")) {
            alert.show("Select country code.");
            return;
        }
        // Because of trim, a number made only of spaces is rejected here.
        if(etPhone.getText().toString().trim().isEmpty()) {
            alert.show("Phone number is required.");
            return;
        }
        startLogin(false);
    }

    private void loginWithEmail(){
        if(etEmail.getText().toString().trim().isEmpty()) {
            alert.show("Email is required.");
            return;
        }
        startLogin(true);
    }

    private void startLogin(boolean isEmail){
        // The progress bar shows and both buttons stay disabled until the callback hides it, so
        // Next cannot start a second login while one is running.
        showProgressBar();

        // The callback may arrive off the main thread, so all its work is posted with
        // runOnUiThread. The extra post inside hideProgressBar then runs at once, since
        // runOnUiThread executes immediately when already on the UI thread.
        webApi.myInterfaces.setOnLogin((success, needsVerification, message, tempPassword, token) -> runOnUiThread(() -> {
            hideProgressBar();

            // The identifier is stored under the phone key even for email. It is read from the
            // fields when the callback runs, not when the request was sent.
            if(isEmail)
                Prefs.getInstance().setPhone(getApplicationContext(), etEmail.getText().toString().trim());
            else
                Prefs.getInstance().setPhone(getApplicationContext(), etCountryCode.getText().toString().replace("+", "") + etPhone.getText().toString());

            if (!success) {
                // If the activity is already finishing, the error alert is skipped instead of
                // showing a dialog for a closing screen.
                if(isFinishing()) return;
                // When the server sends an empty message, a generic text is shown instead.
                if(!message.equals("")) alert.show(message);
                else alert.show("Something went wrong, please try again later.");
                return;
            }
            if(needsVerification){
                // An empty temp password leaves any previously stored temp password in place.
                if(!tempPassword.equals("")) Prefs.getInstance().setTempPassword(getApplicationContext(), tempPassword);
                Intent intent = new Intent(getApplicationContext(), VerifyActivity.class);
                // isEmail tells VerifyActivity which channel the code was sent to.
                intent.putExtra("isEmail", isEmail);
                startActivity(intent);
            } else {
                Prefs.getInstance().setToken(getApplicationContext(), token);
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            }
        }));
        // The phone form joins the country code, without "+", to the digits. For example, "+44"
        // and "7700" become "447700".
        if(isEmail)
            webApi.login(etEmail.getText().toString().trim(), true, getApplicationContext());
        else
            webApi.login(etCountryCode.getText().toString().replace("+", "") + etPhone.getText().toString(), false, getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity with CLEAR_TOP, which removes activities stacked above an
        // existing MainActivity, instead of calling super.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void showProgressBar(){
        progressBar.setVisibility(View.VISIBLE);
        btnNext.setEnabled(false);
        btnChange.setEnabled(false);
    }

    private void hideProgressBar(){
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            btnNext.setEnabled(true);
            btnChange.setEnabled(true);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the country picker launched above.
        if ((requestCode == 1) && resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if(bundle != null){
                // The code is displayed with a "+" prefix and saved with the country name, so
                // initViews shows this choice on the next visit.
                etCountryCode.setText(String.format("+%s", bundle.getString("country_code")));
                Prefs.getInstance().setCountryCode(getApplicationContext(), bundle.getString("country_code"));
                Prefs.getInstance().setCountry(getApplicationContext(), bundle.getString("country"));
            }
        }
    }
}
