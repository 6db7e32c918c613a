/*
 * Builds the server addresses used by the request code from one base host. The base is read from
 * the sfriends.api.url system property, with a fixed default, and each endpoint is a static final
 * string made by appending a path to that base.
 */
package com.dalmevo.sfriends.request;

public class Url {
    /**
     * Reads the property on every call, so image addresses follow a later change of the property,
     * unlike the constants below.
     */
    static String IMAGE_URL(){
        return System.getProperty("sfriends.api.url", "https://api-host.example");
    }

    /**
     * Uses the same property and default as IMAGE_URL, so images and the API share one host.
     */
    static String MAIN_URL(){
        return System.getProperty("sfriends.api.url", "https://api-host.example");
    }

    /**
     * These are computed once, when Url is initialized, so setting the property later does not
     * change them; a base ending in a slash gives a double slash, for example "h/" becomes
     * "h//api/user".
     */
    static final String API_USER= MAIN_URL()+"/api/user";
    static final String API_USER_LOGOUT= MAIN_URL()+"/api/user/logout";
    static final String API_USER_LOGIN= MAIN_URL()+"/api/user/login";
    static final String API_USER_VERIFY= MAIN_URL()+"/api/user/verify";

    static final String API_PROFILE= MAIN_URL()+"/api/profile";
    static final String API_PROFILE_QUERY= MAIN_URL()+"/api/profile/query";
    static final String API_PROFILE_REPORT= MAIN_URL()+"/api/profile/report";
    static final String API_PROFILE_UNBLOCK= MAIN_URL()+"/api/profile/unblock";
    static final String API_PROFILE_BLOCKED= MAIN_URL()+"/api/profile/blocked";
    static final String API_PROFILE_VIEW= MAIN_URL()+"/api/profile/view";
    static final String API_PROFILE_LIKE= MAIN_URL()+"/api/profile/like";
    static final String API_PROFILE_LIKED= MAIN_URL()+"/api/profile/liked";
    static final String API_PROFILE_COMMENT= MAIN_URL()+"/api/profile/comment";
    static final String API_PROFILE_UNCOMMENT= MAIN_URL()+"/api/profile/uncomment";
    static final String API_PROFILE_COMMENTS= MAIN_URL()+"/api/profile/comments";
    static final String API_PROFILE_COMMENTED= MAIN_URL()+"/api/profile/commented";
    static final String API_PROFILE_COMMENT_REPORT= MAIN_URL()+"/api/profile/comment/report";
    static final String API_PROFILE_COINS= MAIN_URL()+"/api/profile/coins";
    static final String API_PROFILE_CHARGE= MAIN_URL()+"/api/profile/charge";
    static final String API_PROFILE_FEATURE= MAIN_URL()+"/api/profile/feature";
    static final String API_PROFILE_SUBSCRIPTION_UPDATE= MAIN_URL()+"/api/profile/subscription/update";
    static final String API_PROFILE_SUBSCRIPTION_REMOVE= MAIN_URL()+"/api/profile/subscription/remove";
    static final String API_PROFILE_AUTO_ACCEPT_REQUESTS= MAIN_URL()+"/api/profile/auto_accept";

    /**
     * These two are public, unlike the package-private constants, so code outside this package can
     * read them.
     */
    public static final String API_IMAGE_UPLOAD= MAIN_URL()+"/api/image/upload";
    public static final String API_IMAGE_UPLOAD_VERIFY= MAIN_URL()+"/api/image/upload/verify";

    static final String API_SOCIAL_ACCOUNT_REQUEST= MAIN_URL()+"/api/social_account_request";
    static final String API_SOCIAL_ACCOUNT_REQUEST_QUERY= MAIN_URL()+"/api/social_account_request/query";
    static final String API_SOCIAL_ACCOUNT_REQUEST_ACCEPT= MAIN_URL()+"/api/social_account_request/accept";
    static final String API_SOCIAL_ACCOUNT_REQUEST_DECLINE= MAIN_URL()+"/api/social_account_request/decline";
    static final String API_SOCIAL_ACCOUNT_REQUEST_DELETE= MAIN_URL()+"/api/social_account_request/delete";
    static final String API_SOCIAL_ACCOUNT_REQUEST_COUNT= MAIN_URL()+"/api/social_account_request/count";

    static final String API_ACCOUNT= MAIN_URL()+"/api/account";

    /**
     * API_FEEDBACK is also public and is built from the same base as the rest.
     */
    public static final String API_FEEDBACK= MAIN_URL()+"/api/feedback";
}
