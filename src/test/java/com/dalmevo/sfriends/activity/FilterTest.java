/*
 * Checks the two filter screens reached from HomeActivity's filter button. Choices made in
 * FilterMembersActivity and FilterSocialAccountRequestActivity show on the screen, return to home
 * as an activity result, and narrow the lists that the Members and Requests fragments load from
 * the server. HomeMembersTest's helpers open home and read the member grid's ids and profiles.
 * choose asserts a list dialog's title and items before tapping one, and ages builds the expected
 * age items. The third test checks that the age dialogs follow the signed-in member's own age held
 * in Prefs and that "Default" clears the range.
 */
package com.dalmevo.sfriends.activity;

import static com.dalmevo.sfriends.activity.HomeMembersTest.home;
import static com.dalmevo.sfriends.activity.HomeMembersTest.ids;
import static com.dalmevo.sfriends.activity.HomeMembersTest.list;
import static com.dalmevo.sfriends.activity.HomeMembersTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.StandInTest;
import com.dalmevo.sfriends.fragment.MembersFragment;
import com.dalmevo.sfriends.fragment.SocialAccountRequestFragment;
import com.dalmevo.sfriends.helper.ADCountry;
import com.dalmevo.sfriends.helper.ADDate;
import com.dalmevo.sfriends.model.Profile;
import com.dalmevo.sfriends.model.ProfileFilter;
import com.dalmevo.sfriends.model.SocialAccountRequestFilter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterTest extends StandInTest {

    /** The id of a new member with the given language. */
    private static String memberId(String name, int age, String gender, String country, String language) {
        String email = uniqueEmail();
        // Uses the member overload that also takes a language.
        member(email, name, age, gender, country, language);
        return id(email);
    }

    /** Checks the latest list dialog (title, items) and taps {@code item}. */
    private static void choose(String title, List<String> items, String item) {
        ShadowAlertDialog dialog = shadowOf(latestDialog());
        assertEquals(title, dialog.getTitle().toString());
        List<String> shown = new ArrayList<>();
        for (CharSequence s : dialog.getItems()) shown.add(s.toString());
        assertEquals(items, shown);
        // The items were just asserted equal, so an index in the expected list is the same index
        // in the dialog.
        dialog.clickOnItem(items.indexOf(item));
    }

    private static List<String> ages(int from, int to) {
        // "Default" comes first, then every age from {@code from} to {@code to} inclusive, so
        // ages(18, 99) has 83 items.
        List<String> ages = new ArrayList<>(List.of("Default"));
        for (int age = from; age <= to; age++) ages.add(age + "");
        return ages;
    }

    /** The names on the rows of the Requests tab, as bound. */
    private static List<String> requestNames(HomeActivity home) {
        RecyclerView rv = null;
        // Finds the Requests tab's list among home's fragments; if several match, the last one
        // found is used.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SocialAccountRequestFragment) rv = f.getView().findViewById(R.id.recycle_view_social_account_request);
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(text(row(rv, i), R.id.txt_name));
        }
        return names;
    }

    @Test
    public void memberFilterChoicesReachTheQueryAndNarrowTheList() {
        homeUser(uniqueEmail(), "me", 0, false);
        // One member matches every criterion, and each of the four others differs in exactly one:
        // gender, language, country or age.
        String match = memberId("Match", 33, "Female", "Iceland", "Icelandic");
        List<String> others = List.of(memberId("Male", 33, "Male", "Iceland", "Icelandic"),
                memberId("English", 33, "Female", "Iceland", "English"),
                memberId("Norway", 33, "Female", "Norway", "Icelandic"),
                memberId("Older", 40, "Female", "Iceland", "Icelandic"));
        HomeActivity home = home();
        // Waiting until the four others are listed makes their later absence a proof that the
        // filter removed them.
        waitFor(() -> ids(list(home, MembersFragment.class)).containsAll(others));

        home.findViewById(R.id.btn_filter).performClick();
        FilterMembersActivity filter = next(home, FilterMembersActivity.class);
        filter.findViewById(R.id.linearLayout_country).performClick();
        int country = 1;
        while (!ADCountry.getInstance().getCountries().get(country - 1).getName().equals("Iceland")) country++;
        pick(filter, SelectCountryActivity.class, country, "Iceland");
        filter.findViewById(R.id.linearLayout_language).performClick();
        // Unlike the edit screen's language dialog, this picker takes the LANGUAGE_ARRAY_LIST
        // index as it is.
        pick(filter, SelectLanguageActivity.class, Arrays.asList(ADCountry.LANGUAGE_ARRAY_LIST).indexOf("Icelandic"), "Icelandic");
        filter.findViewById(R.id.linearLayout_gender).performClick();
        assertEquals("Male", text(filter, R.id.txt_gender));
        // A second tap moves the gender from Male on to Female.
        filter.findViewById(R.id.linearLayout_gender).performClick();
        filter.findViewById(R.id.linearLayout_age).performClick();
        choose("Age from", ages(18, 99), "30");
        // The "Age to" list starts one above the chosen "from" age: 30 gives 31 to 99.
        choose("Age to", ages(31, 99), "35");
        assertEquals(List.of("Iceland", "Icelandic", "Female", "30 - 35"), List.of(text(filter, R.id.txt_country),
                text(filter, R.id.txt_language), text(filter, R.id.txt_gender), text(filter, R.id.txt_age)));
        filter.findViewById(R.id.btn_done).performClick();
        result(home, filter);

        // The grid keeps its old rows until the filtered page arrives.
        waitFor(() -> ids(list(home, MembersFragment.class)).contains(match)
                && Collections.disjoint(ids(list(home, MembersFragment.class)), others));
        // Every remaining row is checked against all four criteria, with its age computed from the
        // birthday.
        for (Profile p : rows(list(home, MembersFragment.class))) {
            int age = ADDate.getInstance().milliSecondToAge(p.getBirthday());
            assertEquals(List.of("Iceland", "Icelandic", "Female", true),
                    List.of(p.getCountry(), p.getLanguage(), p.getGender(), age >= 30 && age <= 35));
        }
    }

    @Test
    public void requestFilterChoicesReachTheQueryAndNarrowTheList() {
        String myEmail = uniqueEmail(), me = homeUser(myEmail, "me", 0, false);
        // Three members send requests to this member, and the one named Declined is then declined.
        sendRequest(member(uniqueEmail(), "Early", 20, "Female", "Peru"), me);
        sendRequest(member(uniqueEmail(), "Guy", 20, "Male", "Peru"), me);
        String declined = uniqueEmail();
        sendRequest(member(declined, "Declined", 20, "Female", "Peru"), me);
        answer(declined, myEmail, me, "decline");
        String target = member(uniqueEmail(), "Target", 20, "Male", "Peru");
        // Target gets a Kik account before this member sends Target a request, the only sent
        // request.
        call("POST", "/api/account", target, Map.of("platform", "Kik", "username", "target"));
        sendRequest(me, target);
        long before = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() > before);
        // Late is sent after the clock has moved on, so it is strictly newer than the others.
        sendRequest(member(uniqueEmail(), "Late", 20, "Female", "Peru"), me);

        HomeActivity home = home();
        home.findViewById(R.id.btn_requests).performClick();
        // Robolectric draws no frames: run the pager's scroll animation to its end as they would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.<ViewPager>findViewById(R.id.view_pager).computeScroll();
        // By default the tab lists all five requests, the four received ones and the one sent.
        waitFor(() -> requestNames(home).size() == 5);
        assertEquals(Set.of("Early", "Guy", "Declined", "Target", "Late"), new HashSet<>(requestNames(home)));

        home.findViewById(R.id.btn_filter).performClick();
        FilterSocialAccountRequestActivity filter = next(home, FilterSocialAccountRequestActivity.class);
        filter.findViewById(R.id.linearLayout_sent_request).performClick();
        // Choosing Sent hides the other criteria, and choosing Received shows them again.
        assertEquals(View.GONE, filter.findViewById(R.id.linearLayout_filter_views).getVisibility());
        filter.findViewById(R.id.linearLayout_received_request).performClick();
        assertEquals(View.VISIBLE, filter.findViewById(R.id.linearLayout_filter_views).getVisibility());
        filter.findViewById(R.id.linearLayout_gender).performClick();
        filter.findViewById(R.id.linearLayout_gender).performClick();
        filter.findViewById(R.id.linearLayout_status).performClick();
        // This dialog has an empty title.
        choose("", List.of("Default", "Accepted", "Declined", "Pending"), "Pending");
        filter.findViewById(R.id.linearLayout_order).performClick();
        choose("", List.of("Newest", "Oldest"), "Oldest");
        assertEquals(List.of("Female", "Pending", "Oldest"), List.of(text(filter, R.id.txt_gender),
                text(filter, R.id.txt_status), text(filter, R.id.txt_order)));
        filter.findViewById(R.id.btn_done).performClick();
        result(home, filter);

        // Received, female and pending, oldest first: Guy fails on gender, Declined on status, and
        // Target is a sent request.
        waitFor(() -> requestNames(home).equals(List.of("Early", "Late")));

        // Sent lists by type and order alone, though the Received criteria stay in the filter.
        home.findViewById(R.id.btn_filter).performClick();
        FilterSocialAccountRequestActivity sent = next(home, FilterSocialAccountRequestActivity.class);
        sent.findViewById(R.id.linearLayout_sent_request).performClick();
        sent.findViewById(R.id.btn_done).performClick();
        result(home, sent);
        // Only the one sent request remains.
        waitFor(() -> requestNames(home).equals(List.of("Target")));
    }

    @Test
    public void ageListsFollowOwnAgeAndDefaultClearsTheRange() {
        Profile teen = new Profile();
        // 15 years and 30 days ago, so the member is 15, the age the expected lists below are
        // built around.
        teen.setBirthday(System.currentTimeMillis() - (15 * 365L + 30) * 24 * 3600 * 1000.0);
        Prefs.getInstance().setProfile(context(), teen);
        for (Class<? extends Activity> screen : List.of(FilterMembersActivity.class, FilterSocialAccountRequestActivity.class)) {
            Intent intent = new Intent(context(), screen).putExtra("filter", screen == FilterMembersActivity.class
                    ? ProfileFilter.getDefault() : SocialAccountRequestFilter.getDefault());
            Activity filter = start(screen, intent);
            filter.findViewById(R.id.linearLayout_age).performClick();
            choose("Age from", ages(13, 17), "15");
            // After "from" is set to 15, the "to" list starts at 16.
            choose("Age to", ages(16, 17), "Default");
            // A lower bound alone is shown with a plus sign.
            assertEquals("15+", text(filter, R.id.txt_age));
            filter.findViewById(R.id.linearLayout_age).performClick();
            choose("Age from", ages(13, 17), "Default");
            // Clearing "from" with Default puts the plain label back.
            assertEquals("Age", text(filter, R.id.txt_age));
        }
    }
}
