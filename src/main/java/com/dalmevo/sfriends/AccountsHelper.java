/*
 * Maps social account type names to drawable icons and opens a chosen account's username for
 * adding. getIcon matches names case-insensitively and falls back to a placeholder image, while
 * add copies the username to the clipboard, shows a toast and, for two of the types, also opens
 * that service's profile web link in a new task.
 */
package com.dalmevo.sfriends;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class AccountsHelper {

    /**
     * Display names of the supported account types; getIcon lowercases its input, so each of these
     * names reaches one of its cases.
     */
    public static final String[] ACCOUNTS = {"Snapchat",
            "Kik", "Instagram", "TikTok", "Facebook", "Twitter", "Skype", "LinkedIn", "Youtube", "Twitch", "Pinterest", "Reddit", "Renren", "Taringa", "VKontakte"};

    /**
     * Lowercases first, so "TikTok" and "tiktok" both give the TikTok icon; any unknown name gets
     * the placeholder image, and a null type throws NullPointerException.
     */
    public static int getIcon(String type) {
        switch (type.toLowerCase()) {
            case "snapchat":
                return R.drawable.icon_snapchat;
            case "kik":
                return R.drawable.icon_kik;
            case "instagram":
                return R.drawable.icon_i;
            case "tiktok":
                return R.drawable.icon_tiktok;
            case "skype":
                return R.drawable.icon_skype;
            case "facebook":
                return R.drawable.icon_facebook;
            case "twitter":
                return R.drawable.icon_twitter;
            case "linkedin":
                return R.drawable.icon_linkedin;
            case "twitch":
                return R.drawable.icon_twitch;
            case "youtube":
                return R.drawable.icon_youtube;
            case "pinterest":
                return R.drawable.icon_pintrest;
            case "reddit":
                return R.drawable.icon_reddit;
            case "renren":
                return R.drawable.icon_renren;
            case "vkontakte":
                return R.drawable.icon_vkontakte;
            case "taringa":
                return R.drawable.icon_taringa;
            default:
                return R.drawable.image_place_holder;
        }
    }

    public static void add(Context context, String accountType, String username) {
        // Copying happens before the switch, so every account type gets the clipboard copy and
        // toast, even the types with no link to open.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("username", username);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "Username '" + username + "' copied to your clipboard.", Toast.LENGTH_LONG).show();
        // Unlike getIcon, this match is case-sensitive: "snapchat" would be copied but would open
        // no link. Only Snapchat and Instagram build a URL from the username.
        switch (accountType) {
            case "Snapchat":
                Intent snapchatIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://snapchat.com/add/" + username));
                // NEW_TASK lets startActivity work when the given context is not an Activity, such
                // as an application context.
                snapchatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(snapchatIntent);
                break;
            case "Instagram":
                Intent igIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/" + username));
                igIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(igIntent);
                break;
            default:
                break;
        }
    }
}
