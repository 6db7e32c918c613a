package com.dalmevo.sfriends.model;

/**
 * A username on a social platform. requested and status are filled only for another user's
 * accounts and keep their Java defaults otherwise.
 */
public class SocialAccount {

    private String _id;
    private String platform;
    private String username;
    private double createdAt;
    private boolean requested;
    private String status;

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

    public void setCreatedAt(double createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * A boolean getter with the get prefix, not is.
     */
    public boolean getRequested() {
        return requested;
    }

    public void setRequested(boolean requested) {
        this.requested = requested;
    }

    /**
     * "Pending", "Accepted" or "Declined" for a request already sent.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
