/*
 * Wraps the app's server endpoints as asynchronous HTTP calls whose outcomes come back through
 * listener fields on myInterfaces, not through return values. Most public methods build an OkHttp
 * request with a form body or a query string, add the token read from Prefs as the Authorization
 * header, and enqueue the request on one shared client. OkHttp runs each callback later on its own
 * worker thread, not the caller's. The reply body is read as text and taken apart key by key with
 * ADJson, with a default for every key, then mapped into model objects. Every authorized method
 * reads the token at call time, so whatever token login or verify delivers has to be stored in
 * Prefs before those methods are used; logoutLocal blanks it again.
 */
package com.dalmevo.sfriends.request;

import android.content.Context;

import com.dalmevo.sfriends.BuildConfig;
import com.dalmevo.sfriends.InAppPurchaseCache;
import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.helper.ADJson;
import com.dalmevo.sfriends.model.AppInfo;
import com.dalmevo.sfriends.model.Block;
import com.dalmevo.sfriends.model.Comment;
import com.dalmevo.sfriends.model.Like;
import com.dalmevo.sfriends.model.Profile;
import com.dalmevo.sfriends.model.ProfileFilter;
import com.dalmevo.sfriends.model.SFView;
import com.dalmevo.sfriends.model.SocialAccount;
import com.dalmevo.sfriends.model.SocialAccountRequest;
import com.dalmevo.sfriends.model.SocialAccountRequestFilter;
import com.inapppurchase.PurchaseData;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * Process-wide singleton. Every screen that calls getInstance shares the same client and the same
 * myInterfaces, so a listener assigned by one screen receives the results of requests started by
 * any other.
 */
public class WebApi {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and returns the same
     * object to every caller.
     */
    private static WebApi instance = new WebApi();
    /**
     * One client is reused for every call so that OkHttp can share its connection pool and
     * dispatcher threads between requests.
     */
    private OkHttpClient client = new OkHttpClient();

    /**
     * Each request method reports to one fixed field of this holder, for example login to onLogin.
     * The listener for that field must be assigned before the response arrives, and it runs on
     * OkHttp's worker thread.
     */
    public MyInterfaces myInterfaces = new MyInterfaces();

    public static WebApi getInstance() {
        return instance;
    }


