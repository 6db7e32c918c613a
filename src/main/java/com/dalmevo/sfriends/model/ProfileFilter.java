package com.dalmevo.sfriends.model;

import java.io.Serializable;

/**
 * Member search criteria. It travels between activities as the Serializable "filter" extra, so
 * the receiver gets a copy. An empty string means no constraint.
 */
public class ProfileFilter implements Serializable {

    private String country;
    private String language;
    private String gender;
    private String ageFrom;
    private String ageTo;
    /**
     * 1 sorts by popularity. 0 is the default order.
     */
    private int order;

    /**
     * A new object on every call, with every string "" and order 0.
     */
    public static ProfileFilter getDefault() {
        ProfileFilter filter = new ProfileFilter();
        filter.setCountry("");
        filter.setLanguage("");
        filter.setGender("");
        filter.setAgeFrom("");
        filter.setAgeTo("");
        filter.setOrder(0);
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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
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
