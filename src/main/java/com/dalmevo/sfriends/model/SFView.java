package com.dalmevo.sfriends.model;

/**
 * A visit to a profile. createdAt is in epoch milliseconds.
 */
public class SFView {

    private double createdAt;
    private Profile profile;

    public double getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(double createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * The profile that made the visit.
     */
    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
