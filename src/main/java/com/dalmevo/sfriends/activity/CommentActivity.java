/*
 * Shows a paged list of comments for the profile passed in the "userProfile" extra, and lets the
 * current user post a new one. queryComments drives paging with QueryHelper. A refresh, from
 * onCreate or a swipe, resets to the first page with a fresh list, and scrolling to the last row
 * requests the next page. Each page is appended to commentArrayList on the UI thread and swapped
 * into CommentAdapter. Posting puts the comment at the top right away and sends it without waiting
 * for the server.
 */
package com.dalmevo.sfriends.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.adapter.CommentAdapter;
import com.dalmevo.sfriends.model.Comment;
import com.dalmevo.sfriends.model.Profile;
import com.dalmevo.sfriends.model.QueryHelper;
import com.dalmevo.sfriends.request.MyInterfaces;
import com.dalmevo.sfriends.request.WebApi;

import java.util.ArrayList;
import java.util.Date;

public class CommentActivity extends AppCompatActivity {

    //Components
    private SwipeRefreshLayout swipeContainer;
    private RecyclerView recyclerView;
    /**
     * Typed as a plain Adapter, so every swap first checks that it is a CommentAdapter.
     */
    private RecyclerView.Adapter mAdapter;
    private Context context;

    //Buttons
    Button btnBack;

    //Button - Send
    RelativeLayout relativeLayoutSendComment;

    //Edittexts
    EditText etComment;

    //TextViews
    TextView txtTitle;

    //Data
    Profile userProfile;
    /**
     * Replaced by a new list on refresh, so the adapter only sees the change through swapData.
     */
    private ArrayList<Comment> commentArrayList = new ArrayList<>();
    private WebApi webApi = new WebApi();
    QueryHelper queryHelper = new QueryHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        context = this;

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_comments);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view_comments);

        //GET INTENT
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The profile whose comments are shown. Without extras it stays null, so sending does
            // nothing and queries stop before any request is made.
            userProfile = (Profile) extras.get("userProfile");
        }

        // The adapter must exist before the first query, because the query callbacks swap data
        // into it.
        initViews();
        queryComments(true);
    }

    //------------------------------- INIT ------------------------------

    private void initViews() {

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> {
            onBackPressed();
        });

        txtTitle = (TextView) findViewById(R.id.txt_title);

        etComment = (EditText) findViewById(R.id.et_comment);

        relativeLayoutSendComment = (RelativeLayout) findViewById(R.id.relativeLayout_send);
        relativeLayoutSendComment.setOnClickListener(view -> {

            // Blank or whitespace-only text, or a missing target profile, is ignored.
            if (etComment.getText().toString().trim().equals("") || userProfile == null) {
                return;
            }

            Comment comment = new Comment();
            comment.setComment(etComment.getText().toString().trim());
            // The local copy uses the current user's stored profile and the current time in
            // milliseconds, and is inserted at position 0 so it shows first straight away.
            comment.setProfile(Prefs.getInstance().getProfile(getApplicationContext()));
            comment.setCreatedAt(new Date().getTime());

            commentArrayList.add(0, comment);
            if (mAdapter instanceof CommentAdapter) {
                ((CommentAdapter) mAdapter).swapData(commentArrayList);
            }

            // The send result isn't used, and the locally added comment stays whatever the
            // outcome.
            webApi.myInterfaces.setOnComment(success -> {
            });
            // The text is read again here, so the field must be cleared only after this call.
            webApi.comment(getApplicationContext(), etComment.getText().toString().trim(), userProfile.get_id());

            etComment.setText("");

        });

        initRecycleView();
        initSwipeView();
    }

    /**
     * The isLoading check stops repeated scroll events from starting overlapping requests. A
     * refresh resets the helper and the list, otherwise the helper advances one page. When the
     * helper reports no more items, no request is made.
     */
    private void queryComments(boolean refresh) {

        boolean isLoading = queryHelper.isLoading();
        if (isLoading) {
            return;
        }

        if (refresh) {
            queryHelper.reset();
            commentArrayList = new ArrayList<>();
        } else {
            queryHelper.next();
        }

        boolean hasMoreItems = queryHelper.hasMoreItems();
        if (!hasMoreItems) {
            return;
        }

        queryHelper.startLoading();
        showProgressDialog();
        // The listener is set before any request so that this page's result reaches it.
        webApi.myInterfaces.setOnQueryComments(new MyInterfaces.OnQueryComments() {
            @Override
            public void done(ArrayList<Comment> comments) {

                runOnUiThread(() -> {

                    commentArrayList.addAll(comments);
                    hideProgressDialog();

                    // A page shorter than the limit marks the end of the list, for example 7
                    // results with a limit of 20.
                    if (comments.size() < queryHelper.getLimit()) {
                        queryHelper.setHasMoreItems(false);
                    } else if (commentArrayList.size() == 0) {
                        // doneLoading must come before the recursive call, because queryComments
                        // returns early while loading is set.
                        queryHelper.doneLoading();
                        queryComments(false);
                        return;
                    }

                    if (mAdapter instanceof CommentAdapter) {
                        ((CommentAdapter) mAdapter).swapData(commentArrayList);
                    }

                    queryHelper.doneLoading();
                });
            }

            @Override
            public void error() {
                // Steps the helper back so that a later call asks for the failed page again.
                queryHelper.previous();

                runOnUiThread(() -> {
                    hideProgressDialog();
                    queryHelper.doneLoading();
                    if (mAdapter instanceof CommentAdapter) {
                        ((CommentAdapter) mAdapter).swapData(commentArrayList);
                    }
                });
            }
        });

        // With no target profile, the spinner and the loading flag are cleared so that later calls
        // aren't blocked.
        if (userProfile == null) {
            hideProgressDialog();
            queryHelper.doneLoading();
            return;
        }

        // The skip and limit values come from the helper's current page.
        webApi.queryComments(getApplicationContext(), userProfile.get_id(), queryHelper.getSkip(), queryHelper.getLimit());
    }

    //Main Recycler View
    private void initRecycleView() {

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new CommentAdapter(context, commentArrayList);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A next page is requested when the last visible position equals count minus one,
                // for example position 19 of 20 rows. With no rows both values are -1, so it fires
                // then too, and queryComments' loading and has-more checks decide whether to send
                // a request.
                LinearLayoutManager llm = ((LinearLayoutManager) recyclerView.getLayoutManager());
                int totalItemCount = llm != null ? llm.getItemCount() : 0;
                int visibleItemPosition = llm != null ? llm.findLastVisibleItemPosition() : 0;

                int lastItem = totalItemCount - 1;
                if (visibleItemPosition == lastItem) {
                    queryComments(false);
                }
            }
        });

    }

    //SwipeView View - onRefresh
    private void initSwipeView() {

        // Pull-to-refresh reloads from the first page.
        swipeContainer.setOnRefreshListener(() -> {
            queryComments(true);
        });
        swipeContainer.setColorSchemeResources(R.color.colorSFriendsGreen, R.color.colorSFriendsGreen);
    }

    //------------------------------- END INIT ---------------------------

    private void showProgressDialog() {
        // The swipe layout's spinner serves as the loading indicator.
        swipeContainer.setRefreshing(true);
    }

    private void hideProgressDialog() {
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
        }
    }


}
