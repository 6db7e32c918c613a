/*
 * Plain data holder: each setter stores its value unchanged and each getter returns it, with no
 * checks or derived values, so any field the JSON lacks keeps its Java default: null strings,
 * versionCode 0 and premiumAccessWithCoins false. These settings arrive with the profile fetch,
 * through the onGetProfile callback next to the Profile, and are cached in Prefs beside it.
 */
package com.dalmevo.sfriends.model;

/**
 * Server app settings. Prefs stores it as JSON with Gson, so every field is a plain instance
 * field and the no-arg constructor is kept.
 */
public class AppInfo {

    /**
     * Stays 0 when the stored or received JSON has no such key, because Gson starts from the
     * no-arg constructor.
     */
    private int versionCode;
    private String googlePlayUrl;
    private String title;
    private String message;
    private String packageName;
    private String coinAppUrl;
    private String coinAppPackageName;
    /**
     * Only equals checks elsewhere give this a meaning, so a value that is null or differently
     * cased matches neither plan.
     */
    private String defaultPlan;
    /**
     * Primitive, so a missing key reads as false rather than null.
     */
    private boolean premiumAccessWithCoins;
    private String adImage;
    private String adUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getGooglePlayUrl() {
        return googlePlayUrl;
    }

    public void setGooglePlayUrl(String googlePlayUrl) {
        this.googlePlayUrl = googlePlayUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCoinAppUrl() {
        return coinAppUrl;
    }

    public void setCoinAppUrl(String coinAppUrl) {
        this.coinAppUrl = coinAppUrl;
    }

    public String getCoinAppPackageName() {
        return coinAppPackageName;
    }

    public void setCoinAppPackageName(String coinAppPackageName) {
        this.coinAppPackageName = coinAppPackageName;
    }

    /**
     * Compared with "annually" and "monthly".
     */
    public String getDefaultPlan() {
        return defaultPlan;
    }

    public void setDefaultPlan(String defaultPlan) {
        this.defaultPlan = defaultPlan;
    }

    /**
     * A boolean getter with the get prefix, not is.
     */
    public boolean getPremiumAccessWithCoins() {
        return premiumAccessWithCoins;
    }

    public void setPremiumAccessWithCoins(boolean premiumAccessWithCoins) {
        this.premiumAccessWithCoins = premiumAccessWithCoins;
    }

    public String getAdImage() {
        return adImage;
    }

    public void setAdImage(String adImage) {
        this.adImage = adImage;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }
}
