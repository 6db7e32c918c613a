/*
 * Holds the app's fixed web addresses and ad identifiers as compile-time constants. Each page URL
 * extends the private base address, the share text puts that base after a line break, and the
 * store link is built from the application id.
 */
package com.dalmevo.sfriends;

public class Config {
    private static final String URL_MAIN = "https://app-site.example";
    public static final String URL_FAQ = URL_MAIN + "/faq";
    public static final String URL_TOS = URL_MAIN + "/tos";
    public static final String URL_MY_DATA = URL_MAIN + "/mydata";
    public static final String URL_PRIVACY = URL_MAIN + "/privacy";

    public static final String URL_SHARE = "Friends on Snapchat, Kik and Instagram\n" + URL_MAIN;

    public static final String GOOGLE_PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;

    public static final String OGURY_ASSET_KEY = "OGURY_ASSET_KEY_PLACEHOLDER";
    public static final String AD_ID_OGURY_THUMBNAIL = "OGURY_THUMBNAIL_AD_ID_PLACEHOLDER";
    public static final String AD_ID_OGURY_INTERSTITIAL = "OGURY_INTERSTITIAL_AD_ID_PLACEHOLDER";

}
