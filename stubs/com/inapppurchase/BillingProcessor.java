// Stand-in for the in-app billing library's BillingProcessor (package com.inapppurchase, which no
// registry serves). It answers unpaid: nothing can be bought here, and the owned lists come from
// the in-memory store below, which the stand-in itself never fills; only the tests' OwnedPurchases does.
package com.inapppurchase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** The error code reported when a purchase or subscription is asked for: billing unavailable. */
    private static final int BILLING_UNAVAILABLE = 3;

    // Owned items by product id. The app never adds to these; only the tests' OwnedPurchases does.
    static final Map<String, PurchaseData> ownedProducts = new LinkedHashMap<>();
    static final Map<String, PurchaseData> ownedSubscriptions = new LinkedHashMap<>();

    private final IBillingHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    /** Reports onBillingInitialized on the main thread. */
    public void initialize() {
        mainHandler.post(handler::onBillingInitialized);
    }

    /** Buys nothing: reports onBillingError on the main thread. */
    public boolean purchase(Activity activity, String productId) {
        reportUnavailable();
        return false;
    }

    /** Buys nothing: reports onBillingError on the main thread. */
    public boolean subscribe(Activity activity, String productId, String developerPayload) {
        reportUnavailable();
        return false;
    }

    private void reportUnavailable() {
        mainHandler.post(() -> handler.onBillingError(BILLING_UNAVAILABLE,
                new IllegalStateException("Billing is not available here")));
    }

    /** The owned lists are already in the store, so there is nothing to load. */
    public boolean loadOwnedPurchasesFromGoogle() {
        return true;
    }

    public List<String> listOwnedProducts() {
        synchronized (BillingProcessor.class) {
            return new ArrayList<>(ownedProducts.keySet());
        }
    }

    public List<String> listOwnedSubscriptions() {
        synchronized (BillingProcessor.class) {
            return new ArrayList<>(ownedSubscriptions.keySet());
        }
    }

    public SkuDetails getPurchaseListingDetails(String productId) {
        return new SkuDetails(productId);
    }

    public SkuDetails getSubscriptionListingDetails(String productId) {
        return new SkuDetails(productId);
    }

    /** The details of an owned product, or null when it is not owned. */
    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        synchronized (BillingProcessor.class) {
            PurchaseData data = ownedProducts.get(productId);
            return data == null ? null : new TransactionDetails(data);
        }
    }

    /** The details of an owned subscription, or null when it is not owned. */
    public TransactionDetails getSubscriptionTransactionDetails(String productId) {
        synchronized (BillingProcessor.class) {
            PurchaseData data = ownedSubscriptions.get(productId);
            return data == null ? null : new TransactionDetails(data);
        }
    }

    /** Drops the callbacks not yet delivered. */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
