/*
 * The home screen hosts a three-page pager (members, popular members, social account requests),
 * and each page has its own filter object that the page fragments read back through the public
 * getters. On create the activity starts billing, builds the three filters and the views, then
 * fetches the signed-in profile. The profile callback stores the profile in Prefs, may block an
 * under-16 user from an EU country, resends cached coin purchases, and routes to an update,
 * accounts or subscription screen. Billing callbacks report subscriptions and coin packs to the
 * server through WebApi and reload the profile when the server answers, each time setting the
 * matching listener on webApi.myInterfaces just before sending the request.
 */
package com.dalmevo.sfriends.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalmevo.sfriends.BuildConfig;
import com.dalmevo.sfriends.InAppPurchaseCache;
import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.fragment.MembersFragment;
import com.dalmevo.sfriends.fragment.PopularMembersFragment;
import com.dalmevo.sfriends.fragment.SocialAccountRequestFragment;
import com.dalmevo.sfriends.helper.ADAlert;
import com.dalmevo.sfriends.helper.ADCountry;
import com.dalmevo.sfriends.helper.ADDate;
import com.dalmevo.sfriends.helper.ADInAppPurchase;
import com.dalmevo.sfriends.helper.ADWeb;
import com.dalmevo.sfriends.helper.Subscription;
import com.dalmevo.sfriends.model.ProfileFilter;
import com.dalmevo.sfriends.model.SocialAccountRequestFilter;
import com.dalmevo.sfriends.request.WebApi;
import com.inapppurchase.BillingProcessor;
import com.inapppurchase.PurchaseData;
import com.inapppurchase.PurchaseState;
import com.inapppurchase.SkuDetails;
import com.inapppurchase.TransactionDetails;
import com.ogury.cm.OguryChoiceManager;
import com.ogury.cm.OguryConsentListener;
import com.ogury.core.OguryError;
import com.ogury.ed.OguryThumbnailAd;
import com.ogury.ed.OguryThumbnailAdListener;
import com.ogury.sdk.Ogury;
import com.ogury.sdk.OguryConfiguration;
import com.onesignal.OneSignal;

import java.util.Arrays;

public class HomeActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler{

    /**
     * Replaced by a fresh adapter whenever a filter screen returns a new filter, so the fragments
     * rebuild with the current filter.
     */
    ViewPager viewPager;
    Button btnMembers, btnPopular, btnProfile, btnFilter, btnRequests;
    ADAlert alert;
    ProfileFilter profileFilter, popularProfileFilter;
    View dotViewRequests, dotViewProfile;
    TextView txtTitle;
    WebApi webApi;
    SocialAccountRequestFilter socialAccountRequestFilter;
    /**
     * A 1-based page index (1 members, 2 popular, 3 requests), while the pager itself uses 0-based
     * items. It is updated from the scroll callback and read by the filter button to pick the
     * filter and request code. It starts at 1 to match the pager's first page.
     */
    private int viewPosition = 1;
    /**
     * Alias for this, so anonymous listeners such as the billing and ad callbacks can pass the
     * activity itself rather than the inner class.
     */
    Activity activity = this;

    /**
     * Kept as a field so the listener's onAdLoaded can show the same instance after the
     * asynchronous load completes.
     */
    private OguryThumbnailAd thumbnailAd;
    /**
     * Both outcomes are ignored, so the thumbnail ad is loaded whatever consent answer is given.
     */
    private final OguryConsentListener oguryConsentListener = new OguryConsentListener() {
        @Override
        public void onComplete(OguryChoiceManager.Answer answer) {
        }

        @Override
        public void onError(OguryError oguryError) {

        }
    };

