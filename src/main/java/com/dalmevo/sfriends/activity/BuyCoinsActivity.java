/*
 * Sells coin packs through the in-app billing library and credits them to the user's account
 * through WebApi. onCreate creates the BillingProcessor before binding views. When billing reports
 * it is ready, refreshBilling loads owned purchases on a background thread and replays them
 * through onPurchaseHistoryRestored on the UI thread. That method and onProductPurchased both
 * record the pack in InAppPurchaseCache, ask the server to save the coins, and on success clear
 * the cache and reload the profile so that initData redraws the balance. The other entries open a
 * report dialog, a rate-us dialog, a share chooser or a separate coin app.
 */
package com.dalmevo.sfriends.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmevo.sfriends.Config;
import com.dalmevo.sfriends.InAppPurchaseCache;
import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.helper.ADAlert;
import com.dalmevo.sfriends.helper.ADInAppPurchase;
import com.dalmevo.sfriends.helper.ADRateUs;
import com.dalmevo.sfriends.helper.ADText;
import com.dalmevo.sfriends.request.Url;
import com.dalmevo.sfriends.request.WebApi;
import com.inapppurchase.BillingProcessor;
import com.inapppurchase.PurchaseData;
import com.inapppurchase.PurchaseState;
import com.inapppurchase.SkuDetails;
import com.inapppurchase.TransactionDetails;

/**
 * Implementing IBillingHandler lets the BillingProcessor built in initInAppPurchase call back into
 * this activity for initialization, purchases and errors.
 */
