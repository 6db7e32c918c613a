/*
 * Holds plan names in lowercase; NONE is the empty string, meaning no plan.
 */
package com.dalmevo.sfriends.model;

public class SubscriptionPlan {

    public static final String MONTHLY = "monthly";
    public static final String ANNUALLY = "annually";

    public static final String NONE = "";
}
