// Stand-in for the ad SDK's thumbnail ad (com.ogury.ed.OguryThumbnailAd). There is no ad network
// here: load() shows nothing and reports onAdError, posted to the main thread, to the listener
// set by then.
package com.ogury.ed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ogury.core.OguryError;

public class OguryThumbnailAd {

    private OguryThumbnailAdListener listener;

    public OguryThumbnailAd(Context context, String adUnitId) {
    }

    public void setListener(OguryThumbnailAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdError(new OguryError("No ad network here"));
            }
        });
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show(Activity activity) {
    }
}
