/*
 * Serializable data holder for a user profile, made only of plain getters and setters with no
 * validation or derived values. On a new instance the strings are null, the numbers are 0 and the
 * flags are false. Subscription reads the two subscription flags, and either one counts as
 * subscribed.
 */
package com.dalmevo.sfriends.model;

import java.io.Serializable;

/**
 * All fields are primitives or Strings, so default Java serialization covers the whole object.
 */
public class Profile implements Serializable {

    /**
     * These constants are not referenced inside this class. Their capitalized values differ from
     * the lowercase strings in SubscriptionPlan.
     */
    public static final String SUBSCRIPTION_TYPE_MONTHLY = "Monthly";
    public static final String SUBSCRIPTION_TYPE_ANNUALLY = "Annually";

    /**
     * _id and userId are separate fields; nothing here links or checks them.
     */
    private String _id;
    private String userId;
    private String name;

    /**
     * Dates are stored as doubles, like featuredUntil and createdAt, and the class does no
     * conversion; any unit is up to the callers.
     */
    private double birthday;
    private String gender;

    private String imageUrl;
    private String imageUrl_temp;
    private String imageUrl_verify;
    /**
     * Plain int with no range check; its default is 0.
     */
    private int imageGestureNumber;
    private String country;
    private String language;
    /**
     * The counters accept any int, including negative values, since the setters do no checks.
     */
    private int viewCount;
    private int likeCount;
    private int commentCount;
    private int accountsCount;
    private String bio;
    private int coins;

    /**
     * Its accessors are isFeatured() and setIsFeatured().
     */
    private boolean isFeatured;
    /**
     * Nothing ties this field to isFeatured, so each must be set on its own.
     */
    private double featuredUntil;

    private boolean freeTrialUsed;
    /**
     * Both subscription flags can be true at once; no setter clears the other flag.
     */
    private boolean monthlySubscriptionActive;
    private boolean annuallySubscriptionActive;
    /**
     * Its getter is autoAcceptRequests(), with no is or get prefix.
     */
    private boolean autoAcceptRequests;

    private double createdAt;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getBirthday() {
        return birthday;
    }

    public void setBirthday(double birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImageUrl_temp() {
        return imageUrl_temp;
    }

    public void setImageUrl_temp(String imageUrl_temp) {
        this.imageUrl_temp = imageUrl_temp;
    }

    public String getImageUrl_verify() {
        return imageUrl_verify;
    }

    public void setImageUrl_verify(String imageUrl_verify) {
        this.imageUrl_verify = imageUrl_verify;
    }

    public int getImageGestureNumber() {
        return imageGestureNumber;
    }

    public void setImageGestureNumber(int imageGestureNumber) {
        this.imageGestureNumber = imageGestureNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getAccountsCount() {
        return accountsCount;
    }

    public void setAccountsCount(int accountsCount) {
        this.accountsCount = accountsCount;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    public void setIsFeatured(boolean featured) {
        isFeatured = featured;
    }

    public double getFeaturedUntil() {
        return featuredUntil;
    }

    public void setFeaturedUntil(double featuredUntil) {
        this.featuredUntil = featuredUntil;
    }

    public boolean isFreeTrialUsed() {
        return freeTrialUsed;
    }

    public void setFreeTrialUsed(boolean freeTrialUsed) {
        this.freeTrialUsed = freeTrialUsed;
    }

    public boolean isMonthlySubscriptionActive() {
        return monthlySubscriptionActive;
    }

    public void setMonthlySubscriptionActive(boolean monthlySubscriptionActive) {
        this.monthlySubscriptionActive = monthlySubscriptionActive;
    }

    public boolean isAnnuallySubscriptionActive() {
        return annuallySubscriptionActive;
    }

    public void setAnnuallySubscriptionActive(boolean annuallySubscriptionActive) {
        this.annuallySubscriptionActive = annuallySubscriptionActive;
    }

    /**
     * Returns the raw flag; its default is false.
     */
    public boolean autoAcceptRequests() {
        return autoAcceptRequests;
    }

    public void setAutoAcceptRequests(boolean autoAcceptRequests) {
        this.autoAcceptRequests = autoAcceptRequests;
    }

    public double getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(double createdAt) {
        this.createdAt = createdAt;
    }
}
