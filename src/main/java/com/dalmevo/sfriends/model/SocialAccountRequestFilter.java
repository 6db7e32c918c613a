package com.dalmevo.sfriends.model;

import java.io.Serializable;

/**
 * Criteria for the social account request list. It travels between activities as the
 * Serializable "filter" extra, so the receiver gets a copy. An empty string means no constraint.
 */
public class SocialAccountRequestFilter implements Serializable {

    private String country;
    private String language;
    private String gender;
    private String ageFrom;
    private String ageTo;
    /**
     * 1 received, 2 sent, 3 all.
     */
    private int type;
    /**
     * 1 newest first, 2 oldest first.
     */
    private int order;
    /**
     * "", "Accepted", "Declined" or "Pending".
     */
    private String status;

    /**
     * A new object on every call, with every string "", type 3 (all) and order 1 (newest).
     */
    public static SocialAccountRequestFilter getDefault() {
        SocialAccountRequestFilter filter = new SocialAccountRequestFilter();
        filter.setCountry("");
        filter.setLanguage("");
        filter.setGender("");
        filter.setAgeFrom("");
        filter.setAgeTo("");
        filter.setType(3);
        filter.setOrder(1);
        filter.setStatus("");
        return filter;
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

    /**
     * "", "Male" or "Female".
     */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAgeFrom() {
        return ageFrom;
    }

    public void setAgeFrom(String ageFrom) {
        this.ageFrom = ageFrom;
    }

    public String getAgeTo() {
        return ageTo;
    }

    public void setAgeTo(String ageTo) {
        this.ageTo = ageTo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * "" when both ages are "". Otherwise "18 - 25", "18+" with no end age, or "- 25" with no
     * start age.
     */
    public String getAgeDisplay() {
        if (ageFrom.equals("") && ageTo.equals("")) {
            return "";
        }
        if (ageTo.equals("")) {
            return ageFrom + "+";
        }
        if (ageFrom.equals("")) {
            return "- " + ageTo;
        }
        return ageFrom + " - " + ageTo;
    }
}
