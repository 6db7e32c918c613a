// Stand-in for the ad SDK's interstitial ad listener (com.ogury.ed.OguryInterstitialAdListener).
package com.ogury.ed;

import com.ogury.core.OguryError;

public interface OguryInterstitialAdListener {
    void onAdDisplayed();

    void onAdLoaded();

    void onAdError(OguryError error);

    void onAdClosed();

    void onAdClicked();
}
