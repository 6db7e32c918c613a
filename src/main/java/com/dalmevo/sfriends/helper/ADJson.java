/*
 * Reads single values out of JSON text, parsing the whole string again on every call. A parse
 * error, a missing key or a value of the wrong type makes each method return the caller's default,
 * or an empty object, array or string. One lazily created instance is shared.
 */
package com.dalmevo.sfriends.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADJson {
    private static ADJson instance;

    public static ADJson getInstance() {
        if (instance == null) {
            instance = new ADJson();
        }
        return instance;
    }

    public String getString(String json, String key, String def) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // org.json coerces where it can, so a numeric value comes back as its text.
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return def;
        }
    }

    public boolean getBool(String json, String key, boolean def) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getBoolean(key);
        } catch (JSONException e) {
            return def;
        }
    }

    public int getInt(String json, String key, int def) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A string holding a number, or a double, is coerced to int; only unconvertible values
            // fall back to def.
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            return def;
        }
    }

    public Double getDouble(String json, String key, Double def) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getDouble(key);
        } catch (JSONException e) {
            return def;
        }
    }

    /**
     * Callers can't tell a missing key from an empty object, since both return an empty
     * JSONObject.
     */
    public JSONObject getJson(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public JSONArray getJsonArray(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public String getJsonStringFromJsonArray(JSONArray jsonArray, int index) {
        try {
            // An out-of-range index throws JSONException and returns "".
            return jsonArray.get(index).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
