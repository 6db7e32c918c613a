/*
 * Persists the rate-us counter as an int in a private SharedPreferences file; ADRateUs reads it
 * and writes back the value plus one.
 */
package com.dalmevo.sfriends.helper;

import android.content.Context;

public class ADSettings {

    private static final String RATE_US_COUNTER = "rate_us";
    private static final String USER_PREFERENCES = "myhelper_settings";


    public static void setRateUsCounter(Context context, int value) {

        context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(RATE_US_COUNTER, value).apply();
    }

    public static int getRateUsCounter(Context context) {

        // A missing key yields 0, so a fresh install starts counting at 0.
        return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE).getInt(RATE_US_COUNTER, 0);
    }
}
