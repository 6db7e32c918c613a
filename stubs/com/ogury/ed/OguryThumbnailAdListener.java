// Stand-in for the ad SDK's thumbnail ad listener (com.ogury.ed.OguryThumbnailAdListener).
package com.ogury.ed;

import com.ogury.core.OguryError;

public interface OguryThumbnailAdListener {
    void onAdLoaded();

    void onAdError(OguryError error);

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();
}
