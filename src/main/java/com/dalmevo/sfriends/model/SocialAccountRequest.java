package com.dalmevo.sfriends.model;

/**
 * A request to see a social account. The dates are in epoch milliseconds.
 */
public class SocialAccountRequest {

    private String _id;
    private String platform;
    private String username;
    private String status;
    private double createdAt;
    private double updatedAt;
    private boolean isReceived;
    private Profile profile;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * "Pending", "Accepted" or "Declined".
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreatedAt(double createdAt) {
        this.createdAt = createdAt;
    }

    public double getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(double updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * True when the request was sent to the current user, false when the user sent it.
     */
    public boolean isReceived() {
        return isReceived;
    }

    public void setIsReceived(boolean received) {
        isReceived = received;
    }

    /**
     * The profile shown in the request's row.
     */
    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