public class BuyCoinsActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    Button btnBack, btnReport;
    TextView txtCoins;
    TextView txtCoinBankAppInfo, txtUnlimitedCoins;
    /**
     * Each tile starts the purchase flow for one fixed product id, and the same ids pick the coin
     * amount in the purchase handlers.
     */
    LinearLayout linearLayout200Coins, linearLayout600Coins, linearLayout1000Coins, linearLayout10000Coins;
    LinearLayout linearLayoutRateUs, linearLayoutShare;
    LinearLayout linearLayoutDidNotReceiveCoins, linearLayoutFreeCoins, linearLayoutCoinBankApp;

    /**
     * Shared by the save-coins and profile requests, and each request sets its callback on
     * myInterfaces just before the call is made.
     */
    WebApi webApi = new WebApi();
    /**
     * Alias for this activity, passed to the billing processor as the host for the availability
     * check and purchase flows.
     */
    Activity activity = this;
    /**
     * Created in initInAppPurchase, and null-checked in refreshBilling and onDestroy before it is
     * used.
     */
    private BillingProcessor billingprocess;
    ADAlert alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_coins);
        alert = new ADAlert(this);

        // Billing is set up before the views, so billingprocess already exists by the time a pack
        // tile can be tapped.
        initInAppPurchase();
        initViews();


        // A true "SubscriptionActivity" extra opens SubscriptionActivity on top of this screen. A
        // missing key reads as false, so nothing opens then.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean subscriptionActivity = extras.getBoolean("SubscriptionActivity");
            if (subscriptionActivity) {
                Intent intent = new Intent(getApplicationContext(), SubscriptionActivity.class);
                startActivity(intent);
            }
        }
    }

    private void initViews() {

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> {
            onBackPressed();
        });

        btnReport = (Button) findViewById(R.id.btn_report);
        btnReport.setOnClickListener(view -> {
            showReportDialog();
        });

        txtCoins = (TextView) findViewById(R.id.txt_coins);
        // Shows a placeholder count of 0 until initData replaces it with the stored profile's
        // balance.
        txtCoins.setText(ADText.getInstance().bold("You have<0>Coins"));

        linearLayout200Coins = (LinearLayout) findViewById(R.id.linearLayout_200_coins);
        linearLayout200Coins.setOnClickListener(view -> {
            purchase200Coins();
        });
        linearLayout600Coins = (LinearLayout) findViewById(R.id.linearLayout_600_coins);
        linearLayout600Coins.setOnClickListener(view -> {
            purchase600Coins();
        });
        linearLayout1000Coins = (LinearLayout) findViewById(R.id.linearLayout_1000_coins);
        linearLayout1000Coins.setOnClickListener(view -> {
            purchase1000Coins();
        });
        linearLayout10000Coins = (LinearLayout) findViewById(R.id.linearLayout_10000_coins);
        linearLayout10000Coins.setOnClickListener(view -> {
            purchase10000Coins();
        });

        linearLayoutDidNotReceiveCoins = (LinearLayout) findViewById(R.id.linearLayout_did_not_receive_coins);
        linearLayoutDidNotReceiveCoins.setOnClickListener(view -> {
            showReportDialog();
        });
        linearLayoutRateUs = (LinearLayout) findViewById(R.id.linearLayout_rate_us);
        linearLayoutRateUs.setOnClickListener(view -> {
            showRateUsDialog();
        });
        linearLayoutShare = (LinearLayout) findViewById(R.id.linearLayout_share);
        linearLayoutShare.setOnClickListener(view -> {
            share();
        });
        // No click listener is attached here, and only this section's visibility is managed, in
        // initData.
        linearLayoutFreeCoins = (LinearLayout) findViewById(R.id.linearLayout_free_coins);


        txtCoinBankAppInfo = (TextView) findViewById(R.id.txt_coin_bank_app_info);
        txtCoinBankAppInfo.setText(ADText.getInstance().bold("Download and Earn<Unlimited Coins>on CoinBank App"));
        txtUnlimitedCoins = (TextView) findViewById(R.id.txt_unlimited_coins);
        txtUnlimitedCoins.setText(ADText.getInstance().bold("<Unlimited>Coins"));
        linearLayoutCoinBankApp = (LinearLayout) findViewById(R.id.linearLayout_coin_bank_app);
        linearLayoutCoinBankApp.setOnClickListener(view -> {
            // With no stored app info, the tap does nothing.
            if (Prefs.getInstance().getAppInfo(getApplicationContext()) == null) return;
            String coinAppUrl = Prefs.getInstance().getAppInfo(getApplicationContext()).getCoinAppUrl();
            String coinAppPackageName = Prefs.getInstance().getAppInfo(getApplicationContext()).getCoinAppPackageName();
            // Opens the coin app if its package resolves to a launch intent. Otherwise it views
            // the stored URL, and does nothing when that URL is null or empty.
            Intent intent = getPackageManager().getLaunchIntentForPackage(coinAppPackageName);
            if(intent != null) {
                startActivity(intent);
            } else {
                if(coinAppUrl != null && !coinAppUrl.equals("")) {
                    Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(coinAppUrl));
                    startActivity(intent2);
                }
            }
        });

        // Runs last because it writes to txtCoins and linearLayoutFreeCoins, which must already be
        // bound.
        initData();
    }

    /**
     * Shows the free-coins section only when the stored coin-app URL is non-empty, and writes the
     * stored profile's balance into the header. For example, a profile with 350 coins yields "You
     * have<350>Coins". It runs again after every profile refresh.
     */
    private void initData() {
        if (Prefs.getInstance().getAppInfo(getApplicationContext()) != null) {
            if (Prefs.getInstance().getAppInfo(getApplicationContext()).getCoinAppUrl().equals("")) {
                linearLayoutFreeCoins.setVisibility(View.GONE);
            } else {
                linearLayoutFreeCoins.setVisibility(View.VISIBLE);
            }
        }

        if (Prefs.getInstance().getProfile(getApplicationContext()) != null) {
            txtCoins.setText(ADText.getInstance().bold("You have<" + Prefs.getInstance().getProfile(getApplicationContext()).getCoins() + ">Coins"));
        }

    }


    /**
     * The processor gets this activity as its handler, so onBillingInitialized and the purchase
     * callbacks arrive in this class.
     */
    void initInAppPurchase() {
        BillingProcessor.isIabServiceAvailable(activity);

        // The key is handed to the processor unchanged, as the library's constructor expects.
        billingprocess = new BillingProcessor(activity, ADInAppPurchase.base64EncodedPublicKey, this);
        billingprocess.initialize();
    }

    /**
     * Sends the report under the "Coin" category to the feedback endpoint, along with the user's
     * stored token.
     */
    private void showReportDialog() {

        String title = "Report a problem";
        String description = "Please let us know if you have a problem getting Coins. Include your email address below, so we can contact you if needed.";
        String hint = "Your report";
        String okayText = "Send Report";
        String cancelText = "Cancel";
        String successTitle = "Thanks";
        String successMessage = "We have received your report, and will look in to it. We will contact you if we need more information.";

        ADRateUs.report("Coin", this, Url.API_FEEDBACK, title, description, hint, okayText, cancelText, Prefs.getInstance().getToken(getApplicationContext()), successTitle, successMessage);
    }

    /**
     * Offers the fixed share text through the system chooser to any app that accepts plain text.
     */
    private void share() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Friends on Snapchat, Kik and Instagram\nhttps://buddylist.example";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    /**
     * Starts the rate-us flow with the store listing URL, the feedback endpoint and the user's
     * token.
     */
    private void showRateUsDialog() {

        String title = "How do you rate us?";
        String feedbackTitle = "Thanks";
        String description = "Please let us know how we can improve.";
        String hint = "Feedback";
        String okayText = "Send Feedback";
        String cancelText = "Cancel";
        int period = 0;
        String successTitle = "Thanks";
        String successMessage = "We have received your feedback.";

        ADRateUs.init(this, Config.GOOGLE_PLAY_STORE_URL, Url.API_FEEDBACK, title, feedbackTitle, description, hint, okayText, cancelText, Prefs.getInstance().getToken(getApplicationContext()), period, successTitle, successMessage);
    }

    /**
     * Acts only on details that carry purchaseInfo in the PurchasedSuccessfully state. The product
     * id picks the amount, so "com.dalmevo.600" caches the package name, product id and token with
     * 600, then calls saveCoins with 600. Unknown ids match no case. refreshBilling runs
     * afterwards in every case, including null details.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

        if (details != null && details.purchaseInfo != null) {
            PurchaseData purchaseData = details.purchaseInfo.purchaseData;
            if (purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully) {

                switch (details.purchaseInfo.purchaseData.productId) {
                    case "com.dalmevo.200":
                        // The cache is written before the server call and cleared only on success,
                        // so the purchase data stays stored if saving fails.
                        InAppPurchaseCache.set(getApplicationContext(), purchaseData.packageName, purchaseData.productId, purchaseData.purchaseToken, 200);

                        // The listener is set before saveCoins so that this request's result
                        // reaches it. The result is moved to the UI thread because
                        // refreshMyProfile ends in initData, which updates views.
                        webApi.myInterfaces.setOnSaveCoins(success -> runOnUiThread(() -> {
                            if (success) {
                                InAppPurchaseCache.clear(getApplicationContext());
                                refreshMyProfile();
                            }
                        }));
                        webApi.saveCoins(getApplicationContext(), 200);
                        break;

                    case "com.dalmevo.600":
                        InAppPurchaseCache.set(getApplicationContext(), purchaseData.packageName, purchaseData.productId, purchaseData.purchaseToken, 600);

                        webApi.myInterfaces.setOnSaveCoins(success -> runOnUiThread(() -> {
                            if (success) {
                                InAppPurchaseCache.clear(getApplicationContext());
                                refreshMyProfile();
                            }
                        }));
                        webApi.saveCoins(getApplicationContext(), 600);
                        break;

                    case "com.dalmevo.1000":
                        InAppPurchaseCache.set(getApplicationContext(), purchaseData.packageName, purchaseData.productId, purchaseData.purchaseToken, 1000);

                        webApi.myInterfaces.setOnSaveCoins(success -> runOnUiThread(() -> {
                            if (success) {
                                InAppPurchaseCache.clear(getApplicationContext());
                                refreshMyProfile();
                            }
                        }));
                        webApi.saveCoins(getApplicationContext(), 1000);
                        break;

                    case "com.dalmevo.10000":
                        InAppPurchaseCache.set(getApplicationContext(), purchaseData.packageName, purchaseData.productId, purchaseData.purchaseToken, 10000);

                        webApi.myInterfaces.setOnSaveCoins(success -> runOnUiThread(() -> {
                            if (success) {
                                InAppPurchaseCache.clear(getApplicationContext());
                                refreshMyProfile();
                            }
                        }));
                        webApi.saveCoins(getApplicationContext(), 10000);
                        break;

                }
            }
        }
        // Reloading owned purchases afterwards ends in onPurchaseHistoryRestored when the load
        // returns true.
        refreshBilling();
    }

    /**
     * Fetches the "me" profile, stores it in Prefs and reruns initData so the balance updates. A
     * null profile leaves the stored profile and the screen unchanged.
     */
    private void refreshMyProfile() {
        webApi.myInterfaces.setOnGetProfile((success, exists, profile, appInfo) -> runOnUiThread(() -> {
            if (profile != null) {
                Prefs.getInstance().setProfile(getApplicationContext(), profile);
                initData();
            }
        }));
        webApi.getProfile("me", getApplicationContext());
    }

    /**
     * Walks every owned SKU and skips those without listing details, transaction details or
     * purchaseInfo. Each remaining known product id runs the same cache, save and clear sequence
     * as onProductPurchased. Purchase state isn't checked here, and the sequence runs each time
     * this method is called.
     */
    @Override
    public void onPurchaseHistoryRestored() {

        for (String sku : billingprocess.listOwnedProducts()) {

            SkuDetails purchaseListingDetails = billingprocess.getPurchaseListingDetails(sku);
            TransactionDetails purchaseTransactionDetails = billingprocess.getPurchaseTransactionDetails(sku);

            if (purchaseListingDetails != null && purchaseTransactionDetails != null) {

                if (purchaseTransactionDetails.purchaseInfo != null) {
                    PurchaseData purchaseData = purchaseTransactionDetails.purchaseInfo.purchaseData;

                    if (purchaseListingDetails.productId != null) {

                        // The amount is chosen from the listing's productId, while the cached
                        // productId and token come from the transaction's purchaseData.
                        switch (purchaseListingDetails.productId) {
                            case "com.dalmevo.200":
                                InAppPurchaseCache.set(getApplicationContext(), purchaseData.packageName, purchaseData.productId, purchaseData.purchaseToken, 200);

                                webApi.myInterfaces.setOnSaveCoins(success -> runOnUiThread(() -> {
                                    if (success) {
                                        InAppPurchaseCache.clear(getApplicationContext());
                                        refreshMyProfile();
                                    }
                                }));
                                webApi.saveCoins(getApplicationContext(), 200);
                                break;

                            case "com.dalmevo.600":
                                InAppPurchaseCache.set(getApplicationContext(), purchaseData.packageName, purchaseData.productId, purchaseData.purchaseToken, 600);

                                webApi.myInterfaces.setOnSaveCoins(success -> runOnUiThread(() -> {
                                    if (success) {
                                        InAppPurchaseCache.clear(getApplicationContext());
                                        refreshMyProfile();
                                    }
                                }));
                                webApi.saveCoins(getApplicationContext(), 600);
                                break;

                            case "com.dalmevo.1000":
                                InAppPurchaseCache.set(getApplicationContext(), purchaseData.packageName, purchaseData.productId, purchaseData.purchaseToken, 1000);

                                webApi.myInterfaces.setOnSaveCoins(success -> runOnUiThread(() -> {
                                    if (success) {
                                        InAppPurchaseCache.clear(getApplicationContext());
                                        refreshMyProfile();
                                    }
                                }));
                                webApi.saveCoins(getApplicationContext(), 1000);
                                break;

                            case "com.dalmevo.10000":
                                InAppPurchaseCache.set(getApplicationContext(), purchaseData.packageName, purchaseData.productId, purchaseData.purchaseToken, 10000);

                                webApi.myInterfaces.setOnSaveCoins(success -> runOnUiThread(() -> {
                                    if (success) {
                                        InAppPurchaseCache.clear(getApplicationContext());
                                        refreshMyProfile();
                                    }
                                }));
                                webApi.saveCoins(getApplicationContext(), 10000);
                                break;

                        }
                    }
                }

            }
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    /**
     * Once billing is connected, owned purchases are loaded so that any kept by the store get
     * replayed.
     */
    @Override
    public void onBillingInitialized() {
        refreshBilling();
    }

    /**
     * The load runs on a new thread to keep it off the UI thread. Only a true result posts
     * onPurchaseHistoryRestored back to the UI thread, and nothing happens while billingprocess is
     * null.
     */
    void refreshBilling() {
        if (billingprocess != null) {
            Thread thread = new Thread(() -> {
                if (billingprocess.loadOwnedPurchasesFromGoogle()) {
                    runOnUiThread(BuyCoinsActivity.this::onPurchaseHistoryRestored);
                }
            });
            thread.start();
        }
    }

    /**
     * Releases the billing connection when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingprocess != null) {
            billingRelease();
        }
    }

    void billingRelease() {
        if (billingprocess != null) {
            billingprocess.release();
        }
    }

    /**
     * Each purchase method launches the store flow for one product, and the result comes back
     * through onProductPurchased.
     */
    private void purchase200Coins() {
        billingprocess.purchase(activity, "com.dalmevo.200");
    }

    private void purchase600Coins() {
        billingprocess.purchase(activity, "com.dalmevo.600");
    }

    private void purchase1000Coins() {
        billingprocess.purchase(activity, "com.dalmevo.1000");
    }

    private void purchase10000Coins() {
        billingprocess.purchase(activity, "com.dalmevo.10000");
    }
}
