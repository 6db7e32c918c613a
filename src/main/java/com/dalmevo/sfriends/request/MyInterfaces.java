/*
 * Holds one listener slot for each server operation of the app, together with the callback
 * interfaces those slots use. A caller registers a listener through the matching setter, and each
 * setter overwrites whatever was stored before, so only the latest listener per operation is kept.
 * The slots are package-private, so classes in this package can read them and report a result
 * through done, or through error where an interface declares one. List results arrive as ArrayList
 * of the model types, and many operations report only a success flag.
 */
package com.dalmevo.sfriends.request;

import com.dalmevo.sfriends.model.AppInfo;
import com.dalmevo.sfriends.model.Block;
import com.dalmevo.sfriends.model.Comment;
import com.dalmevo.sfriends.model.Like;
import com.dalmevo.sfriends.model.Profile;
import com.dalmevo.sfriends.model.SFView;
import com.dalmevo.sfriends.model.SocialAccount;
import com.dalmevo.sfriends.model.SocialAccountRequest;

import java.util.ArrayList;

/**
 * The class is not final and has the default public constructor, so objects can also be made with
 * new, not only through getInstance.
 */
public class MyInterfaces {
    /**
     * This cache field is not static, so each MyInterfaces object keeps its own; getInstance
     * returns the same object only when it is called again on the same receiver.
     */
    private MyInterfaces instance;

    /**
     * Every slot starts as null and stays null until its setter runs; calling done on a slot that
     * is still null throws NullPointerException.
     */
    OnLogin onLogin;
    OnVerify onVerify;
    OnGetProfile onGetProfile;
    OnSaveProfile onSaveProfile;
    OnUpdateProfile onUpdateProfile;
    OnFeatureProfile onFeatureProfile;
    OnImageUpload onImageUpload;
    OnDeleteUser onDeleteUser;
    OnQueryProfiles onQueryProfiles;
    OnQuerySocialAccountRequest onQuerySocialAccountRequest;
    OnSendSocialAccountRequest onSendSocialAccountRequest;
    OnAcceptSocialAccountRequest onAcceptSocialAccountRequest;
    OnDeclineSocialAccountRequest onDeclineSocialAccountRequest;
    OnDeleteSocialAccountRequest onDeleteSocialAccountRequest;
    /**
     * Unlike its neighbours, this slot's listener receives a number rather than a flag or a list.
     */
    OnGetSocialAccountRequestPendingCount onGetSocialAccountRequestPendingCount;
    OnGetAccounts onGetAccounts;
    OnDeleteAccount onDeleteAccount;
    OnSaveAccount onSaveAccount;
    OnReportProfile onReportProfile;
    OnUnBlockProfile onUnBlockProfile;
    OnQueryBlockedProfiles onQueryBlockedProfiles;
    OnQueryViews onQueryViews;
    OnLike onLike;
    OnLiked onLiked;
    OnComment onComment;
    OnUnComment onUnComment;
    OnQueryComments onQueryComments;
    OnCommented onCommented;
    OnQueryLikes onQueryLikes;
    OnVisitProfile onVisitProfile;
    OnSaveCoins onSaveCoins;
    OnUpdateSubscriptions onUpdateSubscriptions;
    OnRemoveSubscriptions onRemoveSubscriptions;
    OnRedeemCoupon onRedeemCoupon;
    OnSaveInvite onSaveInvite;

    /**
     * Creates the cached object on the first call on this receiver and returns it afterwards; the
     * returned object has all its slots null until its own setters are called.
     */
    public MyInterfaces getInstance() {
        if(instance==null){
            instance=new MyInterfaces();
        }
        return instance;
    }

    /**
     * Like every setter here, this replaces the stored listener, and passing null clears the slot.
     */
    public void setOnSaveInvite(OnSaveInvite onSaveInvite) {
        this.onSaveInvite = onSaveInvite;
    }

    public void setOnRedeemCoupon(OnRedeemCoupon onRedeemCoupon) {
        this.onRedeemCoupon = onRedeemCoupon;
    }

    public void setOnRemoveSubscriptions(OnRemoveSubscriptions onRemoveSubscriptions) {
        this.onRemoveSubscriptions = onRemoveSubscriptions;
    }

    public void setOnUpdateSubscriptions(OnUpdateSubscriptions onUpdateSubscriptions) {
        this.onUpdateSubscriptions = onUpdateSubscriptions;
    }

    public void setOnSaveCoins(OnSaveCoins onSaveCoins) {
        this.onSaveCoins = onSaveCoins;
    }

