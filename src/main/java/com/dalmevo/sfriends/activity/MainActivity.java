/*
 * Landing screen where a terms toggle must be switched on before Get Started opens LoginActivity.
 * When preferences already hold a token, it goes straight to HomeActivity. Tapping the text beside
 * the toggle opens a two-item list, and the chosen terms or privacy page is opened by URL.
 */
package com.dalmevo.sfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.helper.ADAlert;
import com.dalmevo.sfriends.helper.ADText;
import com.dalmevo.sfriends.helper.ADWeb;

public class MainActivity extends AppCompatActivity {

    Button btnGetStarted, btnAgree;

    ADAlert alert;

    TextView txtAgree;

    /**
     * Only toggleTerms changes this flag. The button's alpha of 0.5 or 1.0 is just the visible
     * cue, and the click handler checks the flag itself.
     */
    boolean termsAgreed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        alert = new ADAlert(this);

        btnGetStarted = (Button) findViewById(R.id.btn_get_started);
        btnGetStarted.setOnClickListener(v -> {
            if(!termsAgreed){
                Toast.makeText(getApplicationContext(),
                        ADText.getInstance().bold("Agree with the<Terms of Service>\nand<Privacy Policy>to continue."), Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        });

        btnAgree = (Button) findViewById(R.id.btn_agree);
        btnAgree.setOnClickListener(v -> toggleTerms());

        txtAgree = (TextView) findViewById(R.id.txt_agree);
        txtAgree.setText(ADText.getInstance().bold("I Agree with the<Terms of Service>\nand<Privacy Policy>"));
        txtAgree.setOnClickListener(v -> showTermsAndPrivacy());

        // Runs at the end of onCreate. When a saved token exists, this finished landing screen
        // stays beneath HomeActivity on the back stack.
        login();
    }

    private void login(){
        // Any non-empty stored token counts as logged in. It is not checked with the server here.
        if(!Prefs.getInstance().getToken(getApplicationContext()).equals("")){
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        }
    }

    private void toggleTerms(){
        if(termsAgreed){
            termsAgreed = false;
            btnGetStarted.setAlpha(0.5f);
            btnAgree.setBackgroundResource(R.drawable.icon_radio_tos_off);
        } else {
            termsAgreed = true;
            btnGetStarted.setAlpha(1.0f);
            btnAgree.setBackgroundResource(R.drawable.icon_radio_tos_on);
        }
    }

    private void showTermsAndPrivacy(){
        alert.setOnListItemSelected(selectedItem -> {
            // Any choice other than "Privacy Policy" opens the terms page.
            if(selectedItem.equals("Privacy Policy")){
                ADWeb.openURL(getApplicationContext(), "https://app.example/privacy");
            } else {
                ADWeb.openURL(getApplicationContext(), "https://app.example/tos");
            }
        });
        alert.showList("", new String[]{"Terms of Service", "Privacy Policy"});
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
