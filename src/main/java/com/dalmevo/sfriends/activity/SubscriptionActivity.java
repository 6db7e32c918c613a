/*
 * Shows the premium subscription screen, where the user picks an annual or monthly plan and starts
 * a purchase or free trial through an in-app billing processor. onCreate reads the saved
 * free-trial flag and default plan, starts billing, then builds the views. subscriptionPlan is the
 * shared state: the radio rows set it, and the start button, texts and terms read it. Billing
 * callbacks arrive through the IBillingHandler methods. A finished purchase or a reload of owned
 * purchases sends the purchase data to the server via WebApi and opens the home screen when the
 * server call reports back; the processor is released in onDestroy.
 */
package com.dalmevo.sfriends.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.helper.ADAlert;
import com.dalmevo.sfriends.helper.ADInAppPurchase;
import com.dalmevo.sfriends.helper.ADRateUs;
import com.dalmevo.sfriends.helper.ADText;
import com.dalmevo.sfriends.helper.ADWeb;
import com.dalmevo.sfriends.request.Url;
import com.dalmevo.sfriends.request.WebApi;
import com.inapppurchase.BillingProcessor;
import com.inapppurchase.PurchaseState;
import com.inapppurchase.SkuDetails;
import com.inapppurchase.TransactionDetails;

import java.util.List;

