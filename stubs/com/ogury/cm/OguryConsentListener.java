// Stand-in for the ad SDK's consent listener (com.ogury.cm.OguryConsentListener).
package com.ogury.cm;

import com.ogury.core.OguryError;

public interface OguryConsentListener {
    void onComplete(OguryChoiceManager.Answer answer);

    void onError(OguryError error);
}