    public void setOnVisitProfile(OnVisitProfile onVisitProfile) {
        this.onVisitProfile = onVisitProfile;
    }

    public void setOnQueryLikes(OnQueryLikes onQueryLikes) {
        this.onQueryLikes = onQueryLikes;
    }

    public void setOnCommented(OnCommented onCommented) {
        this.onCommented = onCommented;
    }

    public void setOnQueryComments(OnQueryComments onQueryComments) {
        this.onQueryComments = onQueryComments;
    }

    public void setOnUnComment(OnUnComment onUnComment) {
        this.onUnComment = onUnComment;
    }

    public void setOnComment(OnComment onComment) {
        this.onComment = onComment;
    }

    public void setOnLiked(OnLiked onLiked) {
        this.onLiked = onLiked;
    }

    public void setOnLike(OnLike onLike) {
        this.onLike = onLike;
    }

    public void setOnQueryViews(OnQueryViews onQueryViews) {
        this.onQueryViews = onQueryViews;
    }

    public void setOnQueryBlockedProfiles(OnQueryBlockedProfiles onQueryBlockedProfiles) {
        this.onQueryBlockedProfiles = onQueryBlockedProfiles;
    }

    public void setOnUnBlockProfile(OnUnBlockProfile onUnBlockProfile) {
        this.onUnBlockProfile = onUnBlockProfile;
    }

    public void setOnReportProfile(OnReportProfile onReportProfile) {
        this.onReportProfile = onReportProfile;
    }

    public void setOnSaveAccount(OnSaveAccount onSaveAccount) {
        this.onSaveAccount = onSaveAccount;
    }

    public void setOnDeleteAccount(OnDeleteAccount onDeleteAccount) {
        this.onDeleteAccount = onDeleteAccount;
    }

    public void setOnGetAccounts(OnGetAccounts onGetAccounts) {
        this.onGetAccounts = onGetAccounts;
    }

    public void setOnGetSocialAccountRequestPendingCount(OnGetSocialAccountRequestPendingCount onGetSocialAccountRequestPendingCount) {
        this.onGetSocialAccountRequestPendingCount = onGetSocialAccountRequestPendingCount;
    }

    public void setOnDeleteSocialAccountRequest(OnDeleteSocialAccountRequest onDeleteSocialAccountRequest) {
        this.onDeleteSocialAccountRequest = onDeleteSocialAccountRequest;
    }

    public void setOnDeclineSocialAccountRequest(OnDeclineSocialAccountRequest onDeclineSocialAccountRequest) {
        this.onDeclineSocialAccountRequest = onDeclineSocialAccountRequest;
    }

    public void setOnAcceptSocialAccountRequest(OnAcceptSocialAccountRequest onAcceptSocialAccountRequest) {
        this.onAcceptSocialAccountRequest = onAcceptSocialAccountRequest;
    }

    public void setOnQuerySocialAccountRequest(OnQuerySocialAccountRequest onQuerySocialAccountRequest) {
        this.onQuerySocialAccountRequest = onQuerySocialAccountRequest;
    }

    public void setOnSendSocialAccountRequest(OnSendSocialAccountRequest onSendSocialAccountRequest) {
        this.onSendSocialAccountRequest = onSendSocialAccountRequest;
    }

    public void setOnQueryProfiles(OnQueryProfiles onQueryProfiles) {
        this.onQueryProfiles = onQueryProfiles;
    }

    public void setOnDeleteUser(OnDeleteUser onDeleteUser) {
        this.onDeleteUser = onDeleteUser;
    }

    public void setOnImageUpload(OnImageUpload onImageUpload) {
        this.onImageUpload = onImageUpload;
    }

    public void setOnFeatureProfile(OnFeatureProfile onFeatureProfile) {
        this.onFeatureProfile = onFeatureProfile;
    }

    public void setOnUpdateProfile(OnUpdateProfile onUpdateProfile) {
        this.onUpdateProfile = onUpdateProfile;
    }

    public void setOnSaveProfile(OnSaveProfile onSaveProfile) {
        this.onSaveProfile = onSaveProfile;
    }

    public void setOnGetProfile(OnGetProfile onGetProfile) {
        this.onGetProfile = onGetProfile;
    }

    public void setOnVerify(OnVerify onVerify) {
        this.onVerify = onVerify;
    }

    /**
     * The setters carry no order: any can be called at any time, and a new listener takes effect
     * for the next read of its slot.
     */
    public void setOnLogin(OnLogin onLogin) {
        this.onLogin = onLogin;
    }