    /**
     * The filters are built before initViews because initViewPager creates the fragments, which
     * read the filters through the getters. The popular filter is a fresh default that differs
     * from the members filter only by order 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        webApi = new WebApi();
        alert = new ADAlert(this);
        initInAppPurchase();
        profileFilter = ProfileFilter.getDefault();
        popularProfileFilter = ProfileFilter.getDefault();
        popularProfileFilter.setOrder(1);
        socialAccountRequestFilter = SocialAccountRequestFilter.getDefault();
        initViews();
    }

    /**
     * The views must be found before getMyProfile runs, because its callback writes to txtTitle
     * and dotViewProfile. The pending-count request follows the lookup of dotViewRequests for the
     * same reason.
     */
    private void initViews(){
        btnProfile = findViewById(R.id.btn_profile);
        btnProfile.setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), ProfileActivity.class)));

        btnFilter = findViewById(R.id.btn_filter);
        // The request code equals viewPosition, so onActivityResult knows which filter came back.
        // For example, on the popular page viewPosition is 2, popularProfileFilter is sent with
        // code 2, and the result replaces that filter and reselects pager item 1. Any other
        // viewPosition does nothing.
        btnFilter.setOnClickListener(view -> {
            if (viewPosition == 1) {
                Intent intent = new Intent(getApplicationContext(), FilterMembersActivity.class);
                intent.putExtra("filter", profileFilter);
                startActivityForResult(intent, 1);
            } else if (viewPosition == 2) {
                Intent intent = new Intent(getApplicationContext(), FilterMembersActivity.class);
                intent.putExtra("filter", popularProfileFilter);
                startActivityForResult(intent, 2);
            } else if (viewPosition == 3) {
                Intent intent = new Intent(getApplicationContext(), FilterSocialAccountRequestActivity.class);
                intent.putExtra("filter", socialAccountRequestFilter);
                startActivityForResult(intent, 3);
            }
        });
        dotViewRequests = findViewById(R.id.dot_view_requests);
        getSocialAccountRequestPendingCount();

        btnMembers = findViewById(R.id.btn_members);
        btnMembers.setOnClickListener(view -> viewPager.setCurrentItem(0, true));

        btnPopular = findViewById(R.id.btn_popular);
        btnPopular.setOnClickListener(view -> viewPager.setCurrentItem(1, true));

        btnRequests = findViewById(R.id.btn_requests);
        btnRequests.setOnClickListener(view -> viewPager.setCurrentItem(2, true));
        dotViewProfile = findViewById(R.id.dot_view_profile);
        txtTitle = findViewById(R.id.txt_title);

        initViewPager();
        getMyProfile();
    }

    /**
     * The listener is set before the request is sent so the reply finds it. The reply is wrapped
     * in runOnUiThread because it changes a view. Only a count above zero shows the dot, and zero
     * hides it with GONE.
     */
    private void getSocialAccountRequestPendingCount(){
        webApi.myInterfaces.setOnGetSocialAccountRequestPendingCount(pendingCount -> runOnUiThread(() -> {
            if (pendingCount > 0) {
                dotViewRequests.setVisibility(View.VISIBLE);
            } else {
                dotViewRequests.setVisibility(View.GONE);
            }
        }));
        webApi.getSocialAccountRequestPendingCount(getApplicationContext());
    }

    /**
     * Called again after each filter change. Giving the pager a new adapter makes it create new
     * fragments that read the updated filters. With three pages, an offscreen limit of 2 keeps
     * every page alive. Behavior 1 is FragmentPagerAdapter's resume-only-current-fragment mode.
     */
    private void initViewPager(){
        viewPager = findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(2);
        HomeActivity.MyViewPagerAdapter pagerAdapter = new HomeActivity.MyViewPagerAdapter(getSupportFragmentManager(), 1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                getSocialAccountRequestPendingCount();
                // Maps pager item i to viewPosition i + 1 and turns only that page's button black,
                // leaving the other two gray.
                switch (i){
                    case 0:
                        viewPosition = 1;
                        btnMembers.setTextColor(getResources().getColor(R.color.colorBlack));
                        btnPopular.setTextColor(getResources().getColor(R.color.colorGray));
                        btnRequests.setTextColor(getResources().getColor(R.color.colorGray));
                        break;
                    case 1:
                        viewPosition = 2;
                        btnMembers.setTextColor(getResources().getColor(R.color.colorGray));
                        btnPopular.setTextColor(getResources().getColor(R.color.colorBlack));
                        btnRequests.setTextColor(getResources().getColor(R.color.colorGray));
                        break;
                    case 2:
                        viewPosition = 3;
                        btnMembers.setTextColor(getResources().getColor(R.color.colorGray));
                        btnPopular.setTextColor(getResources().getColor(R.color.colorGray));
                        btnRequests.setTextColor(getResources().getColor(R.color.colorBlack));
                        break;
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * The "me" request has three outcomes. Success with no existing profile opens profile
     * completion. A returned profile is stored and drives the checks below. Anything else retries.
     */
    private void getMyProfile(){
        webApi.myInterfaces.setOnGetProfile((success, exists, profile, appInfo) -> runOnUiThread(() -> {
            if(success && !exists){
                startActivity(new Intent(getApplicationContext(), CompleteProfileActivity.class));
            }else if(profile != null){
                // The profile, app info and id are stored before any check, because verifyUser and
                // removeSubscription read the profile back from Prefs.
                Prefs.getInstance().setProfile(getApplicationContext(), profile);
                Prefs.getInstance().setAppInfo(getApplicationContext(), appInfo);
                Prefs.getInstance().setProfileId(getApplicationContext(), profile.get_id());
                // Tags this device with the profile id for OneSignal push targeting.
                OneSignal.sendTag("profileId", profile.get_id());


                // A blocked user returns here, which skips the ad, the profile dot, the coin
                // resend, the title and the routing.
                if(verifyUser(Prefs.getInstance().getProfile(getApplicationContext()).getCountry())){
                    return;
                }

                if(!Subscription.subscribed(getApplicationContext())){
                    loadAndShowOguryThumbnailAd();
                }

                // The profile dot is hidden only when every condition holds: featured, a non-empty
                // bio and image URL, and at least 100 coins. For example, 99 coins still shows the
                // dot.
                if(profile.isFeatured()
                        && !profile.getBio().equals("")
                        && !profile.getImageUrl().equals("")
                        && 100 <= profile.getCoins()){
                    dotViewProfile.setVisibility(View.GONE);
                }else{
                    dotViewProfile.setVisibility(View.VISIBLE);
                }

                // Coins from a purchase the server has not confirmed are resent on each profile
                // load. The cache is cleared only when the save reports success, so a failed save
                // is tried again on the next load.
                if(InAppPurchaseCache.isNotEmpty(getApplicationContext())){
                    webApi.myInterfaces.setOnSaveCoins(saved -> runOnUiThread(() -> {
                        if(saved){
                            InAppPurchaseCache.clear(getApplicationContext());
                        }
                    }));
                    webApi.saveCoins(getApplicationContext(), InAppPurchaseCache.getCoins(getApplicationContext()));
                }

                if(Subscription.subscribed(getApplicationContext())){
                    txtTitle.setText("SFriends Plus");
                }else{
                    txtTitle.setText("SFriends");
                }

                // The checks run in order and at most one screen opens. An update prompt comes
                // first, when the server's package name differs or its version code is above this
                // build's (build 10 against server 11 prompts). Then the accounts screen opens if
                // no social accounts exist, and otherwise the subscription screen opens if the
                // free trial is unused and no subscription is active.
                if(!appInfo.getPackageName().equals(getApplicationContext().getPackageName()) ||
                        BuildConfig.VERSION_CODE < appInfo.getVersionCode()){
                    showUpdateAppAlert(appInfo.getTitle(), appInfo.getMessage(), appInfo.getGooglePlayUrl());
                }else if(profile.getAccountsCount() == 0){
                    startActivity(new Intent(getApplicationContext(), MyAccountsActivity.class));
                }else if(!profile.isFreeTrialUsed() && !Subscription.subscribed(getApplicationContext())){
                    startActivity(new Intent(getApplicationContext(), SubscriptionActivity.class));
                }
            }else{
                // A failed load is tried again after 3 seconds while this screen lives.
                new Handler().postDelayed(() -> {
                    if(!isDestroyed()) getMyProfile();
                }, 3 * 1000);
            }
        }));
        webApi.getProfile("me", getApplicationContext());
    }

    /**
     * Starts the Ogury SDK and asks for consent before creating and loading the thumbnail ad. It
     * is only called for users without a subscription.
     */
    private void loadAndShowOguryThumbnailAd(){
        Ogury.start(new OguryConfiguration.Builder(this, "OGY-XXXXXXXXXXXX").build());
        OguryChoiceManager.ask(this, oguryConsentListener);

        thumbnailAd = new OguryThumbnailAd(this, "YOUR_OGURY_THUMBNAIL_AD_UNIT_ID");
        thumbnailAd.load();
        // The ad is shown from onAdLoaded with the activity, and the other events are ignored.
        thumbnailAd.setListener(new OguryThumbnailAdListener() {
            @Override
            public void onAdLoaded() {
                thumbnailAd.show(activity);
            }

            @Override
            public void onAdError(OguryError oguryError) {

            }

            @Override
            public void onAdDisplayed() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Returns true only when the country is in the EU list and the age worked out from the stored
     * birthday in milliseconds is below 16. For example, an EU user aged 15 is blocked, while a
     * 15-year-old outside that list passes. The blocking alert cannot be cancelled, and its single
     * item requests account deletion.
     */
    private boolean verifyUser(String country){
        if(Arrays.asList(ADCountry.EU_COUNTRY_ARRAY_LIST).contains(country)){
            ADDate adDate = ADDate.getInstance();
            if(adDate.milliSecondToAge(Prefs.getInstance().getProfile(getApplicationContext()).getBirthday()) < 16){
                alert.setOnListItemSelected(i -> runOnUiThread(() -> {
                    webApi.myInterfaces.setOnDeleteUser(deleted -> runOnUiThread(() -> {
                        // A successful deletion logs out locally and reopens MainActivity with
                        // CLEAR_TOP. A failure shows an error only while this activity is not
                        // finishing.
                        if(deleted){
                            WebApi.getInstance().logoutLocal(getApplicationContext());
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }else if(!isFinishing()){
                            alert.show("Unable to delete your account, please try again later.");
                        }
                    }));
                    webApi.deleteUser(getApplicationContext());
                }));
                alert.setCancelable(false);
                alert.showList("You must be 16 years or older to use this app.", new String[]{"I understand"});
                return true;
            }
        }
        return false;
    }

    /**
     * The alert cannot be cancelled, and choosing its option opens the given store URL. Because
     * the alert stays up, the user cannot continue on this build.
     */
    public void showUpdateAppAlert(String title, String text, String url){
        alert.setCancelable(false);
        alert.setOnItemSelected(i -> ADWeb.openURL(getApplicationContext(), url));
        alert.showSelector(title, text, "", "OK");
    }

    /**
     * Set by a first back press and reset by a 3-second timer. A second press inside that window
     * sends the user to the launcher home screen instead of finishing this activity.
     */
    private boolean exit = false;
    @Override
    public void onBackPressed() {
        if (exit) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } else {
            Toast.makeText(getApplicationContext(), "Press back again to exit", Toast.LENGTH_SHORT).show();
            exit = true;
            new Handler().postDelayed(() -> exit = false, 3 * 1000);
        }
    }

    /**
     * The fragments read the current filters through these getters. After a filter result the
     * field is replaced and the pager is rebuilt, so the new fragments see the new value.
     */
    public ProfileFilter getProfileFilter(){
        return profileFilter;
    }

    public ProfileFilter getPopularProfileFilter(){
        return popularProfileFilter;
    }

    public SocialAccountRequestFilter getSocialAccountRequestFilter(){
        return socialAccountRequestFilter;
    }

    /**
     * Position 0 is members, 1 is popular, and any other position falls through to the requests
     * fragment. With getCount 3, positions only run from 0 to 2.
     */
    private static class MyViewPagerAdapter extends FragmentPagerAdapter {

        private MyViewPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public Fragment getItem(int position) {

            if(position == 0){
                return MembersFragment.instance();
            }else if(position == 1){
                return PopularMembersFragment.instance();
            }else {
                return SocialAccountRequestFragment.instance();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Each request code is the 1-based page that opened the filter screen. An OK result with
     * extras replaces that page's filter, rebuilds the pager and selects the 0-based item (code 1
     * selects item 0). A cancelled result or missing extras leaves the filter unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1){
            if(resultCode == Activity.RESULT_OK && data != null){
                Bundle bundle = data.getExtras();
                if(bundle != null){
                    profileFilter = (ProfileFilter) bundle.get("filter");
                    initViewPager();
                    viewPager.setCurrentItem(0);
                }
            }
        }else if(requestCode == 2){
            if(resultCode == Activity.RESULT_OK && data != null){
                Bundle bundle = data.getExtras();
                if(bundle != null){
                    popularProfileFilter = (ProfileFilter) bundle.get("filter");
                    initViewPager();
                    viewPager.setCurrentItem(1);
                }
            }
        }else if(requestCode == 3){
            if(resultCode == Activity.RESULT_OK && data != null){
                Bundle bundle = data.getExtras();
                if(bundle != null){
                    socialAccountRequestFilter = (SocialAccountRequestFilter) bundle.get("filter");
                    initViewPager();
                    viewPager.setCurrentItem(2);
                }
            }
        }
    }

    //in-app purchase
    private BillingProcessor billingprocess;
    /**
     * The processor is created with the public key and this activity as its handler. initialize
     * later leads to onBillingInitialized, which starts the first refresh of owned purchases.
     */
    void initInAppPurchase(){
        BillingProcessor.isIabServiceAvailable(activity);

        billingprocess = new BillingProcessor(activity, ADInAppPurchase.base64EncodedPublicKey, this);
        billingprocess.initialize();
    }

    /**
     * Each successful subscription purchase is reported as a "Monthly" or "Annually" plan
     * according to its product id, and the profile is reloaded when the server replies. Purchases
     * in any other state are ignored.
     */
    @Override
    public void onProductPurchased(String s, TransactionDetails details){
        if (details != null && details.purchaseInfo != null &&
                details.purchaseInfo.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully &&
                details.purchaseInfo.purchaseData.productId.equals("com.dalmevo.addfrnd_plus")) {
            webApi.myInterfaces.setOnUpdateSubscriptions(saved -> getMyProfile());
            webApi.updateSubscription(getApplicationContext(), details.purchaseInfo.purchaseData, "Monthly");
        }

        if (details != null && details.purchaseInfo != null &&
                details.purchaseInfo.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully &&
                details.purchaseInfo.purchaseData.productId.equals("com.dalmevo.subscription.annually")) {
            webApi.myInterfaces.setOnUpdateSubscriptions(saved -> getMyProfile());
            webApi.updateSubscription(getApplicationContext(), details.purchaseInfo.purchaseData, "Annually");
        }


        // Each of the four coin pack ids maps to a fixed amount of 200, 600, 1000 or 10000. The
        // purchase is written to InAppPurchaseCache before saveCoins, so an interrupted save is
        // resent by getMyProfile. A successful save clears the cache and reloads the profile to
        // show the new balance.
        if (details != null && details.purchaseInfo != null &&
                details.purchaseInfo.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully) {

            PurchaseData purchaseData = details.purchaseInfo.purchaseData;

            switch (details.purchaseInfo.purchaseData.productId){
                case "com.dalmevo.200":
                    InAppPurchaseCache.set(getApplicationContext(), purchaseData.packageName, purchaseData.productId, purchaseData.purchaseToken,200);
                    webApi.myInterfaces.setOnSaveCoins(saved -> runOnUiThread(() -> {
                        if(saved){
                            InAppPurchaseCache.clear(getApplicationContext());
                            getMyProfile();
                        }
                    }));
                    webApi.saveCoins(getApplicationContext(), 200);
                    break;
                case "com.dalmevo.600":
                    InAppPurchaseCache.set(getApplicationContext(), purchaseData.packageName, purchaseData.productId, purchaseData.purchaseToken,600);
                    webApi.myInterfaces.setOnSaveCoins(saved -> runOnUiThread(() -> {
                        if(saved){
                            InAppPurchaseCache.clear(getApplicationContext());
                            getMyProfile();
                        }
                    }));
                    webApi.saveCoins(getApplicationContext(), 600);
                    break;
                case "com.dalmevo.1000":
                    InAppPurchaseCache.set(getApplicationContext(), purchaseData.packageName, purchaseData.productId, purchaseData.purchaseToken,1000);
                    webApi.myInterfaces.setOnSaveCoins(saved -> runOnUiThread(() -> {
                        if(saved){
                            InAppPurchaseCache.clear(getApplicationContext());
                            getMyProfile();
                        }
                    }));
                    webApi.saveCoins(getApplicationContext(), 1000);
                    break;
                case "com.dalmevo.10000":
                    InAppPurchaseCache.set(getApplicationContext(), purchaseData.packageName, purchaseData.productId, purchaseData.purchaseToken,10000);
                    webApi.myInterfaces.setOnSaveCoins(saved -> runOnUiThread(() -> {
                        if(saved){
                            InAppPurchaseCache.clear(getApplicationContext());
                            getMyProfile();
                        }
                    }));
                    webApi.saveCoins(getApplicationContext(), 10000);
                    break;
            }
        }

        // Re-reads the owned purchases so the server state matches the store after every purchase
        // event.
        refreshBilling();
    }

    /**
     * Runs on the main thread after refreshBilling. Each owned subscription is reported with its
     * plan name, and if none are owned, removeSubscription clears any plan the stored profile
     * still marks as active. Owned coin packs then follow the same cache-then-save path as a new
     * purchase.
     */
    @Override
    public void onPurchaseHistoryRestored() {
        for (String sku : billingprocess.listOwnedSubscriptions()) {
            SkuDetails skuDetails = billingprocess.getSubscriptionListingDetails(sku);
            TransactionDetails transactionDetails = billingprocess.getSubscriptionTransactionDetails(sku);

            if(skuDetails.productId != null && skuDetails.productId.equals("com.dalmevo.addfrnd_plus") && transactionDetails != null && transactionDetails.purchaseInfo != null) {
                webApi.myInterfaces.setOnUpdateSubscriptions(saved -> getMyProfile());
                webApi.updateSubscription(getApplicationContext(), transactionDetails.purchaseInfo.purchaseData, "Monthly");
            }
            if(skuDetails.productId != null && skuDetails.productId.equals("com.dalmevo.subscription.annually") && transactionDetails != null && transactionDetails.purchaseInfo != null) {
                webApi.myInterfaces.setOnUpdateSubscriptions(saved -> getMyProfile());
                webApi.updateSubscription(getApplicationContext(), transactionDetails.purchaseInfo.purchaseData, "Annually");
            }
        }

        if(billingprocess.listOwnedSubscriptions().size() == 0){
            removeSubscription();
        }

        for (String sku : billingprocess.listOwnedProducts()) {
            SkuDetails skuDetails = billingprocess.getPurchaseListingDetails(sku);
            TransactionDetails transactionDetails = billingprocess.getPurchaseTransactionDetails(sku);
            if(skuDetails.productId != null && transactionDetails != null && transactionDetails.purchaseInfo != null) {
                PurchaseData purchaseData = transactionDetails.purchaseInfo.purchaseData;

                switch (skuDetails.productId){
                    case "com.dalmevo.200":
                        InAppPurchaseCache.set(getApplicationContext(), purchaseData.packageName, purchaseData.productId, purchaseData.purchaseToken,200);
                        webApi.myInterfaces.setOnSaveCoins(saved -> runOnUiThread(() -> {
                            if(saved){
                                InAppPurchaseCache.clear(getApplicationContext());
                                getMyProfile();
                            }
                        }));
                        webApi.saveCoins(getApplicationContext(), 200);
                        break;
                    case "com.dalmevo.600":
                        InAppPurchaseCache.set(getApplicationContext(), purchaseData.packageName, purchaseData.productId, purchaseData.purchaseToken,600);
                        webApi.myInterfaces.setOnSaveCoins(saved -> runOnUiThread(() -> {
                            if(saved){
                                InAppPurchaseCache.clear(getApplicationContext());
                                getMyProfile();
                            }
                        }));
                        webApi.saveCoins(getApplicationContext(), 600);
                        break;
                    case "com.dalmevo.1000":
                        InAppPurchaseCache.set(getApplicationContext(), purchaseData.packageName, purchaseData.productId, purchaseData.purchaseToken,1000);
                        webApi.myInterfaces.setOnSaveCoins(saved -> runOnUiThread(() -> {
                            if(saved){
                                InAppPurchaseCache.clear(getApplicationContext());
                                getMyProfile();
                            }
                        }));
                        webApi.saveCoins(getApplicationContext(), 1000);
                        break;
                    case "com.dalmevo.10000":
                        InAppPurchaseCache.set(getApplicationContext(), purchaseData.packageName, purchaseData.productId, purchaseData.purchaseToken,10000);
                        webApi.myInterfaces.setOnSaveCoins(saved -> runOnUiThread(() -> {
                            if(saved){
                                InAppPurchaseCache.clear(getApplicationContext());
                                getMyProfile();
                            }
                        }));
                        webApi.saveCoins(getApplicationContext(), 10000);
                        break;
                }
            }
        }
    }

    /**
     * Does nothing until a profile has been stored. Each plan flagged active is removed
     * separately, so a profile with both flags sends two removal requests.
     */
    private void removeSubscription(){
        if(Prefs.getInstance().getProfile(getApplicationContext()) == null){
            return;
        }

        if(Prefs.getInstance().getProfile(getApplicationContext()).isMonthlySubscriptionActive()){
            webApi.myInterfaces.setOnRemoveSubscriptions(saved -> getMyProfile());
            webApi.removeSubscription(getApplicationContext(), "Monthly");
        }
        if(Prefs.getInstance().getProfile(getApplicationContext()).isAnnuallySubscriptionActive()){
            webApi.myInterfaces.setOnRemoveSubscriptions(saved -> getMyProfile());
            webApi.removeSubscription(getApplicationContext(), "Annually");
        }
    }


    @Override
    public void onBillingInitialized() {
        refreshBilling();
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {

    }

    /**
     * loadOwnedPurchasesFromGoogle runs on a new thread so the main thread is not blocked. Only a
     * successful load triggers onPurchaseHistoryRestored, and that is posted back to the main
     * thread. The null check skips the refresh if billing was never created.
     */
    void refreshBilling(){
        if(billingprocess != null) {
            new Thread(() -> {
                boolean refreshed = billingprocess.loadOwnedPurchasesFromGoogle();
                if(refreshed) {
                    runOnUiThread(this::onPurchaseHistoryRestored);
                }
            }).start();
        }
    }
    /**
     * Releases the billing processor so it is not left bound after the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingprocess != null)
            billingRelease();
    }

    void  billingRelease(){
        if(billingprocess != null)
            billingprocess.release();
    }
}
