package com.dalmevo.sfriends.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.adapter.SFViewAdapter;
import com.dalmevo.sfriends.model.QueryHelper;
import com.dalmevo.sfriends.model.SFView;
import com.dalmevo.sfriends.request.MyInterfaces;
import com.dalmevo.sfriends.request.WebApi;

import java.util.ArrayList;

/**
 * Lists who viewed the stored profile, loaded in pages through QueryHelper. Swipe to refresh
 * reloads from the first page, and scrolling to the last row loads the next page.
 */
public class ProfileVisitorsActivity extends AppCompatActivity {

    // Context
    private Context context;

    // View
    Button btnBack;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView recyclerView;
    private LinearLayout linearLayoutNoData;
    private SwipeRefreshLayout swipeContainer;

    // Data
    ArrayList<SFView> sfViewArrayList = new ArrayList<>();

    // Web Methods
    WebApi webApi = new WebApi();

    // Helper
    QueryHelper queryHelper = new QueryHelper();




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call Super
        super.onCreate(savedInstanceState);
        // Set Content View
        setContentView(R.layout.activity_profile_visitors);

        // Set Context
        this.context = this;

        // Init View
        initView();
    }

    private void initView() {
        // Back Button
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener((v) -> {
            onBackPressed();
        });

        // Swipe Container
        swipeContainer = findViewById(R.id.swipe_refresh_views);

        // Recycle View
        recyclerView = findViewById(R.id.recycle_view_views);

        // Linear Layout No Data
        linearLayoutNoData = findViewById(R.id.linearLayout_no_data);

        // Init Recycle View
        initRecycleView();

        // Init Swipe View
        initSwipeView();

        // Query Views
        queryViews(true);
    }

    /**
     * With clear set to true, paging is reset and the list replaced; with false, paging advances
     * one page. No request is sent while a load is running or once hasMoreItems is false, and such
     * calls are simply dropped.
     */
    private void queryViews(boolean clear) {
        // Is Loading
        if(queryHelper.isLoading()) {
            return;
        }

        // Clear
        if(clear) {
            queryHelper.reset();

            // A new list is built here, and the adapter only receives it through swapData in the
            // done or error callback.
            sfViewArrayList = new ArrayList<>();
        } else {
            queryHelper.next();
        }

        // Has More Items
        if(!queryHelper.hasMoreItems()) {
            return;
        }

        // Set Is Loading
        queryHelper.startLoading();

        // Show Progress Dialog
        showProgressDialog();

        // Web Methods On Query Views
        webApi.myInterfaces.setOnQueryViews(new MyInterfaces.OnQueryViews() {
            // Runs the UI work on the main thread; each returned page is appended to whatever is
            // already loaded.
            @Override
            public void done(ArrayList<SFView> views) {
                // Run On UI Thread
                runOnUiThread(() -> {
                    // Add
                    sfViewArrayList.addAll(views);

                    // Hide Progress Bar
                    hideProgressDialog();


                    // Query More
                    if(views.size() < queryHelper.getLimit()) {
                        // A page shorter than getLimit marks the end of the data, so later scrolls
                        // send no more requests. This page is still shown below.
                        queryHelper.setHasMoreItems(false);
                    } else {
                        if(sfViewArrayList.size() == 0) {
                            // Done Loading
                            queryHelper.doneLoading();

                            // Recursive
                            queryViews(false);

                            // Return
                            return;
                        }
                    }

                    // Adapter
                    if(mAdapter instanceof SFViewAdapter) {
                        // Swap Data
                        ((SFViewAdapter) mAdapter).swapData(sfViewArrayList);
                    }

                    // Visibility
                    if(sfViewArrayList.size() == 0) {
                        // The empty-state layout is only shown when nothing at all has loaded.
                        linearLayoutNoData.setVisibility(View.VISIBLE);
                    } else {
                        linearLayoutNoData.setVisibility(View.GONE);
                    }

                    // Done Loading
                    queryHelper.doneLoading();
                });
            }

            // On failure the list shows what is loaded (nothing after a failed refresh), and the
            // skip is stepped back and the loading flag cleared so a later scroll or swipe retries
            // the same page.
            @Override
            public void error() {
                queryHelper.previous();
                // Run On UI Thread
                runOnUiThread(() -> {
                    // Hide
                    hideProgressDialog();
                    // Done Loading
                    queryHelper.doneLoading();

                    // Adapter
                    if(mAdapter instanceof SFViewAdapter) {
                        ((SFViewAdapter) mAdapter).swapData(sfViewArrayList);
                    }

                    // Visibility No Data
                    if(sfViewArrayList.size() == 0) {
                        linearLayoutNoData.setVisibility(View.VISIBLE);
                    } else {
                        linearLayoutNoData.setVisibility(View.GONE);
                    }
                });
            }
        });

        // Query
        webApi.getViews(getApplicationContext(), Prefs.getInstance().getProfileId(getApplicationContext()), queryHelper.getSkip(), queryHelper.getLimit());
    }



    private void initRecycleView() {
        // LinearLayout Manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        // Recycle View
        recyclerView.setHasFixedSize(true);

        // Linear Layout Manager
        recyclerView.setLayoutManager(linearLayoutManager);

        // Adapter
        mAdapter = new SFViewAdapter(context, sfViewArrayList);
        recyclerView.setAdapter(mAdapter);

        // Query More on scroll down
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Super
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Without a layout manager both positions are 0, so the check below passes.
                int totalItemCount = linearLayoutManager == null ? 0 : linearLayoutManager.getItemCount();
                // Turns the count into the last index. For example, 20 items give 19, which
                // matches when row 19 is visible. With no items both sides are -1
                // (RecyclerView.NO_POSITION) and the check also passes.
                totalItemCount = totalItemCount - 1;
                int lastVisible = linearLayoutManager == null ? 0 : linearLayoutManager.findLastVisibleItemPosition();

                if(lastVisible == totalItemCount) {
                    // Fires on every scroll event at the bottom; repeats during a load are dropped
                    // by the isLoading check in queryViews.
                    queryViews(false);
                }
            }
        });
    }



    private void initSwipeView() {
        // Swipe Refresh Layout
        swipeContainer.setOnRefreshListener(() ->  {
            // Refresh
            queryViews(true);
        });
        // Color Scheme Resources
        swipeContainer.setColorSchemeResources(R.color.colorSFriendsGreen, R.color.colorSFriendsGreen);
    }


    private void showProgressDialog() {
        // The swipe layout's spinner serves as the progress indicator for every load, not only for
        // pulls.
        swipeContainer.setRefreshing(true);
    }

    private void hideProgressDialog() {
        // If Swipe Container Not Null
        if(swipeContainer != null) {
            // Can be reached from a web callback after the view has gone, hence the null check.
            swipeContainer.setRefreshing(false);
        }
    }
}
