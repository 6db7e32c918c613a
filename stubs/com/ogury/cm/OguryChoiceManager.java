// Stand-in for the ad SDK's consent manager (com.ogury.cm.OguryChoiceManager). No consent form
// is shown here: ask and edit complete at once, through onComplete on the main thread.
package com.ogury.cm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class OguryChoiceManager {

    public enum Answer {
        NO_ANSWER
    }

    public static void ask(Activity activity, OguryConsentListener listener) {
        complete(listener);
    }

    public static void edit(Activity activity, OguryConsentListener listener) {
        complete(listener);
    }

    public static boolean isEditAvailable() {
        return true;
    }

    private static void complete(OguryConsentListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(Answer.NO_ANSWER));
    }
}
