/*
 * Shows the signed-in user's own profile from the copy kept in Prefs and keeps it current. The
 * activity binds views once in initViews, then fills them with initData, which runs again whenever
 * myProfile is reloaded: on resume, and after a successful feature request through
 * refreshMyProfile. Rows for likes and visitors are gated: subscribers go straight in, and others
 * get either a one-time coin purchase dialog or the subscription screen, depending on app info.
 * Linked social accounts are fetched from the server on every resume. Server calls register their
 * WebApi callback first and then send the request, and each callback moves its work onto the UI
 * thread.
 */
package com.dalmevo.sfriends.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmevo.sfriends.AccountsHelper;
import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.helper.ADAlert;
import com.dalmevo.sfriends.helper.ADDate;
import com.dalmevo.sfriends.helper.ADText;
import com.dalmevo.sfriends.helper.Subscription;
import com.dalmevo.sfriends.model.Profile;
import com.dalmevo.sfriends.model.SocialAccount;
import com.dalmevo.sfriends.request.ImageHandler;
import com.dalmevo.sfriends.request.MyInterfaces;
import com.dalmevo.sfriends.request.WebApi;

import java.util.ArrayList;

public class ProfileActivity extends AppCompatActivity
{
    LinearLayout linearLayoutViews;
    LinearLayout linearLayoutLike;

    WebApi webApi = new WebApi();
    ADAlert alert;

    Button btnBack;
    Button btnEdit;
    View dotViewEditProfile;
    TextView txtCoins;
    ImageView imgProfile;
    TextView txtName;
    TextView txtGenderAndAge;
    TextView txtCountryAndLanguage;
    TextView txtLike;
    TextView txtComments;
    TextView txtViews;
    TextView txtBio;
    Button btnEditAccounts;
    View dotViewEditAccounts;
    ImageView imgAccount1;
    TextView txtPlatformAccount1;
    TextView txtUsernameAccount1;
    ImageView imgAccount2;
    TextView txtPlatformAccount2;
    TextView txtUsernameAccount2;
    ImageView imgAccount3;
    TextView txtPlatformAccount3;
    TextView txtUsernameAccount3;
    RelativeLayout relativeLayoutAccount1;
    RelativeLayout relativeLayoutAccount2;
    RelativeLayout relativeLayoutAccount3;
    TextView txtNoAccounts;
    Button btnMoreAccounts;
    LinearLayout linearLayoutButtonMoreAccounts;
    Button btnGetCoins;
    View dotViewCoins;
    LinearLayout linearLayoutProfileVisitors;
    LinearLayout linearLayoutProfileComments;
    LinearLayout linearLayoutSettings;
    /**
     * Read from Prefs in onCreate, onResume and refreshMyProfile. Click listeners read this field
     * when clicked, not when attached, so they always use the latest reload.
     */
    Profile myProfile;
    LinearLayout linearLayoutProfileLikedMe;
    LinearLayout linearLayoutComments;
    /**
     * Replaced by a new Dialog on every showDialogGetAccess call. The button handlers close
     * whichever instance is current.
     */
    private Dialog dialogTakeGetAccess;

    Button btnGetFeatured;
    TextView txtFeatured;
    TextView txtFeatureInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // onResume also reloads this and calls initData, so on first start the data is filled
        // twice.
        myProfile = Prefs.getInstance().getProfile(getApplicationContext());
        alert = new ADAlert(this);

