/*
 * Keeps a single purchase record of package, product, token and coin count in its own private
 * preferences file. set overwrites all four fields together, clear removes them, and isNotEmpty
 * reports whether a complete record is present. Each getter reads the file afresh and returns an
 * empty string or zero for a field that was never written.
 */
package com.dalmevo.sfriends;

import android.content.Context;
import android.content.SharedPreferences;

public class InAppPurchaseCache {

    private static final String IN_APP_PREFERENCES = "in_app_cache_prefs";

    private static final String PACKAGE_NAME = "package_name";
    private static final String PRODUCT_ID = "product_id";
    private static final String TOKEN = "token";
    private static final String COINS = "coins";

    public static void set(Context context, String packageName, String productId, String token, int coins) {
        SharedPreferences.Editor editor = context.getSharedPreferences(IN_APP_PREFERENCES, 0).edit();
        editor.putString(PACKAGE_NAME, packageName);
        editor.putString(PRODUCT_ID, productId);
        editor.putString(TOKEN, token);
        editor.putInt(COINS, coins);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getter called right after sees the new values.
        editor.apply();
    }

    public static void clear(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(IN_APP_PREFERENCES, 0).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * True only if all four fields differ from their defaults, so a record stored with 0 coins
     * counts as empty.
     */
    public static boolean isNotEmpty(Context context) {
        return !getPackageName(context).equals("") && !getProductId(context).equals("") && !getToken(context).equals("") && getCoins(context) != 0;
    }

    public static String getPackageName(Context context) {
        return context.getSharedPreferences(IN_APP_PREFERENCES, 0).getString(PACKAGE_NAME, "");
    }

    public static String getProductId(Context context) {
        return context.getSharedPreferences(IN_APP_PREFERENCES, 0).getString(PRODUCT_ID, "");
    }

    public static String getToken(Context context) {
        return context.getSharedPreferences(IN_APP_PREFERENCES, 0).getString(TOKEN, "");
    }

    public static int getCoins(Context context) {
        return context.getSharedPreferences(IN_APP_PREFERENCES, 0).getInt(COINS, 0);
    }

}
