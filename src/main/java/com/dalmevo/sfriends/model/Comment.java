package com.dalmevo.sfriends.model;

/**
 * A comment on a profile. createdAt is in epoch milliseconds.
 */
public class Comment {

    private String _id;
    private String comment;
    private double createdAt;
    private Profile profile;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public double getCreatedAt() {
        return createdAt;
    }

    /**
     * A primitive double, so both a Double and a long from Date.getTime() can be passed.
     */
    public void setCreatedAt(double createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * The profile that wrote the comment.
     */
    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
