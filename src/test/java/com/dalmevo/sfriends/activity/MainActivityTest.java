/*
 * Checks app entry: MainActivity is the launcher activity and opens LoginActivity only after the
 * terms are agreed to. A stored token opens HomeActivity instead, and HomeActivity retries a
 * failed profile load on a timer, measured by advancing the main looper by fixed amounts.
 */
package com.dalmevo.sfriends.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

public class MainActivityTest extends StandInTest {

    @Test
    public void launcherShowsTermsAndOpensLoginOnlyAfterAgreeing() {
        // Uses the package's real launch intent, so the launcher entry that points at MainActivity
        // is checked too.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        Button getStarted = main.findViewById(R.id.btn_get_started);
        getStarted.performClick();
        assertEquals("Agree with the Terms of Service \nand Privacy Policy to continue.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.btn_agree).performClick();
        getStarted.performClick();
        next(main, LoginActivity.class);
    }

    @Test
    public void storedTokenOpensHome() {
        String email = uniqueEmail();
        signIn(email, member(email, "Ann", 20, "Female", "France"));
        MainActivity main = start(MainActivity.class);
        next(main, HomeActivity.class);
    }

    @Test
    public void homeTriesAFailedProfileLoadAgainEveryThreeSeconds() {
        signIn(uniqueEmail(), "refused-token");
        HomeActivity home = start(HomeActivity.class);
        List<String> refused = offline(home);
        // Advances the looper in 100 ms steps until the first profile request has been refused.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return refused.contains("/api/profile");
        });
        // After a further 2000 ms there is still one attempt, and after 1200 ms more there are
        // two. The retry therefore fires between roughly 2 and 3.3 seconds after the first
        // failure, which is consistent with three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, Collections.frequency(refused, "/api/profile"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(2, Collections.frequency(refused, "/api/profile"));
    }
}
