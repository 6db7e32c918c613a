package com.inapppurchase;

import java.util.Date;

/** Test code alone: fills and empties the billing stand-in's owned lists, which the app never does. */
public final class OwnedPurchases {

    private OwnedPurchases() {
    }

    /** Puts an owned purchase (state PurchasedSuccessfully) into the store, as a subscription or as a product. */
    public static void add(boolean subscription, String productId, String purchaseToken,
                           String orderId, String packageName, long purchaseTime) {
        PurchaseData data = new PurchaseData();
        data.productId = productId;
        data.purchaseToken = purchaseToken;
        data.orderId = orderId;
        data.packageName = packageName;
        data.purchaseTime = new Date(purchaseTime);
        data.purchaseState = PurchaseState.PurchasedSuccessfully;
        data.autoRenewing = subscription;
        data.developerPayload = "";
        synchronized (BillingProcessor.class) {
            (subscription ? BillingProcessor.ownedSubscriptions : BillingProcessor.ownedProducts).put(productId, data);
        }
    }

    /** Empties the store. */
    public static void clear() {
        synchronized (BillingProcessor.class) {
            BillingProcessor.ownedProducts.clear();
            BillingProcessor.ownedSubscriptions.clear();
        }
    }
}
