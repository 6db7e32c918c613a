/*
 * Drives the home screen's two member grids, the main one and the popular one, through UI events
 * and checks them against server state read with call, coins and server.store(). Static helpers
 * find a tab's fragment by class, get its grid, and read the adapter's backing list by reflection,
 * so tests can compare member ids in on-screen order. Each test seeds users and members first,
 * then starts HomeActivity through home(), which returns only once Prefs holds a profile. The
 * tests cover paging after a failed page, a failed pull-to-refresh, sorting by views, and the paid
 * or subscribed access path for popular members.
 */
package com.dalmevo.sfriends.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.StandInTest;
import com.dalmevo.sfriends.adapter.MembersAdapter;
import com.dalmevo.sfriends.fragment.MembersFragment;
import com.dalmevo.sfriends.fragment.PopularMembersFragment;
import com.dalmevo.sfriends.model.Profile;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeMembersTest extends StandInTest {

    /**
     * Blocks until Prefs holds a cached profile, so later taps that depend on coins or
     * subscription see a loaded profile rather than none.
     */
    static HomeActivity home() {
        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> Prefs.getInstance().getProfile(context()) != null);
        return home;
    }

    static RecyclerView list(HomeActivity home, Class<? extends Fragment> tab) {
        return tab(home, tab).getView().findViewById(R.id.recycle_view_members);
    }

    /**
     * Only fragments that already have a view count as a match, so an attached fragment without a
     * view is skipped. When nothing matches, the test fails here with the tab's simple name
     * instead of with a null pointer later.
     */
    static Fragment tab(HomeActivity home, Class<? extends Fragment> tab) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) return f;
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** The members the grid holds, in order. */
    @SuppressWarnings("unchecked")
    static List<Profile> rows(RecyclerView grid) {
        // Reads MembersAdapter's private profileArray field and copies it into a new list, so rows
        // the adapter adds afterwards do not change a list the test already holds. A missing or
        // renamed field becomes an AssertionError.
        try {
            Field rows = MembersAdapter.class.getDeclaredField("profileArray");
            rows.setAccessible(true);
            return new ArrayList<>((List<Profile>) rows.get(grid.getAdapter()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Keeps the rows' order, so indexOf on the result gives a member's position in the grid.
     */
    static List<String> ids(RecyclerView grid) {
        List<String> ids = new ArrayList<>();
        for (Profile p : rows(grid)) ids.add(p.get_id());
        return ids;
    }

    @Test
    public void membersGridLoadsNextPageOnScrollAndOpensTappedMember() {
        // The grid first waits for exactly 100 rows, one page, while 101 members are seeded here,
        // so showing all of them needs a second page.
        String me = homeUser(uniqueEmail(), "me", 0, false);
        Set<String> mine = new HashSet<>();
        String firstEmail = uniqueEmail();
        member(firstEmail, "First", 20, "Male", "Chile");
        mine.add(id(firstEmail));
        for (int i = 0; i < 100; i++) {
            String email = uniqueEmail();
            member(email, "M" + i, 20, "Male", "Chile");
            mine.add(id(email));
        }
        HomeActivity home = home();
        RecyclerView grid = list(home, MembersFragment.class);
        waitFor(() -> grid.getAdapter().getItemCount() == 100);

        // A next page that fails is asked for again on the next scroll to the bottom.
        Fragment tab = tab(home, MembersFragment.class);
        // With the tab offline, scrolling to the last row triggers one next-page request. The
        // assertion proves that exactly one request, the member query, was refused and that no
        // other request was made.
        List<String> refused = offline(tab);
        grid.scrollToPosition(99);
        layout(grid);
        assertEquals(List.of("/api/profile/query"), refused);
        // Laying out row 0 and then row 99 after going back online scrolls to the bottom again;
        // that second scroll is what asks for the failed page once more.
        online(tab);
        row(grid, 0);
        row(grid, 99);
        waitFor(() -> grid.getAdapter().getItemCount() > 100);
        List<String> expected = new ArrayList<>();
        // The expected order comes from the server's own query for the first 200 profiles, so the
        // grid must match it row for row and not merely hold the same ids.
        for (JsonElement p : call("GET", "/api/profile/query?skip=0&limit=200", me, null).getAsJsonArray("profiles")) {
            expected.add(p.getAsJsonObject().get("_id").getAsString());
        }
        List<String> shown = ids(grid);
        assertTrue("rows differ from the stand-in's first two pages", expected.equals(shown));
        assertTrue(shown.containsAll(mine));

        String firstId = id(firstEmail);
        // indexOf cannot be -1 here, because containsAll above already proved First is shown. The
        // row is whatever position sorting gave it.
        View first = row(grid, shown.indexOf(firstId));
        assertEquals("20", text(first, R.id.txt_age));
        first.performClick();
        UserActivity user = next(home, UserActivity.class);
        assertEquals(firstId, ((Profile) user.getIntent().getSerializableExtra("profile")).get_id());
        assertEquals("First", text(user, R.id.txt_name));
        // Opening the member's screen records one view on the server. The check polls because that
        // request completes asynchronously.
        waitFor(() -> server.store().profile(firstId).get("viewCount").getAsInt() == 1);
    }

    @Test
    public void failedPullToRefreshKeepsTheCachedProfile() {
        homeUser(uniqueEmail(), "me", 0, false);
        HomeActivity home = home();
        RecyclerView grid = list(home, MembersFragment.class);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        Fragment tab = tab(home, MembersFragment.class);
        // The refused paths, in order, show that a pull reloads the member query and then the own
        // profile. When both fail, the cached profile name is kept.
        List<String> refused = offline(tab);
        pull(tab.getView().findViewById(R.id.swipe_refresh_members));
        assertEquals(List.of("/api/profile/query", "/api/profile"), refused);
        assertEquals("Me", Prefs.getInstance().getProfile(context()).getName());
    }

    @Test
    public void popularSortsByViewsAndSellsOneTimeAccessFor100Coins() {
        String myEmail = uniqueEmail(), me = homeUser(myEmail, "me", 100, false);
        String viewed = uniqueEmail();
        member(viewed, "Viewed", 25, "Female", "Peru");
        // Three views from me give Viewed a view count of 3, while Fresh gets none.
        for (int i = 0; i < 3; i++) call("GET", "/api/profile/view?profileId=" + id(viewed), me, null);
        // Waiting for the clock to move past created ensures Fresh is created in a later
        // millisecond than Viewed, so the newest-first order below cannot tie.
        long created = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() > created);
        String fresh = uniqueEmail();
        member(fresh, "Fresh", 25, "Female", "Peru");

        HomeActivity home = home();
        RecyclerView members = list(home, MembersFragment.class);
        RecyclerView popular = list(home, PopularMembersFragment.class);
        waitFor(() -> ids(members).contains(id(viewed)) && ids(popular).contains(id(viewed)));
        // The main grid puts the newer member first, while the popular grid puts the more-viewed
        // member first, even though Fresh is newer.
        assertTrue(ids(members).indexOf(id(fresh)) < ids(members).indexOf(id(viewed)));
        assertTrue(ids(popular).indexOf(id(viewed)) < ids(popular).indexOf(id(fresh)));

        // Switches to the popular tab before tapping one of its rows.
        home.findViewById(R.id.btn_popular).performClick();
        row(popular, ids(popular).indexOf(id(viewed))).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Get one time access for 100 Coins",
                ((TextView) dialog.findViewById(R.id.txt_get_access_info)).getText().toString());
        // With exactly 100 coins the one-time access succeeds. The dialog closes, a -100 toast
        // shows, UserActivity opens, and both the server and the cached profile drop to 0.
        dialog.findViewById(R.id.btn_get_access).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("-100 Coins", ShadowToast.getTextOfLatestToast());
        UserActivity user = next(home, UserActivity.class);
        assertEquals("Viewed", text(user, R.id.txt_name));
        waitFor(() -> coins(myEmail) == 0);
        assertEquals(0, Prefs.getInstance().getProfile(context()).getCoins());
    }

    @Test
    public void popularTapWithoutEnoughCoinsOrWithSubscription() {
        String myEmail = uniqueEmail();
        // 99 coins is one short of the 100-coin price. Get access therefore opens BuyCoinsActivity
        // with the SubscriptionActivity extra set, and the server balance stays 99.
        homeUser(myEmail, "me", 99, false);
        String other = uniqueEmail();
        member(other, "Other", 25, "Male", "Peru");
        HomeActivity home = home();
        RecyclerView popular = list(home, PopularMembersFragment.class);
        waitFor(() -> ids(popular).contains(id(other)));

        row(popular, ids(popular).indexOf(id(other))).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_get_access).performClick();
        assertEquals("Get Unlimited Access", ShadowToast.getTextOfLatestToast());
        assertTrue(next(home, BuyCoinsActivity.class).getIntent().getBooleanExtra("SubscriptionActivity", false));
        assertEquals(99, coins(myEmail));

        row(popular, ids(popular).indexOf(id(other))).performClick();
        // The unlimited-access button opens SubscriptionActivity directly instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_unlimited_access).performClick();
        assertEquals(SubscriptionActivity.class.getName(), startedClass(home));

        // A second session with a subscription shows the "SFriends Plus" title once loaded. A tap
        // opens UserActivity with no new dialog, which is checked by the latest dialog still being
        // the same object.
        homeUser(uniqueEmail(), "me", 0, true);
        HomeActivity plus = home();
        waitFor(() -> "SFriends Plus".equals(text(plus, R.id.txt_title)));
        RecyclerView plusPopular = list(plus, PopularMembersFragment.class);
        waitFor(() -> ids(plusPopular).contains(id(other)));
        Dialog before = ShadowDialog.getLatestDialog();
        row(plusPopular, ids(plusPopular).indexOf(id(other))).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        next(plus, UserActivity.class);
    }
}
