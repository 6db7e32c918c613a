package com.dalmevo.sfriends.model;

/**
 * A like of a profile. createdAt is in epoch milliseconds.
 */
public class Like {

    private double createdAt;
    private Profile profile;

    public double getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(double createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * The profile that gave the like.
     */
    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