    /**
     * Posts the phone value, the isEmail flag as the text "true" or "false", and the temporary
     * password kept in Prefs. The outcome goes to onLogin as five values: success, verify,
     * message, tempPassword and token.
     */
    public void login(String phone, boolean isEmail, Context context) {
        RequestBody body = new FormBody.Builder()
                .add("phone", phone)
                .add("isEmail", String.valueOf(isEmail))
                .add("password", Prefs.getInstance().getTempPassword(context))
                .build();
        Request request = new Request.Builder()
                .url(Url.API_USER_LOGIN)
                .post(body)
                .build();
        // enqueue returns at once, and the method ends before the server answers; the result only
        // reaches the caller through onLogin.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure reports false, false and three empty strings. It looks the
                // same to the listener as a rejection whose reply carried no message.
                myInterfaces.onLogin.done(false, false, "", "", "");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The body is read in full as text and the HTTP status code is not checked. A
                // reply counts as a success only if its JSON success field is true, whatever its
                // status code.
                String res = response.body().string();
                // The success key picks the branch, with false as the fallback passed in when the
                // key is absent.
                if (ADJson.getInstance().getBool(res, "success", false)) {
                    // In this branch success is read a second time and is true here. The verify
                    // flag, the message, the temporary password and the token are passed on
                    // exactly as the server sent them.
                    myInterfaces.onLogin.done(
                            ADJson.getInstance().getBool(res, "success", false),
                            ADJson.getInstance().getBool(res, "verify", false),
                            ADJson.getInstance().getString(res, "message", ""),
                            ADJson.getInstance().getString(res, "tempPassword", ""),
                            ADJson.getInstance().getString(res, "token", "")
                    );
                } else {
                    // On rejection only the server's message is kept. verify is forced to false
                    // and tempPassword and token are blanked, even if the reply contained them.
                    myInterfaces.onLogin.done(
                            false,
                            false,
                            ADJson.getInstance().getString(res, "message", ""),
                            "",
                            ""
                    );
                }


            }
        });
    }

    /**
     * Posts the phone value and the code the user entered. If the reply's success field is true,
     * onVerify receives true and the token from the reply.
     */
    public void verify(String phone, String verifyCode) {
        RequestBody body = new FormBody.Builder()
                .add("phone", phone)
                .add("code", verifyCode)
                .build();
        Request request = new Request.Builder()
                .url(Url.API_USER_VERIFY)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure and a rejection (see the else branch below) both produce
                // false with an empty token.
                myInterfaces.onVerify.done(false, "");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
                if (ADJson.getInstance().getBool(res, "success", false)) {
                    // success is true in this branch; the token is the reply's "token" value, or
                    // an empty string if that key is missing.
                    myInterfaces.onVerify.done(
                            ADJson.getInstance().getBool(res, "success", false),
                            ADJson.getInstance().getString(res, "token", "")
                    );
                } else {
                    myInterfaces.onVerify.done(false, "");
                }
            }
        });
    }

    /**
     * A GET whose profileId is appended to the query string as given. One reply carries both the
     * profile and an "appInfo" block, and both are handed to onGetProfile together.
     */
    public void getProfile(String profileId, Context context) {
        Request request = new Request.Builder()
                .url(Url.API_PROFILE + "?profileId=" + profileId)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure both flags are false and the profile and the app info are
                // null.
                myInterfaces.onGetProfile.done(false, false, null, null);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
                // The HTTP status code is not checked here either: success, exist and the nested
                // blocks all come only from the JSON keys.
                boolean success = ADJson.getInstance().getBool(res, "success", false);
                boolean exist = ADJson.getInstance().getBool(res, "exist", false);
                // appInfo is fetched as nested JSON text, and each of its fields is then read from
                // that text with the same ADJson getters.
                String appInfoStr = ADJson.getInstance().getString(res, "appInfo", "");
                AppInfo appInfo = new AppInfo();
                // When the server omits versionCode, the default is the installed build's
                // BuildConfig.VERSION_CODE. The app info then carries the app's own version number
                // instead of zero.
                appInfo.setVersionCode(ADJson.getInstance().getInt(appInfoStr, "versionCode", BuildConfig.VERSION_CODE));
                appInfo.setGooglePlayUrl(ADJson.getInstance().getString(appInfoStr, "googlePlayUrl", ""));
                appInfo.setTitle(ADJson.getInstance().getString(appInfoStr, "title", ""));
                appInfo.setMessage(ADJson.getInstance().getString(appInfoStr, "message", ""));
                appInfo.setPackageName(ADJson.getInstance().getString(appInfoStr, "packageName", ""));
                appInfo.setCoinAppUrl(ADJson.getInstance().getString(appInfoStr, "coinAppUrl", ""));
                appInfo.setCoinAppPackageName(ADJson.getInstance().getString(appInfoStr, "coinAppPackageName", ""));
                appInfo.setDefaultPlan(ADJson.getInstance().getString(appInfoStr, "defaultPlan", ""));
                // The premiumAccessWithCoins flag falls back to false when the key is missing.
                // Every string field in this block falls back to an empty string.
                appInfo.setPremiumAccessWithCoins(ADJson.getInstance().getBool(appInfoStr, "premiumAccessWithCoins", false));
                appInfo.setAdImage(ADJson.getInstance().getString(appInfoStr, "adImage", ""));
                appInfo.setAdUrl(ADJson.getInstance().getString(appInfoStr, "adUrl", ""));
                // The exist flag alone decides the outcome. When it is false, the AppInfo built
                // above is not passed on and both objects arrive as null.
                if (exist) {
                    // success is forwarded as the server reported it, so the listener can receive
                    // a parsed profile together with success false. The profile is read from the
                    // reply's "profile" key with the full field set.
                    myInterfaces.onGetProfile.done(success, true, getMyProfileFromJson(res, "profile"), appInfo);
                } else {
                    myInterfaces.onGetProfile.done(success, false, null, null);
                }
            }
        });
    }

    /**
     * Builds a Profile with the widest field set in this class: image verification fields,
     * counters, coins, featured state and subscription flags. It reads the nested object stored
     * under key in json, and getProfile is its only caller here.
     */
    private Profile getMyProfileFromJson(String json, String key) {
        String profileJson = ADJson.getInstance().getString(json, key, "");
        Profile profile = new Profile();
        profile.set_id(ADJson.getInstance().getString(profileJson, "_id", ""));
        // The user id comes from the reply's "user" key, not from a key named userId.
        profile.setUserId(ADJson.getInstance().getString(profileJson, "user", ""));
        profile.setName(ADJson.getInstance().getString(profileJson, "name", ""));
        // Birthday, featuredUntil and createdAt are read as doubles, with 0.0 when the key is
        // absent. Every integer counter defaults to 0 and every flag to false.
        profile.setBirthday(ADJson.getInstance().getDouble(profileJson, "birthday", 0.0));
        profile.setGender(ADJson.getInstance().getString(profileJson, "gender", ""));
        profile.setImageUrl_temp(ADJson.getInstance().getString(profileJson, "imageUrl_temp", ""));
        profile.setImageUrl_verify(ADJson.getInstance().getString(profileJson, "imageUrl_verify", ""));
        // imageGestureNumber is read with getInt; it is the value that saveProfile and
        // updateProfile send back as text.
        profile.setImageGestureNumber(ADJson.getInstance().getInt(profileJson, "imageGestureNumber", 0));
        profile.setImageUrl(ADJson.getInstance().getString(profileJson, "imageUrl", ""));
        profile.setCountry(ADJson.getInstance().getString(profileJson, "country", ""));
        profile.setLanguage(ADJson.getInstance().getString(profileJson, "language", ""));
        profile.setViewCount(ADJson.getInstance().getInt(profileJson, "viewCount", 0));
        profile.setLikeCount(ADJson.getInstance().getInt(profileJson, "likeCount", 0));
        profile.setCommentCount(ADJson.getInstance().getInt(profileJson, "commentCount", 0));
        profile.setBio(ADJson.getInstance().getString(profileJson, "bio", ""));
        profile.setIsFeatured(ADJson.getInstance().getBool(profileJson, "isFeatured", false));
        profile.setFeaturedUntil(ADJson.getInstance().getDouble(profileJson, "featuredUntil", 0.0));
        profile.setCoins(ADJson.getInstance().getInt(profileJson, "coins", 0));
        profile.setAccountsCount(ADJson.getInstance().getInt(profileJson, "accountsCount", 0));
        profile.setFreeTrialUsed(ADJson.getInstance().getBool(profileJson, "freeTrialUsed", false));
        profile.setMonthlySubscriptionActive(ADJson.getInstance().getBool(profileJson, "monthlySubscriptionActive", false));
        profile.setAnnuallySubscriptionActive(ADJson.getInstance().getBool(profileJson, "annuallySubscriptionActive", false));
        profile.setAutoAcceptRequests(ADJson.getInstance().getBool(profileJson, "autoAcceptRequests", false));
        profile.setCreatedAt(ADJson.getInstance().getDouble(profileJson, "createdAt", 0.0));
        return profile;
    }

    /**
     * Builds a Profile from JSON text that is already the profile object itself, unlike
     * getMyProfileFromJson, which takes a parent object and a key. Only public-facing fields are
     * read. Coins, subscription flags, like and comment counts, the user id and the image
     * verification fields are left unset here. All list queries in this class map nested profiles
     * through this method.
     */
    private Profile getUserProfileFromJson(String profileJson) {
        Profile profile = new Profile();
        profile.set_id(ADJson.getInstance().getString(profileJson, "_id", ""));
        profile.setName(ADJson.getInstance().getString(profileJson, "name", ""));
        profile.setBirthday(ADJson.getInstance().getDouble(profileJson, "birthday", 0.0));
        profile.setGender(ADJson.getInstance().getString(profileJson, "gender", ""));
        profile.setIsFeatured(ADJson.getInstance().getBool(profileJson, "isFeatured", false));
        profile.setImageUrl(ADJson.getInstance().getString(profileJson, "imageUrl", ""));
        profile.setCountry(ADJson.getInstance().getString(profileJson, "country", ""));
        profile.setLanguage(ADJson.getInstance().getString(profileJson, "language", ""));
        profile.setBio(ADJson.getInstance().getString(profileJson, "bio", ""));
        profile.setViewCount(ADJson.getInstance().getInt(profileJson, "viewCount", 0));
        profile.setAutoAcceptRequests(ADJson.getInstance().getBool(profileJson, "autoAcceptRequests", false));
        profile.setCreatedAt(ADJson.getInstance().getDouble(profileJson, "createdAt", 0.0));
        return profile;
    }

    /**
     * Creates a profile with a POST to the profile endpoint; updateProfile uses PUT on the same
     * URL. Each string that goes into the form must be non-null, because FormBody.Builder rejects
     * null values with an exception on the caller's thread before anything is sent.
     */
    public void saveProfile(Profile profile, Context context) {
        RequestBody body = new FormBody.Builder()
                .add("name", profile.getName())
                .add("birthday", profile.getBirthday() + "")
                .add("gender", profile.getGender())
                .add("imageUrl_temp", profile.getImageUrl_temp())
                .add("imageUrl_verify", profile.getImageUrl_verify())
                .add("imageGestureNumber", profile.getImageGestureNumber() + "")
                .add("country", profile.getCountry())
                .add("language", profile.getLanguage())
                .build();
        Request request = new Request.Builder()
                .url(Url.API_PROFILE)
                .post(body)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onSaveProfile gets only a success flag; nothing from the reply body is passed
                // back.
                myInterfaces.onSaveProfile.done(false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onSaveProfile.done(ADJson.getInstance().getBool(res, "success", false));
            }
        });
    }

    /**
     * Sends an edit with PUT. It carries imageUrl and bio, which creation does not send, and it
     * leaves out birthday and gender, so this call never changes those two. The same non-null rule
     * applies to every value added to the form.
     */
    public void updateProfile(Profile profile, Context context) {
        RequestBody body = new FormBody.Builder()
                .add("name", profile.getName())
                .add("imageUrl", profile.getImageUrl())
                .add("imageUrl_temp", profile.getImageUrl_temp())
                .add("imageUrl_verify", profile.getImageUrl_verify())
                .add("imageGestureNumber", profile.getImageGestureNumber() + "")
                .add("country", profile.getCountry())
                .add("bio", profile.getBio())
                .add("language", profile.getLanguage())
                .build();
        Request request = new Request.Builder()
                .url(Url.API_PROFILE)
                .put(body)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onUpdateProfile.done(false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onUpdateProfile.done(ADJson.getInstance().getBool(res, "success", false));
            }
        });
    }

    /**
     * A plain GET with no body or parameters; the server decides what featuring costs or changes.
     * Only the success flag reaches onFeatureProfile.
     */
    public void featureProfile(Context context) {
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_FEATURE)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onFeatureProfile.done(false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onFeatureProfile.done(ADJson.getInstance().getBool(res, "success", false));
            }
        });
    }

    /**
     * Uploads the file through Ion rather than OkHttp, as a multipart part named "image". The part
     * is labeled image/jpeg whatever the file actually holds, and the timeout is 60 * 1000 ms, or
     * 60 seconds. On success the server's "imageName" goes to onImageUpload.
     */
    public void uploadImage(Context context, String uploadUrl, File imageFile) {
        Ion.with(context)
                .load(uploadUrl)
                .setHeader("Authorization", Prefs.getInstance().getToken(context))
                .setTimeout(60 * 1000)
                .progressDialog(null)
                .setMultipartFile("image", "image/jpeg", imageFile)
                .asJsonObject()
                .setCallback((e, result) -> {
                    // result is null when the upload failed. A non-null result is turned back into
                    // text because ADJson works on strings, and it counts as a success only if its
                    // success field is true.
                    if (result != null && ADJson.getInstance().getBool(result.toString(), "success", false)) {
                        // The image name is forwarded as returned and becomes an empty string if
                        // the key is missing. This name is the value the caller later places in
                        // the profile's image fields.
                        myInterfaces.onImageUpload.done(true, ADJson.getInstance().getString(result.toString(), "imageName", ""));
                    } else {
                        myInterfaces.onImageUpload.done(false, "");
                    }
                });
    }

    /**
     * Sends a DELETE to the user endpoint. The token and the other stored values stay in Prefs;
     * logoutLocal is the separate step that blanks them.
     */
    public void deleteUser(Context context) {
        Request request = new Request.Builder()
                .url(Url.API_USER)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .delete()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onDeleteUser.done(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onDeleteUser.done(ADJson.getInstance().getBool(res, "success", false));
            }
        });
    }

    /**
     * Needs no network. It blanks the token, profile id, phone and country in Prefs, so every
     * later authorized call sends an empty Authorization header until a new token is stored. The
     * temporary password that login reads is left as it is.
     */
    public void logoutLocal(Context context) {
        Prefs.getInstance().setToken(context, "");
        Prefs.getInstance().setProfileId(context, "");
        Prefs.getInstance().setPhone(context, "");
        Prefs.getInstance().setCountry(context, "");
    }

    // Male profiles get images 11-20, everyone else images 1-10
    public int getRandomVerificationImage(String gender) {
        // Each pool holds ten image numbers; the two pools share no number.
        int[] others = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        int[] male = {11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
        // The comparison is exact and case-sensitive. "male" or "MALE" therefore falls through to
        // the other pool, and a null gender throws before any pick is made.
        if (gender.equals("Male")) {
            return getRandom(male);
        } else {
            return getRandom(others);
        }
    }

    /**
     * Picks one element uniformly. nextInt(length) returns an index from 0 to length - 1, so for
     * the ten-element male pool an index of 3 returns 14. An empty array makes nextInt(0) throw
     * IllegalArgumentException. A new Random is created on every call.
     */
    private static int getRandom(int[] array) {
        int rnd = new Random().nextInt(array.length);
        return array[rnd];
    }


    /**
     * A paged GET. skip and limit, along with every filter value, are appended to the query string
     * through plain concatenation. A null filter value is therefore sent as the text "null", and
     * spaces or ampersands in a value are not escaped. For example, skip 20 and limit 10 produce
     * "skip=20&limit=10" before the filter pairs.
     */
    public void queryProfiles(ProfileFilter profileFilter, int skip, int limit, Context context) {
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_QUERY + "?"
                        + "skip=" + skip
                        + "&limit=" + limit
                        + "&country=" + profileFilter.getCountry()
                        + "&language=" + profileFilter.getLanguage()
                        + "&gender=" + profileFilter.getGender()
                        + "&ageFrom=" + profileFilter.getAgeFrom()
                        + "&ageTo=" + profileFilter.getAgeTo()
                        + "&order=" + profileFilter.getOrder()
                )
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This listener has a separate error() path, so a failed request can be told apart
                // from an empty page. The stack trace is printed after the listener has been told.
                myInterfaces.onQueryProfiles.error();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                ArrayList<Profile> profiles = new ArrayList<>();
                // The list is nested under "profiles" and extracted as text, then parsed again
                // into a JSONArray. A missing "hasNext" counts as false, which tells the caller
                // there are no more pages.
                String profilesJson = ADJson.getInstance().getString(res, "profiles", "");
                boolean hasNext = ADJson.getInstance().getBool(res, "hasNext", false);
                JSONArray profilesArray = ADJson.getInstance().getJsonArray(profilesJson);
                // Each array element is turned back into JSON text and mapped with the reduced
                // public profile parser, so the profiles in this list carry no coins or
                // subscription data.
                for (int i = 0; i < profilesArray.length(); i++) {
                    String profileJson = ADJson.getInstance().getJsonStringFromJsonArray(profilesArray, i);
                    profiles.add(getUserProfileFromJson(profileJson));
                }
                // The list may be empty. It comes with hasNext so that the caller can decide
                // whether to request the next skip.
                myInterfaces.onQueryProfiles.done(profiles, hasNext);
            }
        });
    }


    /**
     * Posts the id of another user's social account as a request to see it;
     * onSendSocialAccountRequest gets only the success flag.
     */
    public void sendSocialAccountRequest(Context context, String socialAccountId) {
        RequestBody body = new FormBody.Builder()
                .add("socialAccountId", socialAccountId)
                .build();
        Request request = new Request.Builder()
                .url(Url.API_SOCIAL_ACCOUNT_REQUEST)
                .post(body)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onSendSocialAccountRequest.done(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onSendSocialAccountRequest.done(ADJson.getInstance().getBool(res, "success", false));
            }
        });
    }


    /**
     * Same paging and unescaped concatenation as queryProfiles, with type and status added. A null
     * filter value is sent as the text "null".
     */
    public void querySocialAccountRequest(SocialAccountRequestFilter filter, int skip, int limit, Context context) {
        Request request = new Request.Builder()
                .url(Url.API_SOCIAL_ACCOUNT_REQUEST_QUERY + "?"
                        + "skip=" + skip
                        + "&limit=" + limit
                        + "&country=" + filter.getCountry()
                        + "&language=" + filter.getLanguage()
                        + "&gender=" + filter.getGender()
                        + "&ageFrom=" + filter.getAgeFrom()
                        + "&ageTo=" + filter.getAgeTo()
                        + "&type=" + filter.getType()
                        + "&order=" + filter.getOrder()
                        + "&status=" + filter.getStatus()
                )
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onQuerySocialAccountRequest.error();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                ArrayList<SocialAccountRequest> requests = new ArrayList<>();
                // Unlike queryProfiles, this reply is a bare JSON array at the top level with no
                // hasNext flag, so the caller gets only the list.
                JSONArray array = ADJson.getInstance().getJsonArray(res);
                for (int i = 0; i < array.length(); i++) {
                    String json = ADJson.getInstance().getJsonStringFromJsonArray(array, i);
                    SocialAccountRequest accountRequest = new SocialAccountRequest();
                    accountRequest.set_id(ADJson.getInstance().getString(json, "_id", ""));
                    accountRequest.setPlatform(ADJson.getInstance().getString(json, "platform", ""));
                    accountRequest.setUsername(ADJson.getInstance().getString(json, "username", ""));
                    accountRequest.setStatus(ADJson.getInstance().getString(json, "status", ""));
                    accountRequest.setCreatedAt(ADJson.getInstance().getDouble(json, "createdAt", 0.0));
                    accountRequest.setUpdatedAt(ADJson.getInstance().getDouble(json, "updatedAt", 0.0));
                    // The reply's "received" key fills isReceived, with false as the fallback.
                    accountRequest.setIsReceived(ADJson.getInstance().getBool(json, "received", false));
                    // The nested "profile" object is serialized back to text and mapped with the
                    // reduced public parser.
                    accountRequest.setProfile(getUserProfileFromJson(ADJson.getInstance().getJson(json, "profile").toString()));
                    requests.add(accountRequest);
                }
                myInterfaces.onQuerySocialAccountRequest.done(requests);
            }
        });
    }


    /**
     * A GET with the request id appended as a path segment. Accept, decline and delete follow the
     * same pattern on their own base URLs and differ only in which listener receives the success
     * flag.
     */
    public void acceptSocialAccountRequest(String id, Context context) {
        Request request = new Request.Builder()
                .url(Url.API_SOCIAL_ACCOUNT_REQUEST_ACCEPT + "/" + id)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onAcceptSocialAccountRequest.done(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onAcceptSocialAccountRequest.done(ADJson.getInstance().getBool(res, "success", false));
            }
        });
    }


    public void declineSocialAccountRequest(String id, Context context) {
        Request request = new Request.Builder()
                .url(Url.API_SOCIAL_ACCOUNT_REQUEST_DECLINE + "/" + id)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onDeclineSocialAccountRequest.done(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onDeclineSocialAccountRequest.done(ADJson.getInstance().getBool(res, "success", false));
            }
        });
    }


    public void deleteSocialAccountRequest(String id, Context context) {
        Request request = new Request.Builder()
                .url(Url.API_SOCIAL_ACCOUNT_REQUEST_DELETE + "/" + id)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onDeleteSocialAccountRequest.done(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onDeleteSocialAccountRequest.done(ADJson.getInstance().getBool(res, "success", false));
            }
        });
    }


    /**
     * onGetSocialAccountRequestPendingCount receives the reply's "count". A transport failure and
     * a missing key both report 0, which looks the same as having nothing pending.
     */
    public void getSocialAccountRequestPendingCount(Context context) {
        Request request = new Request.Builder()
                .url(Url.API_SOCIAL_ACCOUNT_REQUEST_COUNT)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onGetSocialAccountRequestPendingCount.done(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onGetSocialAccountRequestPendingCount.done(ADJson.getInstance().getInt(res, "count", 0));

            }
        });
    }


    /**
     * Lists the caller's own accounts: the trailing "/" with no id selects them. This method and
     * getUserAccounts both report to onGetAccounts, so if both run at once their results arrive at
     * the same listener in whatever order they finish.
     */
    public void getAccounts(Context context) {
        Request request = new Request.Builder()
                .url(Url.API_ACCOUNT + "/")
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onGetAccounts.error();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                ArrayList<SocialAccount> accounts = new ArrayList<>();
                // The reply is expected to be a bare array. Each element yields id, platform,
                // username and createdAt, but not the requested or status fields that
                // getUserAccounts reads.
                JSONArray array = ADJson.getInstance().getJsonArray(res);
                for (int i = 0; i < array.length(); i++) {
                    String json = ADJson.getInstance().getJsonStringFromJsonArray(array, i);
                    SocialAccount account = new SocialAccount();
                    account.set_id(ADJson.getInstance().getString(json, "_id", ""));
                    account.setPlatform(ADJson.getInstance().getString(json, "platform", ""));
                    account.setUsername(ADJson.getInstance().getString(json, "username", ""));
                    account.setCreatedAt(ADJson.getInstance().getDouble(json, "createdAt", 0.0));
                    accounts.add(account);
                }
                myInterfaces.onGetAccounts.done(accounts);
            }
        });
    }



    /**
     * Lists another profile's accounts by putting profileId in the path on the same base URL as
     * getAccounts.
     */
    public void getUserAccounts(Context context, String profileId) {
        Request request = new Request.Builder()
                .url(Url.API_ACCOUNT + "/" + profileId)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onGetAccounts.error();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                ArrayList<SocialAccount> accounts = new ArrayList<>();
                JSONArray array = ADJson.getInstance().getJsonArray(res);
                for (int i = 0; i < array.length(); i++) {
                    String json = ADJson.getInstance().getJsonStringFromJsonArray(array, i);
                    SocialAccount account = new SocialAccount();
                    account.set_id(ADJson.getInstance().getString(json, "_id", ""));
                    account.setPlatform(ADJson.getInstance().getString(json, "platform", ""));
                    account.setUsername(ADJson.getInstance().getString(json, "username", ""));
                    account.setCreatedAt(ADJson.getInstance().getDouble(json, "createdAt", 0.0));
                    // These two fields exist only in this variant: requested defaults to false and
                    // status to an empty string when absent.
                    account.setRequested(ADJson.getInstance().getBool(json, "requested", false));
                    account.setStatus(ADJson.getInstance().getString(json, "status", ""));
                    accounts.add(account);
                }
                myInterfaces.onGetAccounts.done(accounts);
            }
        });
    }



    /**
     * A DELETE on the same base-plus-id URL shape that getUserAccounts reads with GET; the HTTP
     * method alone decides which action the server takes. Here the id is the account's id, not a
     * profile's.
     */
    public void deleteAccount(Context context, String accountId) {
        Request request = new Request.Builder()
                .url(Url.API_ACCOUNT + "/" + accountId)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .delete()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onDeleteAccount.done(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onDeleteAccount.done(ADJson.getInstance().getBool(res, "success", false));
            }
        });
    }



    /**
     * Posts only platform and username, and both must be non-null for the form builder. The
     * server's id for the new account is not read back; only the success flag is reported.
     */
    public void saveAccount(Context context, SocialAccount account) {
        RequestBody body = new FormBody.Builder()
                .add("platform", account.getPlatform())
                .add("username", account.getUsername())
                .build();
        Request request = new Request.Builder()
                .url(Url.API_ACCOUNT)
                .post(body)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onSaveAccount.done(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onSaveAccount.done(ADJson.getInstance().getBool(res, "success", false));
            }
        });
    }

    /**
     * Reporting is a GET with the profile id in the path; onReportProfile gets only the success
     * flag.
     */
    public void reportUser(Context context, String profileId) {
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_REPORT + "/" + profileId)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onReportProfile.done(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onReportProfile.done(ADJson.getInstance().getBool(res, "success", false));
            }
        });
    }


    /**
     * Unblocking is a DELETE on the unblock URL with the profile id in the path.
     */
    public void unBlockProfile(Context context, String profileId) {
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_UNBLOCK + "/" + profileId)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .delete()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onUnBlockProfile.done(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onUnBlockProfile.done(ADJson.getInstance().getBool(res, "success", false));
            }
        });
    }


    /**
     * The reply is a bare array of block records. Each record's "blockedProfile" object is mapped
     * with the reduced public parser, and its createdAt defaults to 0.0.
     */
    public void getBlockedProfiles(Context context) {
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_BLOCKED)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onQueryBlockedProfiles.error();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                ArrayList<Block> blocks = new ArrayList<>();
                JSONArray jsonArray = ADJson.getInstance().getJsonArray(res);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String json = ADJson.getInstance().getJsonStringFromJsonArray(jsonArray, i);
                    Block block = new Block();
                    block.setCreatedAt(ADJson.getInstance().getDouble(json, "createdAt", 0.0));
                    block.setProfile(getUserProfileFromJson(ADJson.getInstance().getJson(json, "blockedProfile").toString()));
                    blocks.add(block);
                }
                myInterfaces.onQueryBlockedProfiles.done(blocks);

            }
        });
    }


    /**
     * Tells the server to end the session, then ignores the result. The local token is not cleared
     * here; logoutLocal does that.
     */
    public void logout(Context context) {
        Request request = new Request.Builder()
                .url(Url.API_USER_LOGOUT)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is never read, so closing the response is what returns the connection
                // to the pool.
                response.close();
            }
        });
    }


    /**
     * Pages through profileId's view records with skip and limit in the query string after the id
     * in the path. Each record's "viewer" object becomes the view's profile.
     */
    public void getViews(Context context, String profileId, int skip, int limit) {
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_VIEW + "/" + profileId + "?skip=" + skip + "&limit=" + limit)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onQueryViews.error();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                ArrayList<SFView> views = new ArrayList<>();
                JSONArray jsonArray = ADJson.getInstance().getJsonArray(res);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String json = ADJson.getInstance().getJsonStringFromJsonArray(jsonArray, i);
                    SFView view = new SFView();
                    view.setCreatedAt(ADJson.getInstance().getDouble(json, "createdAt", 0.0));
                    view.setProfile(getUserProfileFromJson(ADJson.getInstance().getJson(json, "viewer").toString()));
                    views.add(view);
                }
                myInterfaces.onQueryViews.done(views);

            }
        });
    }


    /**
     * Sets or clears a like with like=true or like=false in the query string; a GET carries the
     * change. queryLikes uses the same base URL, but with the id in the path instead.
     */
    public void like(Context context, String profileId, boolean isLike) {
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_LIKE + "?profileId=" + profileId + "&like=" + isLike)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onLike.done(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onLike.done(ADJson.getInstance().getBool(res, "success", false));
            }
        });
    }


    /**
     * Asks whether the caller has liked profileId and how many likes the profile has. A failure
     * reports false and 0, which looks the same as a profile that has no likes.
     */
    public void liked(Context context, String profileId) {
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_LIKED + "/" + profileId)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onLiked.done(false, 0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onLiked.done(
                        ADJson.getInstance().getBool(res, "liked", false),
                        ADJson.getInstance().getInt(res, "count", 0)
                );
            }
        });
    }


    /**
     * Posts the comment text, which must be non-null for the form builder, to a URL that carries
     * the target profile's id.
     */
    public void comment(Context context, String comment, String profileId) {
        RequestBody body = new FormBody.Builder()
                .add("comment", comment)
                .build();
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_COMMENT + "/" + profileId)
                .post(body)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onComment.done(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onComment.done(ADJson.getInstance().getBool(res, "success", false));
            }
        });
    }


    /**
     * Takes a comment id, not a profile id, and removes that comment with a DELETE.
     */
    public void unComment(Context context, String commentId) {
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_UNCOMMENT + "/" + commentId)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .delete()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onUnComment.done(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onUnComment.done(ADJson.getInstance().getBool(res, "success", false));
            }
        });
    }


    /**
     * Pages through profileId's comments. Each record keeps its own id, which unComment and
     * reportComment expect, and its "commenterProfile" becomes the comment's profile.
     */
    public void queryComments(Context context, String profileId, int skip, int limit) {
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_COMMENTS + "/" + profileId + "?skip=" + skip + "&limit=" + limit)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onQueryComments.error();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                ArrayList<Comment> comments = new ArrayList<>();
                JSONArray jsonArray = ADJson.getInstance().getJsonArray(res);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String json = ADJson.getInstance().getJsonStringFromJsonArray(jsonArray, i);
                    Comment comment = new Comment();
                    comment.set_id(ADJson.getInstance().getString(json, "_id", ""));
                    comment.setComment(ADJson.getInstance().getString(json, "comment", ""));
                    comment.setCreatedAt(ADJson.getInstance().getDouble(json, "createdAt", 0.0));
                    comment.setProfile(getUserProfileFromJson(ADJson.getInstance().getJson(json, "commenterProfile").toString()));
                    comments.add(comment);
                }
                myInterfaces.onQueryComments.done(comments);

            }
        });
    }


    /**
     * Like liked, this reports whether the caller has commented on profileId plus a count. A
     * failure gives false and 0.
     */
    public void commented(Context context, String profileId) {
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_COMMENTED + "/" + profileId)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onCommented.done(false, 0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onCommented.done(
                        ADJson.getInstance().getBool(res, "commented", false),
                        ADJson.getInstance().getInt(res, "count", 0));
            }
        });
    }


    /**
     * Fire-and-forget report with no listener. Closing the unread response frees the connection,
     * and failures are dropped.
     */
    public void reportComment(Context context, String commentId) {
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_COMMENT_REPORT + "/" + commentId)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }


    /**
     * Pages through the likes on profileId. Each record's nested "profile" is mapped with the
     * reduced public parser.
     */
    public void queryLikes(Context context, String profileId, int skip, int limit) {
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_LIKE + "/" + profileId + "?skip=" + skip + "&limit=" + limit)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onQueryLikes.error();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                ArrayList<Like> likes = new ArrayList<>();
                JSONArray jsonArray = ADJson.getInstance().getJsonArray(res);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String json = ADJson.getInstance().getJsonStringFromJsonArray(jsonArray, i);
                    Like like = new Like();
                    like.setCreatedAt(ADJson.getInstance().getDouble(json, "createdAt", 0.0));
                    like.setProfile(getUserProfileFromJson(ADJson.getInstance().getJson(json, "profile").toString()));
                    likes.add(like);
                }
                myInterfaces.onQueryLikes.done(likes);
            }
        });
    }



    /**
     * Records a visit: a GET with profileId in the query string. getViews uses the same base URL
     * with the id in the path instead, which lists the visits.
     */
    public void visitProfile(Context context, String profileId) {
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_VIEW + "?profileId=" + profileId)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onVisitProfile.done(false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onVisitProfile.done(ADJson.getInstance().getBool(res, "success", false));

            }
        });
    }


    /**
     * Sends the coin amount together with the package name, product id and purchase token stored
     * by InAppPurchaseCache. Each of those must be non-null for the form builder, so a purchase
     * has to be cached before this call.
     */
    public void saveCoins(Context context, int coins) {
        RequestBody body = new FormBody.Builder()
                .add("coins", String.valueOf(coins))
                .add("package_name", InAppPurchaseCache.getPackageName(context))
                .add("product_id", InAppPurchaseCache.getProductId(context))
                .add("token", InAppPurchaseCache.getToken(context))
                .build();
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_COINS)
                .post(body)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onSaveCoins.done(false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onSaveCoins.done(ADJson.getInstance().getBool(res, "success", false));

            }
        });
    }


    /**
     * Forwards the fields of one purchase plus inAppType. purchaseTime is sent as the decimal text
     * of its getTime() value, and autoRenewing as "true" or "false". Every string field,
     * developerPayload included, must be non-null for the form builder.
     */
    public void updateSubscription(Context context, PurchaseData purchaseData, String inAppType) {
        RequestBody body = new FormBody.Builder()
                .add("purchaseTime", String.valueOf(purchaseData.purchaseTime.getTime()))
                .add("productId", purchaseData.productId)
                .add("autoRenewing", String.valueOf(purchaseData.autoRenewing))
                .add("developerPayload", purchaseData.developerPayload)
                .add("orderId", purchaseData.orderId)
                .add("packageName", purchaseData.packageName)
                .add("purchaseToken", purchaseData.purchaseToken)
                .add("type", inAppType)
                .build();
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_SUBSCRIPTION_UPDATE)
                .post(body)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onUpdateSubscriptions.done(false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onUpdateSubscriptions.done(ADJson.getInstance().getBool(res, "success", false));
            }
        });
    }


    /**
     * Posts only inAppType; onRemoveSubscriptions gets only the success flag.
     */
    public void removeSubscription(Context context, String inAppType) {
        RequestBody body = new FormBody.Builder()
                .add("type", inAppType)
                .build();
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_SUBSCRIPTION_REMOVE)
                .post(body)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myInterfaces.onRemoveSubscriptions.done(false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String res = response.body().string();
                myInterfaces.onRemoveSubscriptions.done(ADJson.getInstance().getBool(res, "success", false));
            }
        });
    }

    /**
     * Posts the coin amount as text and reports nothing back. Neither success nor failure reaches
     * any listener, so the caller cannot tell whether the charge was applied.
     */
    public void chargeProfile(Context context, int coins) {
        RequestBody body = new FormBody.Builder()
                .add("coins", coins + "")
                .build();
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_CHARGE)
                .post(body)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                // The body is not needed, so the response is closed at once to release its
                // connection.
                response.close();
            }
        });
    }


    /**
     * Sends the setting as autoAccept=true or autoAccept=false in a GET. No listener is told of
     * the outcome, and a failure is dropped silently.
     */
    public void autoAcceptRequests(Context context, boolean isChecked) {
        Request request = new Request.Builder()
                .url(Url.API_PROFILE_AUTO_ACCEPT_REQUESTS + "?autoAccept=" + isChecked)
                .addHeader("Authorization", Prefs.getInstance().getToken(context))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                response.close();
            }
        });
    }






}
