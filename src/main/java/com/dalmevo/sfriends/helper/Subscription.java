/*
 * Reports whether the stored profile has its monthly or annual subscription flag set, and returns
 * false when Prefs has no profile. Each lookup uses the application context.
 */
package com.dalmevo.sfriends.helper;

import android.content.Context;

import com.dalmevo.sfriends.Prefs;

public class Subscription {

    public static boolean subscribed(Context context) {

        if (Prefs.getInstance().getProfile(context.getApplicationContext()) == null) {

            return false;
        }

        return Prefs.getInstance().getProfile(context.getApplicationContext()).isMonthlySubscriptionActive() || Prefs.getInstance().getProfile(context.getApplicationContext()).isAnnuallySubscriptionActive();
    }
}