public class SubscriptionActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    Button btnBack, btnReport;
    TextView txtTitle;
    TextView txtSubscriptionInfo1, txtSubscriptionInfo2;

    TextView txtAfterFreeTrial;
    RelativeLayout relativeLayoutAnnualSubscription;
    ImageView imgAnnualSubscriptionRadio;
    LinearLayout linearLayoutMonthlySubscription;
    ImageView imgMonthlySubscriptionRadio;
    Button btnStartSubscription;
    TextView txtTermsTitle;
    TextView txtTerms;

    /**
     * Read from the stored profile in onCreate; true switches the texts to the paid subscription
     * wording, false to the free-trial wording.
     */
    boolean freeTrialUsed = false;
    /**
     * Holds "annually", "monthly" or whatever default plan the stored app info gives; any other
     * value, including empty, leaves both radios off and makes the start button ask the user to
     * choose a plan.
     */
    String subscriptionPlan = "";//annually, monthly

    //helper
    ADAlert alert;

    //Subscriptions
    private BillingProcessor billingprocess;
    /**
     * Same object as this, kept for the billing calls that take an Activity.
     */
    Activity activity = SubscriptionActivity.this;
    WebApi webApi = new WebApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        // Both values must be loaded before initView, since initView renders the texts and radios
        // from them.
        freeTrialUsed = Prefs.getInstance().getProfile(getApplicationContext()).isFreeTrialUsed();
        subscriptionPlan = Prefs.getInstance().getAppInfo(getApplicationContext()).getDefaultPlan();

        // Billing starts before the views exist; onBillingInitialized only starts a background
        // reload, and the UI work it leads to is posted back to the main thread later.
        initInAppPurchase();
        alert = new ADAlert(this);

        initView();
    }

    private void showReportDialog() {
        // Opens the shared report dialog that posts to the feedback endpoint, passing the stored
        // token; the other strings are the texts the dialog shows.
        ADRateUs.report("Subscription",this, Url.API_FEEDBACK,"Report a problem","Please let us know if you have a problem with the subscription. Include your email address below, so we can contact you if needed.","Your report","Send Report","Cancel",Prefs.getInstance().getToken(getApplicationContext()),"Thanks","We have received your report, and will look in to it. We will contact you if we need more information.");
    }

    private void initView() {
        btnBack = (Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> {onBackPressed();
        });
        btnReport = (Button) findViewById(R.id.btn_report);
        btnReport.setOnClickListener(v->showReportDialog());

        txtTitle = (TextView)findViewById(R.id.txt_title);
        txtSubscriptionInfo1 = (TextView)findViewById(R.id.txt_subscription_info1);
        txtSubscriptionInfo2 = (TextView)findViewById(R.id.txt_subscription_info2);
        txtAfterFreeTrial = (TextView)findViewById(R.id.txt_after_7_trial);
        relativeLayoutAnnualSubscription = (RelativeLayout)findViewById(R.id.relativeLayout_annual_subscription);
        relativeLayoutAnnualSubscription.setOnClickListener(view -> {
            onAnnualSubscription();
        });
        imgAnnualSubscriptionRadio = (ImageView)findViewById(R.id.radio_annual_subscription);
        linearLayoutMonthlySubscription = (LinearLayout)findViewById(R.id.linearLayout_monthly_subscription);
        linearLayoutMonthlySubscription.setOnClickListener(view -> {
            onMonthlySubscription();
        });
        imgMonthlySubscriptionRadio = (ImageView)findViewById(R.id.radio_monthly_subscription);
        btnStartSubscription = (Button)findViewById(R.id.btn_start_subscription);
        // Dispatches on the currently selected plan; with no recognised plan it only shows a hint
        // alert instead of buying.
        btnStartSubscription.setOnClickListener(view -> {
            //purchase plan here
            switch (subscriptionPlan){
                case "annually":
                    purchaseAnnuallySubscription();
                    break;
                case "monthly":
                    purchaseMonthlySubscription();
                    break;
                default:
                    selectSubscriptionPlan();
                    break;
            }
        });
        txtTermsTitle = (TextView)findViewById(R.id.txt_terms_title);
        txtTerms = (TextView)findViewById(R.id.txt_terms);
        txtTerms.setOnClickListener(view -> showTermsAndPrivacy());

        // Called once unconditionally so the title, button and trial note are set even when the
        // stored plan matches no case; for a known plan the switch below then selects the radio,
        // which refreshes the texts a second time.
        updateSubscriptionInfo();
        switch (subscriptionPlan){
            case "annually": onAnnualSubscription();break;
            case "monthly": onMonthlySubscription();break;
        }
    }

    private void selectSubscriptionPlan(){
        alert.show("Choose a plan","Select a plan");
    }

    private void onAnnualSubscription(){
        // Radios are drawn by swapping on and off icons, so each handler sets both images to keep
        // exactly one shown as selected.
        imgAnnualSubscriptionRadio.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_on));
        imgMonthlySubscriptionRadio.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_off));
        subscriptionPlan = "annually";
        updateSubscriptionInfo();
    }

    private void onMonthlySubscription(){
        imgAnnualSubscriptionRadio.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_off));
        imgMonthlySubscriptionRadio.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_on));
        subscriptionPlan = "monthly";
        updateSubscriptionInfo();
    }

    private void updateSubscriptionInfo(){
        // The mode stays the same for the life of the screen, because freeTrialUsed is only read
        // in onCreate; only the plan changes on tap.
        if(freeTrialUsed){
            initSubscription();
        }else{
            initFreeTrial();
        }
    }

    private void initSubscription(){
        txtTitle.setText("Subscription");
        txtSubscriptionInfo1.setText("SFriends Plus");
        txtSubscriptionInfo2.setText("Get access to all this Premium features");
        txtAfterFreeTrial.setVisibility(View.GONE);
        btnStartSubscription.setText("Start Subscription");

        txtTermsTitle.setText("Subscription Terms");
        // Without a recognised plan neither case runs and txtTerms keeps the text it already had.
        switch (subscriptionPlan){
            case "annually":
                txtTerms.setText(ADText.getInstance().bold("Premium annually subscription is $95.88, automatically renews unless canceled from Google Play Account Settings at least 24h before current period ends. Payment is charged to your Google Play Account.\n<Terms of Service>and<Privacy Policy>"));
                break;
            case "monthly":
                txtTerms.setText(ADText.getInstance().bold("Premium monthly subscription is $19.99, automatically renews unless canceled from Google Play Account Settings at least 24h before current period ends. Payment is charged to your Google Play Account.\n<Terms of Service>and<Privacy Policy>"));
                break;
        }
    }

    private void initFreeTrial(){
        txtTitle.setText("Free Trial");
        txtSubscriptionInfo1.setText("Try SFriends Plus for Free");
        txtSubscriptionInfo2.setText("Get free access to all this Premium features");
        txtAfterFreeTrial.setVisibility(View.VISIBLE);
        btnStartSubscription.setText("Start 7-Days Free Trial");

        txtTermsTitle.setText("Free Trial Terms");
        switch (subscriptionPlan){
            case "annually":
                txtTerms.setText(ADText.getInstance().bold("After free trial, Premium annually subscription is $95.88, automatically renews unless canceled from Google Play Account Settings at least 24h before current period ends. Payment is charged to your Google Play Account. Unused portion of free trial is forfeited after purchase.\n<Terms of Service>and<Privacy Policy>"));
                break;
            case "monthly":
                txtTerms.setText(ADText.getInstance().bold("After free trial, Premium monthly subscription is $19.99, automatically renews unless canceled from Google Play Account Settings at least 24h before current period ends. Payment is charged to your Google Play Account. Unused portion of free trial is forfeited after purchase.\n<Terms of Service>and<Privacy Policy>"));
                break;
        }
    }

    private void showTermsAndPrivacy(){
        // The listener is registered before the list is shown; any item other than "Privacy
        // Policy" opens the terms page.
        alert.setOnListItemSelected(item -> {
            if(item.equals("Privacy Policy")) {
                ADWeb.openURL(getApplicationContext(),"https://app.example/privacy");
            } else {
                ADWeb.openURL(getApplicationContext(),"https://app.example/tos");
            }
        });
        alert.showList("",new String[]{"Terms of Service","Privacy Policy"});
    }

    //region Subscription
    void initInAppPurchase(){
        BillingProcessor.isIabServiceAvailable(this);
        // Builds the processor with the public key from ADInAppPurchase and this activity as the
        // handler, so the purchase and initialization callbacks below land here.
        billingprocess = new BillingProcessor(activity, ADInAppPurchase.base64EncodedPublicKey, this);
        billingprocess.initialize();
    }

    private void purchaseMonthlySubscription() {
        // Starts the subscription flow for the monthly product, passing the stored profile id
        // along; the result comes back through onProductPurchased.
        billingprocess.subscribe(activity, "com.dalmevo.addfrnd_plus", Prefs.getInstance().getProfileId(getApplicationContext()));
    }

    private void purchaseAnnuallySubscription() {
        // Same flow for the annual product; the product ids used here must match the ids checked
        // in onProductPurchased and onPurchaseHistoryRestored.
        billingprocess.subscribe(activity, "com.dalmevo.subscription.annually", Prefs.getInstance().getProfileId(getApplicationContext()));
    }

    @Override
    public void onProductPurchased(String s, TransactionDetails transactionDetails) {
        // Only a successful purchase of the monthly product passes; the product id decides the
        // plan label sent to the server, and the annual branch below uses the same checks.
        if(transactionDetails!=null && transactionDetails.purchaseInfo!=null && transactionDetails.purchaseInfo.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully &&  transactionDetails.purchaseInfo.purchaseData.productId.equals("com.dalmevo.addfrnd_plus")) {
            //Active Subscription here.
            Toast.makeText(getApplicationContext(), "Please wait...", Toast.LENGTH_LONG).show();
            // The callback is registered before the request is sent; it opens the home screen on
            // the main thread whatever isSuccess reports.
            webApi.myInterfaces.setOnUpdateSubscriptions(isSuccess -> SubscriptionActivity.this.runOnUiThread(() -> { startActivity(new Intent(getApplicationContext(), HomeActivity.class)); }));
            webApi.updateSubscription(getApplicationContext(), transactionDetails.purchaseInfo.purchaseData, "Monthly");
        }

        if(transactionDetails!=null && transactionDetails.purchaseInfo!=null && transactionDetails.purchaseInfo.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully &&  transactionDetails.purchaseInfo.purchaseData.productId.equals("com.dalmevo.subscription.annually")) {
            //Active Subscription here.
            Toast.makeText(getApplicationContext(), "Please wait...", Toast.LENGTH_LONG).show();
            webApi.myInterfaces.setOnUpdateSubscriptions(isSuccess -> SubscriptionActivity.this.runOnUiThread(() -> { startActivity(new Intent(getApplicationContext(), HomeActivity.class)); }));
            webApi.updateSubscription(getApplicationContext(), transactionDetails.purchaseInfo.purchaseData, "Annually");
        }

        // Runs after either branch, and also when neither matched, reloading owned purchases; this
        // may report the just-bought subscription to the server again through
        // onPurchaseHistoryRestored.
        refreshBilling();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Walks every subscription the processor lists as owned; for each one, the listing details
        // give the product id and the transaction details give the purchase data sent to the
        // server.
        List<String> listOwnedSubscriptions = billingprocess.listOwnedSubscriptions();
        for (String subscriptionId : listOwnedSubscriptions) {
            SkuDetails subscriptionListingDetails = billingprocess.getSubscriptionListingDetails(subscriptionId);
            TransactionDetails subscriptionTransactionDetails = billingprocess.getSubscriptionTransactionDetails(subscriptionId);

            // Unlike onProductPurchased, the purchase state is not checked here; owning the
            // product with purchase info present is enough.
            if (subscriptionListingDetails.productId != null && subscriptionListingDetails.productId.equals("com.dalmevo.addfrnd_plus") && subscriptionTransactionDetails != null && subscriptionTransactionDetails.purchaseInfo != null) {
                //Active Subscription here.
                Toast.makeText(getApplicationContext(), "Please wait...", Toast.LENGTH_LONG).show();
                // Same update-then-navigate sequence as in onProductPurchased, sent with the
                // monthly label.
                webApi.myInterfaces.setOnUpdateSubscriptions(isSuccess -> SubscriptionActivity.this.runOnUiThread(() -> { startActivity(new Intent(getApplicationContext(), HomeActivity.class)); }));
                webApi.updateSubscription(getApplicationContext(), subscriptionTransactionDetails.purchaseInfo.purchaseData, "Monthly");
            }

            if (subscriptionListingDetails.productId != null && subscriptionListingDetails.productId.equals("com.dalmevo.subscription.annually") && subscriptionTransactionDetails != null && subscriptionTransactionDetails.purchaseInfo != null) {
                //Active Subscription here.
                Toast.makeText(getApplicationContext(), "Please wait...", Toast.LENGTH_LONG).show();
                webApi.myInterfaces.setOnUpdateSubscriptions(isSuccess -> SubscriptionActivity.this.runOnUiThread(() -> { startActivity(new Intent(getApplicationContext(), HomeActivity.class)); }));
                // Annual counterpart of the branch above, sent with the annual label.
                webApi.updateSubscription(getApplicationContext(), subscriptionTransactionDetails.purchaseInfo.purchaseData, "Annually");
            }
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {
        // Once billing is ready, owned purchases are reloaded so a subscription bought earlier is
        // reported to the server without a new purchase.
        refreshBilling();
    }

    void refreshBilling()
    {
        if(billingprocess != null)
        {
            // The reload runs on a new thread; only when it returns true is
            // onPurchaseHistoryRestored posted back to the UI thread, where its toasts and
            // activity start must run.
            new Thread(() -> {
                if(billingprocess.loadOwnedPurchasesFromGoogle())
                {
                    runOnUiThread(this::onPurchaseHistoryRestored);
                }

            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing connection when the screen goes away; billingRelease repeats the
        // null check so it can also be called on its own.
        if (billingprocess != null)
            billingRelease();
    }

    void billingRelease() {
        if (billingprocess != null)
            billingprocess.release();
    }
    //endregion
}