        // initViews ends by calling initData, which needs every view to be bound already.
        initViews();
    }

    private void initViews()
    {
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> onBackPressed());

        btnEdit = findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), EditMyProfileActivity.class)));

        dotViewEditProfile = findViewById(R.id.dot_view_edit_profile);

        txtCoins = findViewById(R.id.txt_coins);
        imgProfile = findViewById(R.id.img_profile);
        txtName = findViewById(R.id.txt_name);
        txtGenderAndAge = findViewById(R.id.txt_gender_age);
        txtCountryAndLanguage = findViewById(R.id.txt_country_language);
        txtLike = findViewById(R.id.txt_likes);

        linearLayoutLike = findViewById(R.id.linearLayoutLike);
        linearLayoutLike.setOnClickListener(view -> {
            // Subscribers open the likes list. Others get the coin dialog when app info allows
            // premium access with coins, and the subscription screen otherwise. The likes and
            // visitor rows below follow the same three-way choice.
            if (Subscription.subscribed(getApplicationContext()))
            {
                Intent intent = new Intent(getApplicationContext(),LikesActivity.class);
                startActivity(intent);
            } else
            {
                if (Prefs.getInstance().getAppInfo(getApplicationContext()).getPremiumAccessWithCoins())
                {
                    showDialogGetAccess("Like");
                } else
                {
                    Intent intent = new Intent(getApplicationContext(),SubscriptionActivity.class);
                    startActivity(intent);
                }
            }
        });
        txtComments = findViewById(R.id.txt_comments);

        linearLayoutComments = findViewById(R.id.linearLayoutComment);
        // Comments are not gated. The current profile goes along as the "userProfile" extra.
        linearLayoutComments.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
            intent.putExtra("userProfile", myProfile);
            startActivity(intent);
        });

        txtViews = findViewById(R.id.txt_views);
        linearLayoutViews = findViewById(R.id.linearLayoutViews);
        linearLayoutViews.setOnClickListener(view -> {
            if (Subscription.subscribed(getApplicationContext()))
            {
                Intent intent = new Intent(getApplicationContext(),ProfileVisitorsActivity.class);
                startActivity(intent);
            } else
            {
                if (Prefs.getInstance().getAppInfo(getApplicationContext()).getPremiumAccessWithCoins())
                {
                    showDialogGetAccess("View");
                } else
                {
                    Intent intent = new Intent(getApplicationContext(),SubscriptionActivity.class);
                    startActivity(intent);
                }
            }
        });
        txtBio = findViewById(R.id.txt_bio);

        btnEditAccounts = findViewById(R.id.btn_edit_accounts);
        btnEditAccounts.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), MyAccountsActivity.class)));
        dotViewEditAccounts = findViewById(R.id.dot_view_edit_accounts);

        imgAccount1 = findViewById(R.id.img_platform_1);
        txtPlatformAccount1 = findViewById(R.id.txt_platform_1);
        txtUsernameAccount1 = findViewById(R.id.txt_username_1);
        imgAccount2 = findViewById(R.id.img_platform_2);
        txtPlatformAccount2 = findViewById(R.id.txt_platform_2);
        txtUsernameAccount2 = findViewById(R.id.txt_username_2);
        imgAccount3 = findViewById(R.id.img_platform_3);
        txtPlatformAccount3 = findViewById(R.id.txt_platform_3);
        txtUsernameAccount3 = findViewById(R.id.txt_username_3);

        relativeLayoutAccount1 = findViewById(R.id.relativeLayoutAccount1);
        relativeLayoutAccount2 = findViewById(R.id.relativeLayoutAccount2);
        relativeLayoutAccount3 = findViewById(R.id.relativeLayoutAccount3);

        txtNoAccounts = findViewById(R.id.txt_no_account);
        txtNoAccounts.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), MyAccountsActivity.class)));

        // The container of the more-accounts button. getAccounts shows or hides it together with
        // the button.
        linearLayoutButtonMoreAccounts = findViewById(R.id.linearLayout17);
        btnMoreAccounts = findViewById(R.id.btn_more_accounts);
        btnMoreAccounts.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), MyAccountsActivity.class)));

        btnGetCoins = findViewById(R.id.btn_get_coins);
        btnGetCoins.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), BuyCoinsActivity.class)));
        dotViewCoins = findViewById(R.id.dot_view_get_coins);
        linearLayoutProfileVisitors = findViewById(R.id.linearLayout_profile_visitors);
        linearLayoutProfileComments = findViewById(R.id.linearLayout_profile_comments);
        linearLayoutProfileLikedMe = findViewById(R.id.linearLayout_profile_likes);
        linearLayoutSettings = findViewById(R.id.linearLayout_settings);
        linearLayoutSettings.setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), SettingsActivity.class)));

        btnGetFeatured = findViewById(R.id.btn_get_featured);
        txtFeatured = findViewById(R.id.txt_featured);
        txtFeatureInfo = findViewById(R.id.txt_feature_info);

        initData();
    }

    /**
     * Asks the server for the "me" profile and stores the result in Prefs. It then reads the
     * profile back, so myProfile matches the stored copy, and redraws the screen. A null profile
     * leaves both the screen and Prefs unchanged. The success, exists and appInfo values are
     * ignored.
     */
    private void refreshMyProfile()
    {
        // The listener is set before getProfile is sent, so the reply cannot come in before it is
        // attached.
        webApi.myInterfaces.setOnGetProfile((success, exists, profile, appInfo) -> runOnUiThread(() -> {
            if (profile != null)
            {
                Prefs.getInstance().setProfile(getApplicationContext(), profile);
                myProfile = Prefs.getInstance().getProfile(getApplicationContext());
                initData();
            }
        }));
        String userId = "me";
        webApi.getProfile(userId, getApplicationContext());
    }

    private void initData()
    {
        // With no stored profile nothing is filled in. The listeners attached inside this method
        // are then also missing, but the ones from initViews still work.
        if (myProfile == null) return;

        // The reminder dot shows when either the photo or the bio is missing. Every String getter
        // used here must return non-null, because equals is called on the result.
        if (myProfile.getImageUrl().equals("") || myProfile.getBio().equals(""))
            dotViewEditProfile.setVisibility(View.VISIBLE);
        else
            dotViewEditProfile.setVisibility(View.GONE);

        // Appending "" turns the numeric counts into text.
        txtLike.setText(myProfile.getLikeCount() + "");
        txtComments.setText(myProfile.getCommentCount() + " Comments");
        txtViews.setText(myProfile.getViewCount() + "");

        if (myProfile.isFeatured())
        {
            btnGetFeatured.setVisibility(View.GONE);
            txtFeatured.setVisibility(View.VISIBLE);
            // featuredUntil is a millisecond timestamp and is shown as a time followed by a date.
            txtFeatureInfo.setText("You are featured until " + ADDate.getInstance().milliSecondToTime(getApplicationContext(), myProfile.getFeaturedUntil()) + " " + ADDate.getInstance().milliSecondToDate(getApplicationContext(), myProfile.getFeaturedUntil()));
        } else
        {
            btnGetFeatured.setVisibility(View.VISIBLE);
            txtFeatured.setVisibility(View.GONE);
            txtFeatureInfo.setText("Get featured for 200 Coins\nFeatured member will be seen on top for 1 hour.");
        }

        // Attached again on every initData call, which replaces the earlier listener. The coin
        // check reads myProfile at click time. For example, 150 coins shows the message and opens
        // the coin store, while 200 or more sends the feature request.
        btnGetFeatured.setOnClickListener(view -> {
            if (myProfile.getCoins() < 200)
            {
                Toast.makeText(getApplicationContext(), "You need 200 Coins to get featured.", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getApplicationContext(), BuyCoinsActivity.class));
            } else
            {
                Toast.makeText(getApplicationContext(), "Please wait...", Toast.LENGTH_SHORT).show();
                // The button stays disabled while the request is pending, so repeated taps send no
                // duplicates. It is re-enabled only on failure. On success, refreshMyProfile leads
                // back to initData, which hides the button once the profile reports featured.
                btnGetFeatured.setEnabled(false);
                webApi.myInterfaces.setOnFeatureProfile(hasFeatured -> runOnUiThread(() -> {
                    if (hasFeatured)
                    {
                        Toast.makeText(getApplicationContext(), "You are featured.", Toast.LENGTH_SHORT).show();
                        refreshMyProfile();
                    } else
                    {
                        btnGetFeatured.setEnabled(true);
                        alert.show("Something went wrong :(", "Please make sure you have enough Coins, and please try again later.");
                    }
                }));
                // Sent after the callback is registered above.
                webApi.featureProfile(getApplicationContext());
            }
        });

        txtCoins.setText(myProfile.getCoins() + " Coins");
        // The dot flags a low balance: 99 coins shows it, 100 hides it.
        if (myProfile.getCoins() < 100)
        {
            dotViewCoins.setVisibility(View.VISIBLE);
        } else
        {
            dotViewCoins.setVisibility(View.GONE);
        }
        // The tap-to-preview listener is attached only when there is an image URL. The preview
        // gets the URL plus an isUrl flag set to true.
        if (!myProfile.getImageUrl().equals(""))
        {
            ImageHandler.getInstance().loadSmall(getApplicationContext(), myProfile.getImageUrl(), imgProfile);
            imgProfile.setOnClickListener(view ->{
                Intent intent = new Intent(getApplicationContext(), ImagePreviewActivity.class);
                intent.putExtra("imageUrl", myProfile.getImageUrl());
                intent.putExtra("isUrl",true);
                startActivity(intent);
            });
        } else
        {
            imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.image_place_holder));
        }
        txtName.setText(myProfile.getName());
        // The age is worked out from the birthday in milliseconds by ADDate.
        txtGenderAndAge.setText(myProfile.getGender() + ", " + ADDate.getInstance().milliSecondToAge(myProfile.getBirthday()));

        String language = "";
        String country = "";
        if (!myProfile.getLanguage().equals(""))
            language = myProfile.getLanguage();

        // The comma goes only between two present parts. Country "Spain" with language "Spanish"
        // gives "Spain, Spanish", country alone gives "Spain", and language alone gives "Spanish".
        // When both are empty, the check below shows "Country Unknown" instead.
        if (!myProfile.getCountry().equals(""))
        {
            if (myProfile.getLanguage().equals(""))
                country = myProfile.getCountry();
            else
                country = myProfile.getCountry() + ", ";
        }

        txtCountryAndLanguage.setText(country + language);
        if (country.equals("") && language.equals(""))
            txtCountryAndLanguage.setText("Country Unknown");

        String defaultBio = "Hey, My name is " + myProfile.getName() + ". I am " + ADDate.getInstance().milliSecondToAge(myProfile.getBirthday()) + " years old " + myProfile.getGender();
        if (!myProfile.getCountry().equals("")) defaultBio += " currently living in " + myProfile.getCountry();
        if (!myProfile.getLanguage().equals("")) defaultBio += " and I speak " + myProfile.getLanguage();

        if (myProfile.getBio().equals(""))
        {
            txtBio.setText(defaultBio);
        } else
            txtBio.setText(myProfile.getBio());

        // Same gate as the visitors row in initViews: subscription first, then the coin dialog if
        // app info allows it, else the subscription screen.
        linearLayoutProfileVisitors.setOnClickListener(view -> {
            if (Subscription.subscribed(getApplicationContext()))
            {
                Intent intent = new Intent(getApplicationContext(), ProfileVisitorsActivity.class);
                startActivity(intent);
            } else
            {
                if (Prefs.getInstance().getAppInfo(getApplicationContext()).getPremiumAccessWithCoins())
                {
                    showDialogGetAccess("View");
                } else
                {
                    Intent intent = new Intent(getApplicationContext(),SubscriptionActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Not gated, like the comment row in initViews.
        linearLayoutProfileComments.setOnClickListener(view -> {

            Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
            intent.putExtra("userProfile", myProfile);
            startActivity(intent);
        });

        linearLayoutProfileLikedMe.setOnClickListener(view -> {
            if (Subscription.subscribed(getApplicationContext()))
            {
                Intent intent = new Intent(getApplicationContext(),LikesActivity.class);
                startActivity(intent);
            } else
            {
                if (Prefs.getInstance().getAppInfo(getApplicationContext()).getPremiumAccessWithCoins())
                {
                    showDialogGetAccess("Like");
                } else
                {
                    Intent intent = new Intent(getApplicationContext(),SubscriptionActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fills at most three fixed account rows from the server list, in list order. Every reply
     * first resets the rows to the no-accounts state, then reveals one row per account up to
     * three. More than three also shows the more-accounts button. For example, 5 accounts show
     * rows 1 to 3 and the button, with the edit label "Edit". 0 accounts show the no-accounts
     * text, the reminder dot and the label "Add".
     */
    private void getAccounts()
    {
        webApi.myInterfaces.setOnGetAccounts(new MyInterfaces.OnGetAccounts()
        {
            @Override
            public void done(ArrayList<SocialAccount> accounts)
            {
                ProfileActivity.this.runOnUiThread(() -> {
                    // Back to the layout's start state, so rows of removed accounts go.
                    relativeLayoutAccount1.setVisibility(View.GONE);
                    relativeLayoutAccount2.setVisibility(View.GONE);
                    relativeLayoutAccount3.setVisibility(View.GONE);
                    txtNoAccounts.setVisibility(View.VISIBLE);
                    linearLayoutButtonMoreAccounts.setVisibility(View.GONE);
                    btnMoreAccounts.setVisibility(View.GONE);
                    if (accounts.size() >= 1)
                    {
                        imgAccount1.setImageDrawable(getResources().getDrawable(AccountsHelper.getIcon(accounts.get(0).getPlatform())));
                        txtPlatformAccount1.setText(accounts.get(0).getPlatform());
                        txtUsernameAccount1.setText("@" + accounts.get(0).getUsername());
                        relativeLayoutAccount1.setVisibility(View.VISIBLE);
                        txtNoAccounts.setVisibility(View.GONE);
                        linearLayoutButtonMoreAccounts.setVisibility(View.GONE);
                    }

                    if (accounts.size() >= 2)
                    {
                        imgAccount2.setImageDrawable(getResources().getDrawable(AccountsHelper.getIcon(accounts.get(1).getPlatform())));
                        txtPlatformAccount2.setText(accounts.get(1).getPlatform());
                        txtUsernameAccount2.setText("@" + accounts.get(1).getUsername());
                        relativeLayoutAccount2.setVisibility(View.VISIBLE);
                    }

                    if (accounts.size() >= 3)
                    {
                        imgAccount3.setImageDrawable(getResources().getDrawable(AccountsHelper.getIcon(accounts.get(2).getPlatform())));
                        txtPlatformAccount3.setText(accounts.get(2).getPlatform());
                        txtUsernameAccount3.setText("@" + accounts.get(2).getUsername());
                        relativeLayoutAccount3.setVisibility(View.VISIBLE);
                    }

                    if (accounts.size() > 3)
                    {
                        btnMoreAccounts.setVisibility(View.VISIBLE);
                        linearLayoutButtonMoreAccounts.setVisibility(View.VISIBLE);
                    }

                    if (accounts.size() == 0)
                    {
                        dotViewEditAccounts.setVisibility(View.VISIBLE);
                        btnEditAccounts.setText("Add");
                    } else
                    {
                        dotViewEditAccounts.setVisibility(View.GONE);
                        btnEditAccounts.setText("Edit");
                    }
                });
            }

            // On error the views keep whatever the last successful reply set.
            @Override
            public void error()
            {

            }
        });
        // Sent after the listener is set above.
        webApi.getAccounts(getApplicationContext());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads from Prefs so changes saved by other screens show here, such as profile edits,
        // coin purchases or the local coin deduction in updateLocalProfile.
        myProfile = Prefs.getInstance().getProfile(getApplicationContext());
        initData();
        // Loaded on every return, so changes made in the accounts screen show here.
        getAccounts();
    }

    /**
     * Builds a fresh dialog offering one-time access for 1000 coins or a subscription. type picks
     * where a successful purchase leads: "Like", "Comment" or "View". The size is 280 by 260 dp
     * turned into pixels, and adding 0.5 before the int cast rounds to the nearest pixel. For
     * example, density 2.0 gives 560 by 520 px.
     */
    private void showDialogGetAccess(String type)
    {
        float scaleFactor = getApplicationContext().getResources().getDisplayMetrics().density;
        dialogTakeGetAccess = new Dialog(this);
        dialogTakeGetAccess.getWindow().setBackgroundDrawableResource(R.drawable.dialog_get_access_background);
        // Android requires window features to be requested before content is added to the dialog.
        dialogTakeGetAccess.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_get_access, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (280 * scaleFactor + 0.5f), (int) (260 * scaleFactor + 0.5f));
        dialogTakeGetAccess.addContentView(dialogView, lp);

        dialogView.setBackgroundResource(R.drawable.dialog_get_access_background);

        TextView txtGetAccessInfo = dialogView.findViewById(R.id.txt_get_access_info);
        txtGetAccessInfo.setText(ADText.getInstance().bold("Get one time access for<1000>Coins"));

        Button btnGetAccess = dialogView.findViewById(R.id.btn_get_access);
        btnGetAccess.setOnClickListener(view -> {
            if (dialogTakeGetAccess.isShowing() && dialogTakeGetAccess != null)
            {
                dialogTakeGetAccess.cancel();
                dialogTakeGetAccess.dismiss();
            }
            // Coins are read from Prefs rather than myProfile, so a deduction already saved by
            // updateLocalProfile counts even before the next reload.
            int coins = Prefs.getInstance().getProfile(getApplicationContext()).getCoins();
            // For example, 1200 coins sends the charge request, cuts the local balance to 200 and
            // opens the chosen screen. 999 coins opens the coin store instead.
            if (coins >= 1000)
            {
                WebApi webApi = new WebApi();
                int priceToCharge = 1000;
                // The charge request is sent and the code moves on at once. No result is awaited
                // before the local balance drops and the next screen opens.
                webApi.chargeProfile(getApplicationContext(),priceToCharge);
                updateLocalProfile();
                switch (type)
                {
                    case "Like":
                    {
                        Intent intent = new Intent(getApplicationContext(), LikesActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case "Comment":
                    {
                        Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
                        intent.putExtra("userProfile", myProfile);
                        startActivity(intent);
                        break;
                    }
                    case "View":
                    {
                        Intent intent = new Intent(getApplicationContext(), ProfileVisitorsActivity.class);
                        startActivity(intent);
                        break;
                    }
                }
            } else
            {
                Toast.makeText(getApplicationContext(), "Get Unlimited Access", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getApplicationContext(),BuyCoinsActivity.class);
                // Opens the coin store with the "SubscriptionActivity" extra set to true.
                intent.putExtra("SubscriptionActivity",true);
                startActivity(intent);
            }
        });

        Button btnUnlimitedAccess = dialogView.findViewById(R.id.btn_unlimited_access);
        // Closes the dialog, then opens the subscription screen without charging coins.
        btnUnlimitedAccess.setOnClickListener(view -> {
            if (dialogTakeGetAccess.isShowing() && dialogTakeGetAccess != null)
            {
                dialogTakeGetAccess.cancel();
                dialogTakeGetAccess.dismiss();
            }
            Intent intent = new Intent(getApplicationContext(),SubscriptionActivity.class);
            startActivity(intent);
        });

        if (!dialogTakeGetAccess.isShowing())
        {
            dialogTakeGetAccess.show();
        }
    }
    /**
     * Takes 1000 coins off the profile stored in Prefs only. The myProfile field and the coin
     * label keep the old value until onResume reloads them.
     */
    private void updateLocalProfile()
    {
        Profile profile = Prefs.getInstance().getProfile(getApplicationContext());
        profile.setCoins(profile.getCoins()-1000);
        Prefs.getInstance().setProfile(getApplicationContext(),profile);
        Toast.makeText(getApplicationContext(),"-1000 Coins",Toast.LENGTH_LONG).show();
    }
}
