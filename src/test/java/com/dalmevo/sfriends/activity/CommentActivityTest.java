/*
 * Drives the comment screen for another member's profile and checks what its RecyclerView shows
 * and what the server lists afterwards. The setup signs in one member and makes two more. Xan and
 * then the signed-in member each post one comment on Ola's profile, so every test starts with two
 * comments, shown newest first. The helpers open the screen with Ola's stored profile as the
 * "userProfile" extra. They read the rows back as comment texts in adapter order, and they fetch
 * the server's list as "commenterId: text" strings to compare against.
 */
package com.dalmevo.sfriends.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.StandInTest;
import com.dalmevo.sfriends.model.Profile;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentActivityTest extends StandInTest {

    private String me, myToken, ola, xan;

    @Before
    public void pageWithCommentsFromAnotherMemberAndMe() {
        me = uniqueEmail();
        // The token returned here opens the home session and authorizes this member's later calls,
        // including the comment posted at the end of setup.
        myToken = member(me, "Me", 25, "Female", "France");
        homeSession(me, myToken);
        ola = uniqueEmail();
        member(ola, "Ola", 26, "Female", "Spain");
        xan = uniqueEmail();
        // Xan's token, returned inline by member, authorizes this post, so Xan is the commenter of
        // "nice pic".
        call("POST", "/api/profile/comment/" + id(ola), member(xan, "Xan", 30, "Male", "Spain"), Map.of("comment", "nice pic"));
        long posted = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() > posted); // newest first needs distinct times
        call("POST", "/api/profile/comment/" + id(ola), myToken, Map.of("comment", "old mine"));
    }

    @Test
    public void addDeleteOwnAndReportAnothersComment() {
        CommentActivity page = open();
        RecyclerView rv = page.findViewById(R.id.recycle_view_comments);
        // Rows load asynchronously, so wait until both seeded comments are bound before reading
        // them.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // The signed-in member's comment was posted last, so newest-first ordering puts it above
        // Xan's.
        assertEquals(List.of("old mine", "nice pic"), shown(rv));

        EditText field = page.findViewById(R.id.et_comment);
        field.setText(" hello there ");
        page.findViewById(R.id.relativeLayout_send).performClick();
        // The trimmed comment is already at position 0 before the server confirms it; the wait
        // below then checks that it was stored.
        assertEquals(List.of("hello there", "old mine", "nice pic"), shown(rv));
        assertEquals("", field.getText().toString());
        waitFor(() -> stored().contains(id(me) + ": hello there"));

        // Tapping one's own comment asks to delete it, while tapping another member's comment
        // (below) asks to report it.
        row(rv, "old mine").performClick();
        AlertDialog delete = latestDialog();
        assertEquals("Delete comment?", shadowOf(delete).getMessage().toString());
        delete.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Yes, Delete"
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(List.of("hello there", "nice pic"), shown(rv));
        waitFor(() -> !stored().contains(id(me) + ": old mine"));

        row(rv, "nice pic").performClick();
        AlertDialog report = latestDialog();
        assertEquals("Report comment?", shadowOf(report).getMessage().toString());
        report.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Yes, Report"
        // The report confirmation replaces the dialog, so wait for a different dialog object
        // before reading its message.
        waitFor(() -> latestDialog() != report);
        assertEquals("We have received your report.", shadowOf(latestDialog()).getMessage().toString());
        // The report counts only if the server store holds it with this member as reporter and the
        // reported comment's text.
        waitFor(() -> server.store().commentReports().stream().anyMatch(r ->
                r.get("reporter").getAsString().equals(id(me)) && r.get("text").getAsString().equals("nice pic")));
    }

    @Test
    public void blankTextAndCancelChangeNothingAndOnlyOthersAvatarsOpenTheirPage() {
        CommentActivity page = open();
        RecyclerView rv = page.findViewById(R.id.recycle_view_comments);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        ((EditText) page.findViewById(R.id.et_comment)).setText("   ");
        page.findViewById(R.id.relativeLayout_send).performClick();
        row(rv, "old mine").performClick();
        // Here the positive button cancels, unlike the delete confirmation used in the first test.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "Cancel"
        waitFor(() -> !latestDialog().isShowing());
        assertEquals(List.of("old mine", "nice pic"), shown(rv));
        // The server's list uses the same newest-first order as the screen.
        assertEquals(List.of(id(me) + ": old mine", id(xan) + ": nice pic"), stored());

        // One's own avatar starts no activity, while another commenter's avatar opens UserActivity
        // carrying that commenter's Profile.
        row(rv, "old mine").findViewById(R.id.img_profile).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        row(rv, "nice pic").findViewById(R.id.img_profile).performClick();
        Intent user = shadowOf(page).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("Xan", ((Profile) user.getSerializableExtra("profile")).getName());
    }

    @Test
    public void sendingWithNoProfileToCommentOnDoesNothing() {
        // Started without the "userProfile" extra, the screen has no profile to comment on, so
        // sending leaves the list empty.
        CommentActivity page = start(CommentActivity.class);
        ((EditText) page.findViewById(R.id.et_comment)).setText("hello");
        page.findViewById(R.id.relativeLayout_send).performClick();
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.recycle_view_comments)).getAdapter().getItemCount());
    }

    // ----- helpers -----

    private CommentActivity open() {
        Intent intent = new Intent(context(), CommentActivity.class);
        // The profile is taken from the server store as JSON and converted with Gson, so the
        // screen gets what the server holds for Ola.
        intent.putExtra("userProfile", new Gson().fromJson(server.store().profileOf(ola), Profile.class));
        return start(CommentActivity.class, intent);
    }

    /** The comments on the page as the stand-in holds them: "commenterId: text". */
    private List<String> stored() {
        List<String> comments = new ArrayList<>();
        // Each element carries the comment text and a nested commenterProfile whose _id identifies
        // the author.
        for (JsonElement e : callArray("/api/profile/comments/" + id(ola), myToken)) {
            JsonObject c = e.getAsJsonObject();
            comments.add(c.getAsJsonObject("commenterProfile").get("_id").getAsString() + ": " + c.get("comment").getAsString());
        }
        return comments;
    }

    private static List<String> shown(RecyclerView rv) {
        // Lays out the list first so that a view holder is bound for each position read below.
        layout(rv);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            texts.add(text(rv.findViewHolderForAdapterPosition(i).itemView, R.id.txt_comment));
        }
        return texts;
    }

    private static View row(RecyclerView rv, String text) {
        List<String> texts = shown(rv);
        // Finds the row by the position of its text in shown(); with repeated texts, the first
        // match is used.
        return rv.findViewHolderForAdapterPosition(texts.indexOf(text)).itemView;
    }
}
