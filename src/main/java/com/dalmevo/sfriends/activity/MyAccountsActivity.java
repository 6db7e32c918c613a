/*
 * Shows the linked social accounts fetched from the web API and lets the user toggle whether
 * requests are auto-accepted. queryAccounts sets a callback, fetches the list and swaps it into
 * the adapter. When the list is empty or the request fails, it shows an empty-state group: text, a
 * large add button and a dot. It runs from initView and again in every onResume, so on first
 * launch it runs twice. The auto-accept row reads the profile cached in preferences, sends the new
 * value to the server, and updates the UI and cache without waiting for a reply.
 */
package com.dalmevo.sfriends.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.adapter.AccountsAdapter;
import com.dalmevo.sfriends.model.Profile;
import com.dalmevo.sfriends.model.SocialAccount;
import com.dalmevo.sfriends.request.MyInterfaces;
import com.dalmevo.sfriends.request.WebApi;

import java.util.ArrayList;

public class MyAccountsActivity extends AppCompatActivity {

    Button btnBack, btnAdd, btnBigAddAccounts;
    TextView txtTitle, txtNoAccount;

    RecyclerView recyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager layoutManager;

    ArrayList<SocialAccount> socialAccountArrayList = new ArrayList<>();
    WebApi webApi = new WebApi();

    Context context;

    View dotViewAddAccounts;

    private TextView txtAutoAcceptStatus;
    private ImageView imgAutoAcceptRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_accounts);
        context = this;
        initView();
    }

    private void initView(){
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> onBackPressed());

        // The button with the btn_done id is the add action here. Like the large empty-state
        // button, it opens AddAccountActivity.
        btnAdd = (Button) findViewById(R.id.btn_done);
        btnAdd.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), AddAccountActivity.class)));

        dotViewAddAccounts = findViewById(R.id.dot_view_add_accounts);

        txtTitle = (TextView) findViewById(R.id.txt_title);

        txtAutoAcceptStatus = (TextView) findViewById(R.id.txt_auto_accept_status);
        imgAutoAcceptRadio = (ImageView) findViewById(R.id.img_auto_accept_radio);
        LinearLayout linearLayoutAutoAccept = (LinearLayout) findViewById(R.id.linearLayout_auto_accept);
        linearLayoutAutoAccept.setOnClickListener(v -> {
            // Without a cached profile the tap does nothing, since the current value cannot be
            // read.
            if(Prefs.getInstance().getProfile(getApplicationContext()) == null)
                return;

            // The new value is the inverse of the cached one. The server call, UI change and cache
            // update all happen without waiting for the request's outcome.
            if(Prefs.getInstance().getProfile(getApplicationContext()).autoAcceptRequests()){
                webApi.autoAcceptRequests(getApplicationContext(), false);
                turnOffAutoAcceptUi();
                updateLocalProfile(false);
            }
            else {
                webApi.autoAcceptRequests(getApplicationContext(), true);
                turnOnAutoAcceptUi();
                updateLocalProfile(true);
            }
        });

        txtNoAccount = (TextView) findViewById(R.id.txt_no_account);
        // The empty-state views start hidden and only the accounts callback shows them, so they do
        // not appear before the first response.
        txtNoAccount.setVisibility(View.GONE);
        btnBigAddAccounts = (Button) findViewById(R.id.btn_big_add_account);
        btnBigAddAccounts.setVisibility(View.GONE);
        btnBigAddAccounts.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), AddAccountActivity.class)));

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(MyAccountsActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new AccountsAdapter(context, socialAccountArrayList);
        recyclerView.setAdapter(mAdapter);

        queryAccounts();
        // Sets the toggle from the cached profile. With no cached profile, the toggle keeps its
        // layout defaults.
        initData();
    }

    private void initData(){
        if(Prefs.getInstance().getProfile(getApplicationContext()) == null)
            return;

        if(Prefs.getInstance().getProfile(getApplicationContext()).autoAcceptRequests())
            turnOnAutoAcceptUi();
        else
            turnOffAutoAcceptUi();
    }

    private void queryAccounts(){
        webApi.myInterfaces.setOnGetAccounts(new MyInterfaces.OnGetAccounts() {
            @Override
            public void done(ArrayList<SocialAccount> socialAccountList) {
                // The field is reassigned on the callback thread before the UI work runs, so the
                // adapter is given the list that just arrived.
                socialAccountArrayList = socialAccountList;
                runOnUiThread(() -> {
                    // One or more accounts hides the empty-state group. An empty list shows it
                    // after the swap below.
                    if(socialAccountList.size() >= 1) {
                        txtNoAccount.setVisibility(View.GONE);
                        btnBigAddAccounts.setVisibility(View.GONE);
                        dotViewAddAccounts.setVisibility(View.GONE);
                    }
                    if (mAdapter instanceof AccountsAdapter) {
                        ((AccountsAdapter)mAdapter).swapData(socialAccountArrayList);
                    }
                    if(socialAccountArrayList.size() == 0) {
                        txtNoAccount.setVisibility(View.VISIBLE);
                        btnBigAddAccounts.setVisibility(View.VISIBLE);
                        dotViewAddAccounts.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void error() {
                runOnUiThread(() -> {
                    txtNoAccount.setVisibility(View.VISIBLE);
                    btnBigAddAccounts.setVisibility(View.VISIBLE);
                    dotViewAddAccounts.setVisibility(View.VISIBLE);
                });
            }
        });

        webApi.getAccounts(getApplicationContext());
    }

    private void turnOnAutoAcceptUi(){
        txtAutoAcceptStatus.setText("ON");
        txtAutoAcceptStatus.setTextColor(getResources().getColor(R.color.colorSFriendsGreen));
        imgAutoAcceptRadio.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_filter_on));
    }

    private void turnOffAutoAcceptUi(){
        txtAutoAcceptStatus.setText("OFF");
        txtAutoAcceptStatus.setTextColor(getResources().getColor(R.color.colorRed));
        imgAutoAcceptRadio.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_off));
    }

    private void updateLocalProfile(boolean autoAccept){
        Profile profile = Prefs.getInstance().getProfile(getApplicationContext());
        // Expects a cached profile. Its only caller, the click handler, returns earlier when the
        // profile is null.
        profile.setAutoAcceptRequests(autoAccept);
        Prefs.getInstance().setProfile(getApplicationContext(), profile);
        // The confirmation describes auto-accept as the username being public when on and private
        // when off.
        if(autoAccept)
            Toast.makeText(getApplicationContext(), "Your username is public", Toast.LENGTH_LONG).show();
        else
            Toast.makeText(getApplicationContext(), "You username is private", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // When opened with fromCompleteProfileActivity set to true, Back goes to HomeActivity with
        // CLEAR_TOP. Otherwise the default back behavior applies.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
            if(bundle.getBoolean("fromCompleteProfileActivity")) {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
            }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the accounts again each time the screen becomes visible, so accounts added in
        // AddAccountActivity show up on return.
        queryAccounts();
    }
}
