package com.dalmevo.sfriends.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ADWeb {

    /**
     * Opens the URL in another app. FLAG_ACTIVITY_NEW_TASK lets callers pass the application
     * context. An empty URL, or one that no app can open, does nothing.
     */
    public static void openURL(Context context, String url) {
        if (url == null || url.equals("")) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
