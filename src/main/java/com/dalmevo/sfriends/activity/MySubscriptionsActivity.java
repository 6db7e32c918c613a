/*
 * Shows a screen whose back button closes it and whose second button opens the store's
 * subscription management page in another app. The alert helper is created on start but no code
 * here uses it.
 */
package com.dalmevo.sfriends.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.helper.ADAlert;

public class MySubscriptionsActivity extends AppCompatActivity
{
    ADAlert alert;

    Button btnBack;
    Button btnManageSubscriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_subscriptions);

        alert = new ADAlert(this);

        btnBack = (Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> onBackPressed());

        btnManageSubscriptions = (Button)findViewById(R.id.btn_manage_subscriptions);
        btnManageSubscriptions.setOnClickListener(view ->
        {
            String url = "https://play.google.com/store/account/subscriptions";
            // ACTION_VIEW with a web address leaves the choice of app to the system, usually the
            // store app or a browser.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });
    }
}