    public interface OnLogin{
        /**
         * All five values are boxed or strings, so any of them can be null; unboxing a null
         * Boolean in a condition throws NullPointerException.
         */
        void done(Boolean success, Boolean needsVerification, String message, String tempPassword, String token);
    }

    public interface OnVerify{
        void done(Boolean success, String token);
    }

    public interface OnGetProfile{
        /**
         * Two flags and two objects arrive in one call, so a listener gets the Profile and the
         * AppInfo together.
         */
        void done(Boolean success, Boolean exists, Profile profile, AppInfo appInfo);
    }

    public interface OnSaveProfile{
        /**
         * Boxed Boolean, like OnUpdateProfile and OnDeleteUser, so a null success is possible
         * here.
         */
        void done(Boolean success);
    }

    public interface OnUpdateProfile{
        void done(Boolean success);
    }

    public interface OnFeatureProfile{
        /**
         * This takes a primitive boolean, unlike OnSaveProfile and OnUpdateProfile, so null cannot
         * be passed.
         */
        void done(boolean success);
    }

    public interface OnImageUpload{
        /**
         * The name string comes with the flag in the same call, and it can be null because it is a
         * reference.
         */
        void done(Boolean success, String imageName);
    }

    public interface OnDeleteUser{
        void done(Boolean success);
    }

    public interface OnQueryProfiles{
        /**
         * Results and failure are split over two methods: done gets the list and the hasMore flag,
         * while error takes no arguments, so no cause is passed on.
         */
        void done(ArrayList<Profile> list, boolean hasMore);
        void error();
    }

    public interface OnSendSocialAccountRequest{
        void done(boolean success);
    }

    public interface OnQuerySocialAccountRequest{
        /**
         * This has the same split as OnQueryProfiles, but done has no more-results flag.
         */
        void done(ArrayList<SocialAccountRequest> list);
        void error();
    }

    public interface OnAcceptSocialAccountRequest{
        void done(boolean success);
    }

    public interface OnDeclineSocialAccountRequest{
        void done(boolean success);
    }

    public interface OnDeleteSocialAccountRequest{
        void done(boolean success);
    }

    public interface OnGetSocialAccountRequestPendingCount{
        /**
         * The count is a primitive int, so it can never be null; there is no separate success flag
         * or error method.
         */
        void done(int count);
    }

    public interface OnGetAccounts{
        /**
         * The list comes through done and failure through error, the same pattern as
         * OnQuerySocialAccountRequest.
         */
        void done(ArrayList<SocialAccount> list);
        void error();
    }

    public interface OnDeleteAccount{
        void done(boolean success);
    }

    public interface OnSaveAccount{
        void done(boolean success);
    }

    public interface OnReportProfile{
        void done(boolean success);
    }

    public interface OnUnBlockProfile{
        void done(boolean success);
    }

    public interface OnQueryBlockedProfiles{
        /**
         * The Block list and the failure arrive through separate methods, as in the other query
         * interfaces.
         */
        void done(ArrayList<Block> list);
        void error();
    }

    public interface OnVisitProfile{
        void done(boolean success);
    }

    public interface OnQueryViews{
        /**
         * SFView entries come through done; error has no arguments.
         */
        void done(ArrayList<SFView> list);
        void error();
    }

    public interface OnLike{
        void done(boolean success);
    }

    public interface OnLiked{
        /**
         * A flag and an int total arrive in one call, so a listener can update both together.
         */
        void done(boolean liked, int likes);
    }

    public interface OnComment{
        void done(boolean success);
    }

    public interface OnUnComment{
        void done(boolean success);
    }

    public interface OnQueryComments{
        /**
         * The comment list goes to done, and error is reported apart from it.
         */
        void done(ArrayList<Comment> comments);
        void error();
    }

    public interface OnCommented{
        /**
         * This has the same shape as OnLiked: a flag plus an int total.
         */
        void done(boolean commented, int comments);
    }

    public interface OnQueryLikes{
        /**
         * Like OnQueryComments, a Like list goes to done, and error takes no arguments.
         */
        void done(ArrayList<Like> likes);
        void error();
    }

    public interface OnSaveCoins{
        void done(boolean success);
    }

    public interface OnUpdateSubscriptions{
        void done(boolean success);
    }

    public interface OnRemoveSubscriptions{
        void done(boolean success);
    }

    public interface OnRedeemCoupon{
        /**
         * This and OnSaveInvite are the only listeners that pass a message string together with a
         * primitive flag.
         */
        void done(boolean success, String message);
    }

    public interface OnSaveInvite{
        void done(boolean success, String message);
    }
}
