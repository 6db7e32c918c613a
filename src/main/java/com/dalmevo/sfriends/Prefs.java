/*
 * Stores the user's session and profile data in one private preferences file, reached through a
 * single shared Prefs object. Simple fields are kept as strings under fixed keys, while Profile
 * and AppInfo objects are turned into JSON with Gson on write and parsed back on read. Nothing is
 * cached in the object; every getter reads the file again, so a value written through apply is
 * visible to the next read.
 */
package com.dalmevo.sfriends;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalmevo.sfriends.model.AppInfo;
import com.dalmevo.sfriends.model.Profile;
import com.google.gson.Gson;

public class Prefs {

    /**
     * Name of the preferences file that holds every key below; changing it would leave data saved
     * under the old name unfound.
     */
    private static final String USER_PREFERENCES = "user_prefs_sfriends_addme";

    private static final String OBJECT_PROFILE = "profile";
    private static final String OBJECT_APP_INFO = "app_info";

    private static final String TOKEN = "token";
    private static final String TEMP_PASSWORD = "temp_password";
    private static final String PROFILE_ID = "profile_id";
    private static final String PHONE = "phone";
    private static final String COUNTRY = "country";
    private static final String COUNTRY_CODE = "country_code";

    private static Prefs instance;

    /**
     * Creates the instance lazily on the first call and returns the same one afterwards; the
     * object holds no fields of its own, so all state lives in the preferences file.
     */
    public static Prefs getInstance() {
        if (instance == null) {
            instance = new Prefs();
        }
        return instance;
    }

    public void setToken(Context context, String token) {
        SharedPreferences prefs = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        prefs.edit().putString(TOKEN, token).apply();
    }

    /**
     * Returns an empty string when no token has been saved.
     */
    public String getToken(Context context) {
        return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE).getString(TOKEN, "");
    }

    public void setTempPassword(Context context, String tempPassword) {
        SharedPreferences prefs = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        prefs.edit().putString(TEMP_PASSWORD, tempPassword).apply();
    }

    public String getTempPassword(Context context) {
        return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE).getString(TEMP_PASSWORD, "");
    }

    public void setProfileId(Context context, String profileId) {
        SharedPreferences prefs = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        prefs.edit().putString(PROFILE_ID, profileId).apply();
    }

    public String getProfileId(Context context) {
        return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE).getString(PROFILE_ID, "");
    }

    public void setPhone(Context context, String phone) {
        SharedPreferences prefs = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        prefs.edit().putString(PHONE, phone).apply();
    }

    public String getPhone(Context context) {
        return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE).getString(PHONE, "");
    }

    public void setCountry(Context context, String country) {
        SharedPreferences prefs = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        prefs.edit().putString(COUNTRY, country).apply();
    }

    public String getCountry(Context context) {
        return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE).getString(COUNTRY, "");
    }

    public void setCountryCode(Context context, String countryCode) {
        SharedPreferences prefs = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        prefs.edit().putString(COUNTRY_CODE, countryCode).apply();
    }

    /**
     * Defaults to "0" rather than the empty string used by the other fields, so an unset code
     * still reads as a numeric string.
     */
    public String getCountryCode(Context context) {
        return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE).getString(COUNTRY_CODE, "0");
    }

    public void setProfile(Context context, Profile profile) {
        // Gson writes the profile's fields as a JSON string, which replaces any profile stored
        // earlier under the same key.
        String objectProfile = new Gson().toJson(profile);
        SharedPreferences prefs = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        prefs.edit().putString(OBJECT_PROFILE, objectProfile).apply();
    }

    public Profile getProfile(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        // With no saved profile the empty default makes Gson return null, so callers must handle a
        // null Profile until setProfile has run.
        return new Gson().fromJson(prefs.getString(OBJECT_PROFILE, ""), Profile.class);
    }

    public void setAppInfo(Context context, AppInfo info) {
        String objectAppInfo = new Gson().toJson(info);
        SharedPreferences prefs = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        prefs.edit().putString(OBJECT_APP_INFO, objectAppInfo).apply();
    }

    public AppInfo getAppInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        // Gives the same null result as getProfile when app info was never saved.
        return new Gson().fromJson(prefs.getString(OBJECT_APP_INFO, ""), AppInfo.class);
    }

}
