/*
 * Lists the current profile's likes one page at a time, using the profile id stored in
 * preferences. QueryHelper holds the paging state: skip, limit, a loading flag and whether more
 * items exist. queryLikes is the single entry point. onCreate and pull-to-refresh call it with
 * reset, and scrolling to the last row calls it without. Each page is appended to likeArrayList on
 * the UI thread, then handed to the adapter and used to show or hide the empty-state layout.
 */
package com.dalmevo.sfriends.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.adapter.LikesAdapter;
import com.dalmevo.sfriends.model.Like;
import com.dalmevo.sfriends.model.QueryHelper;
import com.dalmevo.sfriends.request.MyInterfaces;
import com.dalmevo.sfriends.request.WebApi;

import java.util.ArrayList;

public class LikesActivity extends AppCompatActivity {

    Button btnBack;
    TextView txtTitle;

    private Context context;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private SwipeRefreshLayout swipeContainer;
    private LinearLayout linearLayoutNoData;

    /**
     * Holds every page loaded since the last reset. Because queryLikes swaps in a new list on
     * reset, code should read this field again rather than keep a reference to the old list.
     */
    ArrayList<Like> likeArrayList = new ArrayList<>();
    WebApi webApi = new WebApi();
    QueryHelper queryHelper = new QueryHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes);
        context = this;
        initView();
    }

    private void initView(){
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> onBackPressed());
        txtTitle = (TextView) findViewById(R.id.txt_title);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_likes);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view_likes);
        linearLayoutNoData = (LinearLayout) findViewById(R.id.linearLayout_no_data);

        initRecycleView();
        initSwipeView();

        queryLikes(true);
    }

    private void queryLikes(boolean reset) {
        // The loading flag turns overlapping calls from scrolling and refresh into no-ops while a
        // request is running, so the same page is not requested twice at once.
        if (queryHelper.isLoading())
            return;
        if (reset) {
            queryHelper.reset();
            // The list is replaced rather than cleared. The adapter only receives the new list
            // through swapData when the request ends.
            likeArrayList = new ArrayList<>();
        } else queryHelper.next();
        // Once a short page has set hasMoreItems to false, scroll-triggered calls stop here.
        if (!queryHelper.hasMoreItems())
            return;
        queryHelper.startLoading();
        showProgressDialog();
        // The listener is set before webApi.queryLikes runs at the end of this method, so the
        // result has a callback to reach.
        webApi.myInterfaces.setOnQueryLikes(new MyInterfaces.OnQueryLikes() {
            @Override
            public void done(ArrayList<Like> likeList) {
                runOnUiThread(() -> {
                    likeArrayList.addAll(likeList);
                    hideProgressDialog();
                    // With a limit of 20, a page of 7 likes marks the end of the data, while a
                    // full page of 20 keeps paging open. In the else branch the flag is released
                    // before recursing, because queryLikes would otherwise return at its isLoading
                    // check.
                    if(likeList.size() < queryHelper.getLimit()) {
                        queryHelper.setHasMoreItems(false);
                    } else if(likeArrayList.size() == 0){
                        queryHelper.doneLoading();
                        queryLikes(false);
                        return;
                    }
                    if (mAdapter instanceof LikesAdapter) {
                        ((LikesAdapter)mAdapter).swapData(likeArrayList);
                    }
                    if(likeArrayList.size() == 0)
                        linearLayoutNoData.setVisibility(View.VISIBLE);
                    else
                        linearLayoutNoData.setVisibility(View.GONE);
                    queryHelper.doneLoading();
                });
            }

            @Override
            public void error() {
                // previous() runs on the callback's thread before the UI work is posted. The skip
                // is therefore already rolled back when doneLoading releases the flag.
                queryHelper.previous();
                runOnUiThread(() -> {
                    hideProgressDialog();
                    // On error, releasing the flag lets a later scroll or refresh retry the same
                    // page, because the skip is stepped back and hasMoreItems is left unchanged.
                    queryHelper.doneLoading();
                    // The adapter is refreshed even on error, so the list and the empty state
                    // match likeArrayList. After a reset, that is the new empty list.
                    if (mAdapter instanceof LikesAdapter) {
                        ((LikesAdapter)mAdapter).swapData(likeArrayList);
                    }
                    if(likeArrayList.size() == 0)
                        linearLayoutNoData.setVisibility(View.VISIBLE);
                    else
                        linearLayoutNoData.setVisibility(View.GONE);
                });
            }
        });
        // Skip and limit are read after reset or next has moved them, so this request fetches the
        // page the helper now points at.
        webApi.queryLikes(getApplicationContext(), Prefs.getInstance().getProfileId(getApplicationContext()), queryHelper.getSkip(), queryHelper.getLimit());
    }

    private void initRecycleView(){
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new LikesAdapter(context, likeArrayList);
        recyclerView.setAdapter(mAdapter);

        // Load the next page once the last item becomes visible
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager;
                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // With 10 items, the decrement makes totalItemCount 9, the last index, and the
                // next page is requested when position 9 is the last visible one. On an empty list
                // both values are -1 (RecyclerView.NO_POSITION), so the check also passes.
                int totalItemCount = 0;
                if(layoutManager != null)
                    totalItemCount = layoutManager.getItemCount();
                totalItemCount--;
                int lastVisibleItem = 0;
                if(layoutManager != null)
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (lastVisibleItem == totalItemCount) {
                    queryLikes(false);
                }
            }
        });
    }

    private void initSwipeView(){
        // A refresh resets paging and starts again from the first page. If a load is already
        // running, the call returns at the loading check.
        swipeContainer.setOnRefreshListener(() -> queryLikes(true));
        swipeContainer.setColorSchemeResources(R.color.colorSFriendsGreen, R.color.colorSFriendsGreen);
    }

    private void showProgressDialog(){
        // Uses the swipe layout's own spinner rather than a dialog, so pull-to-refresh and paged
        // loads share one indicator.
        swipeContainer.setRefreshing(true);
    }

    private void hideProgressDialog(){
        if(swipeContainer != null)
            swipeContainer.setRefreshing(false);
    }
}
