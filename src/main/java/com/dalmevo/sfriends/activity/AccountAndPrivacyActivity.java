/*
 * Account-and-privacy settings screen that toggles whether friend requests are auto-accepted,
 * opens subscriptions, lets the user edit ad consent through OguryChoiceManager, and deletes the
 * account after a confirmation dialog. The auto-accept state lives in the Profile stored by Prefs:
 * initData paints the UI from it, and each tap flips it, sends the new value with WebApi, repaints
 * and writes the profile back. Deletion registers a result callback on webApi.myInterfaces before
 * calling deleteUser, and success clears the local login and returns to MainActivity.
 */
package com.dalmevo.sfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.helper.ADAlert;
import com.dalmevo.sfriends.model.Profile;
import com.dalmevo.sfriends.request.WebApi;
import com.ogury.cm.OguryChoiceManager;
import com.ogury.cm.OguryConsentListener;
import com.ogury.core.OguryError;

public class AccountAndPrivacyActivity extends AppCompatActivity {


    /**
     * One WebApi per screen; results come back through callbacks set on its myInterfaces, so each
     * callback must be registered before the matching request is sent.
     */
    WebApi webApi = new WebApi();
    private TextView txtAutoAcceptStatus;
    private ImageView imgAutoAcceptRadio;
    LinearLayout linearLayoutSubscriptions;
    LinearLayout linearLayoutEditConsent, linearLayoutEditConsentLine;
    LinearLayout linearLayoutDeleteAccount;
    ADAlert alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_and_privacy);

        alert = new ADAlert(this);
        initViews();

    }

    private void initViews() {

        txtAutoAcceptStatus = (TextView) findViewById(R.id.txt_auto_accept_status);
        imgAutoAcceptRadio = (ImageView) findViewById(R.id.img_auto_accept_radio);

        LinearLayout linearLayoutAutoAccept = (LinearLayout) findViewById(R.id.linearLayout_auto_accept);

        linearLayoutAutoAccept.setOnClickListener(view -> {

            // With no stored profile the tap does nothing, and initData likewise leaves the
            // layout's default toggle state.
            if (Prefs.getInstance().getProfile(getApplicationContext()) == null)
                return;

            // Flips the stored value: if it is on, false is sent and the UI turns off, and the
            // reverse. The UI and the stored profile change right after the request call, because
            // no result callback is registered for it.
            if (Prefs.getInstance().getProfile(getApplicationContext()).autoAcceptRequests()) {
                webApi.autoAcceptRequests(getApplicationContext(), false);
                turnOffAutoAcceptUi();
                updateLocalProfile(false);
            } else {
                webApi.autoAcceptRequests(getApplicationContext(), true);
                turnOnAutoAcceptUi();
                updateLocalProfile(true);
            }

        });
        linearLayoutSubscriptions = (LinearLayout) findViewById(R.id.linearLayout_my_subscriptions);
        linearLayoutSubscriptions.setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), MySubscriptionsActivity.class)));


        linearLayoutEditConsent = (LinearLayout) findViewById(R.id.linearLayout_edit_consent);
        linearLayoutEditConsentLine = (LinearLayout) findViewById(R.id.linearLayout_edit_consent_line);



        // The consent row and its divider are both hidden when editing is unavailable; the click
        // listener below is still attached, but a GONE row cannot be tapped.
        if (!OguryChoiceManager.isEditAvailable()) {
            linearLayoutEditConsent.setVisibility(View.GONE);
            linearLayoutEditConsentLine.setVisibility(View.GONE);
        }

        linearLayoutEditConsent.setOnClickListener(view -> {
            OguryChoiceManager.edit(AccountAndPrivacyActivity.this, oguryConsentListener);
        });

        linearLayoutDeleteAccount = (LinearLayout) findViewById(R.id.linearLayout_delete_account);
        linearLayoutDeleteAccount.setOnClickListener(view -> {
            // item is the label of the button picked in the selector shown below; only "Delete"
            // matches, so "Cancel" does nothing.
            alert.setOnItemSelected(item -> {

                runOnUiThread(() -> {
                    if (item.equals("Delete")) {

                        // Registered before deleteUser so the result has a handler when it
                        // arrives.
                        webApi.myInterfaces.setOnDeleteUser(deleted -> {

                            runOnUiThread(() -> {
                                if (deleted) {
                                    webApi.logoutLocal(getApplicationContext());
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    // CLEAR_TOP finishes any activities above an existing
                                    // MainActivity in the task, so the user can't go back into
                                    // this screen after deletion.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                } else {
                                    // If the activity is already closing, the failure dialog is
                                    // skipped.
                                    if (isFinishing())
                                        return;

                                    alert.show("Something went wrong, please try again later.");
                                }
                            });

                        });

                        webApi.deleteUser(getApplicationContext());
                    }
                });

            });
            alert.showSelector("Delete Account", "Do you want to permanently delete your account?", "Delete", "Cancel");
        });

        initData();
    }

    private void initData() {
        if (Prefs.getInstance().getProfile(getApplicationContext()) == null)
            return;

        if (Prefs.getInstance().getProfile(getApplicationContext()).autoAcceptRequests()) {
            turnOnAutoAcceptUi();
        } else turnOffAutoAcceptUi();

    }

    private void turnOnAutoAcceptUi() {
        txtAutoAcceptStatus.setText("ON");
        txtAutoAcceptStatus.setTextColor(getResources().getColor(R.color.colorSFriendsGreen));
        imgAutoAcceptRadio.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_filter_on));
    }

    private void turnOffAutoAcceptUi() {
        txtAutoAcceptStatus.setText("OFF");
        txtAutoAcceptStatus.setTextColor(getResources().getColor(R.color.colorRed));
        imgAutoAcceptRadio.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_off));
    }

    /**
     * Rereads the profile from Prefs with no null check, so it relies on the caller having checked
     * that a profile exists, as the auto-accept click listener does.
     */
    private void updateLocalProfile(boolean autoAcceptRequests) {

        Profile profile = Prefs.getInstance().getProfile(getApplicationContext());
        profile.setAutoAcceptRequests(autoAcceptRequests);
        Prefs.getInstance().setProfile(getApplicationContext(), profile);

        if (autoAcceptRequests)
            Toast.makeText(getApplicationContext(), "Your username is public", Toast.LENGTH_LONG).show();
        else
            Toast.makeText(getApplicationContext(), "Your username is private", Toast.LENGTH_LONG).show();
    }

    /**
     * The completed answer is ignored; only errors are reported, and runOnUiThread makes the alert
     * show on the UI thread whichever thread calls onError.
     */
    private final OguryConsentListener oguryConsentListener = new OguryConsentListener() {
        @Override
        public void onComplete(OguryChoiceManager.Answer answer) {
        }

        @Override
        public void onError(OguryError e) {
            runOnUiThread(() -> alert.show("Error",
                    "Can't edit Ad consent right now, please try again later."));
        }
    };


}
