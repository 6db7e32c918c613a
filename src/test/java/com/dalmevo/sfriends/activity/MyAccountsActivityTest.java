/*
 * Covers the linked-accounts screens: MyAccountsActivity lists the user's usernames and opens
 * AddAccountActivity, which saves one platform and username to the server. The helpers open the
 * add screen and choose a platform by its index in AccountsHelper.ACCOUNTS. Results are checked
 * against /api/account on the server as well as against the rows and dialogs on screen.
 */
package com.dalmevo.sfriends.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.StandInTest;
import com.dalmevo.sfriends.AccountsHelper;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MyAccountsActivityTest extends StandInTest {

    /**
     * The done button on the list screen is what opens the add screen.
     */
    private static AddAccountActivity openAdd(MyAccountsActivity accounts) {
        accounts.findViewById(R.id.btn_done).performClick();
        return next(accounts, AddAccountActivity.class);
    }

    /**
     * The platform list must have one child per ACCOUNTS entry in the same order, so a name's
     * index in ACCOUNTS is the child to tap. Once tapped, the name shows and the username fields
     * become visible.
     */
    private static void pick(AddAccountActivity add, String platform) {
        LinearLayout platforms = add.findViewById(R.id.linearLayoutMain);
        assertEquals(AccountsHelper.ACCOUNTS.length, platforms.getChildCount());
        platforms.getChildAt(Arrays.asList(AccountsHelper.ACCOUNTS).indexOf(platform)).performClick();
        assertEquals(platform, text(add, R.id.txt_platform));
        assertEquals(View.VISIBLE, add.findViewById(R.id.linearLayoutOtherUi).getVisibility());
    }

    @Test
    public void addListAndRemoveAUsername() {
        String email = uniqueEmail();
        String token = member(email, "Ann", 21, "Female", "Ireland");
        signIn(email, token);
        ActivityController<MyAccountsActivity> screen = Robolectric.buildActivity(MyAccountsActivity.class).setup();
        MyAccountsActivity accounts = screen.get();
        // A new member has no accounts, so the empty label must appear before anything is added.
        waitFor(() -> accounts.findViewById(R.id.txt_no_account).getVisibility() == View.VISIBLE);

        AddAccountActivity add = openAdd(accounts);
        pick(add, "Instagram");
        ((EditText) add.findViewById(R.id.et_username)).setText(" @ann.gram ");
        // The list screen is paused before saving and resumed afterwards, so the new row can only
        // come from a reload on resume.
        screen.pause();
        add.findViewById(R.id.btn_save).performClick();
        waitFor(add::isFinishing);
        JsonArray stored = callArray("/api/account", token);
        assertEquals(1, stored.size());
        assertEquals("Instagram", stored.get(0).getAsJsonObject().get("platform").getAsString());
        assertEquals("ann.gram", stored.get(0).getAsJsonObject().get("username").getAsString());

        screen.resume();
        RecyclerView rv = accounts.findViewById(R.id.recycleView);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        View row = row(rv, 0);
        // The list puts the "@" back for display, and the Instagram row uses the icon_i drawable.
        assertEquals("@ann.gram", text(row, R.id.txt_username));
        assertEquals("Instagram", text(row, R.id.txt_platform));
        assertEquals(R.drawable.icon_i,
                shadowOf(((ImageView) row.findViewById(R.id.img_platform)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, accounts.findViewById(R.id.txt_no_account).getVisibility());

        row.performClick();
        AlertDialog remove = latestDialog();
        assertEquals("Remove Username", shadowOf(remove).getTitle().toString());
        // After Cancel, the server still holds its single account.
        remove.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Cancel
        assertEquals(1, callArray("/api/account", token).size());
        row.performClick();
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Remove
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals(0, callArray("/api/account", token).size());
    }

    @Test
    public void addNeedsPlatformAndUsernameAndReportsRefusal() {
        String email = uniqueEmail();
        String token = member(email, "Ole", 33, "Male", "Denmark");
        signIn(email, token);
        AddAccountActivity add = openAdd(start(MyAccountsActivity.class));
        // Saving with neither field, and then with only a platform, gives the same dialog both
        // times.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("Both fields are required", shadowOf(latestDialog()).getMessage().toString());

        pick(add, "Snapchat");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("Both fields are required", shadowOf(latestDialog()).getMessage().toString());

        // "@" alone passes the check but is stripped to nothing: the server refuses and the screen stays.
        ((EditText) add.findViewById(R.id.et_username)).setText("@");
        add.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Something went wrong please try again later".equals(ShadowToast.getTextOfLatestToast()));
        // A failed save leaves the screen open with the save button visible, so the user can try
        // again.
        assertFalse(add.isFinishing());
        assertEquals(View.VISIBLE, add.findViewById(R.id.btn_save).getVisibility());
        assertEquals(0, callArray("/api/account", token).size());
    }
}
