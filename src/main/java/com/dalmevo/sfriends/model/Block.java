package com.dalmevo.sfriends.model;

/**
 * A block of another profile. createdAt is in epoch milliseconds.
 */
public class Block {

    private double createdAt;
    private Profile profile;

    public double getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(double createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * The blocked profile.
     */
    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
