/*
 * Holds the fixed product ids, request code and key string used for in-app billing; it has no
 * behaviour.
 */
package com.dalmevo.sfriends.helper;

public class ADInAppPurchase {
    /**
     * Google Play's static test product, which completes a purchase without a real charge.
     */
    public final static String SKU_TEST                             = "android.test.purchased";

    public final static String SKU_SUBSCRIPTIONS_MONTHLY            = "com.dalmevo.addfrnd_plus";
    public final static String SKU_SUBSCRIPTIONS_ANNUALLY           = "com.dalmevo.subscription.annually";

    /**
     * One-time products; each constant name repeats the number at the end of its id.
     */
    public final static String SKU_200                              = "com.dalmevo.200";
    public final static String SKU_600                              = "com.dalmevo.600";
    public final static String SKU_1000                             = "com.dalmevo.1000";
    public final static String SKU_10000                            = "com.dalmevo.10000";

    public final static int IN_APP_REQUEST_CODE                     = 10001;

    public static String base64EncodedPublicKey                     = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
