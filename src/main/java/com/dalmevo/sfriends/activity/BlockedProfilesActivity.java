/*
 * Lists the user's blocked profiles in a RecyclerView with pull-to-refresh. The initial load and
 * each swipe run queryBlockedProfiles, which starts the refresh spinner, swaps in a new empty
 * list, registers a result callback and then asks WebApi for the blocks. On success the blocks
 * fill the list and are handed to the adapter with swapData. hideProgressDialog stops the spinner
 * and shows the no-data view whenever the list is empty, which is also the case after an error.
 */
package com.dalmevo.sfriends.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.adapter.BlockedProfilesAdapter;
import com.dalmevo.sfriends.model.Block;
import com.dalmevo.sfriends.request.MyInterfaces;
import com.dalmevo.sfriends.request.WebApi;

import java.util.ArrayList;

public class BlockedProfilesActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private Context context;
    private SwipeRefreshLayout swipeContainer;
    private LinearLayout linearLayoutNoData;
    /**
     * Replaced by a new list on each query; the adapter receives the current list through
     * swapData.
     */
    ArrayList<Block> blockArrayList = new ArrayList<>();
    Button btnBack;
    TextView txtTitle;

    WebApi webApi = new WebApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_profiles);

        context = BlockedProfilesActivity.this;

        initView();
    }

    private void initView() {

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> {
            onBackPressed();
        });
        txtTitle = (TextView) findViewById(R.id.txt_title);


        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_blocked_profiles);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view_blocked_profiles);
        linearLayoutNoData = (LinearLayout) findViewById(R.id.linearLayout_no_data);

        initRecycleView();
        initSwipeView();

        queryBlockedProfiles();

    }

    private void queryBlockedProfiles() {
        showProgressDialog();
        // A new list is used rather than clearing the old one, so the adapter keeps showing the
        // previous rows until swapData hands it this list.
        blockArrayList = new ArrayList<>();

        webApi.myInterfaces.setOnQueryBlockedProfiles(new MyInterfaces.OnQueryBlockedProfiles() {
            @Override
            public void done(ArrayList<Block> blocks) {
                runOnUiThread(() -> {
                    blockArrayList.addAll(blocks);
                    hideProgressDialog();
                    // The instanceof check guards the cast, since mAdapter is declared as the
                    // generic RecyclerView.Adapter type.
                    if (mAdapter instanceof BlockedProfilesAdapter) {
                        ((BlockedProfilesAdapter) mAdapter).swapData(blockArrayList);
                    }
                });
            }

            @Override
            public void error() {
                runOnUiThread(() -> hideProgressDialog());
            }
        });

        webApi.getBlockedProfiles(getApplicationContext());
    }

    private void initRecycleView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Tells the RecyclerView its size does not depend on adapter contents, so data changes
        // don't trigger a relayout of the view itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new BlockedProfilesAdapter(context, blockArrayList);
        recyclerView.setAdapter(mAdapter);
    }

    private void initSwipeView() {
        // Each swipe reruns the full query, so the refresh spinner is turned off in
        // hideProgressDialog on both success and error.
        swipeContainer.setOnRefreshListener(this::queryBlockedProfiles);

        // The same colour is passed twice, so the spinner shows a single colour.
        swipeContainer.setColorSchemeResources(R.color.colorSFriendsGreen,
                R.color.colorSFriendsGreen);
    }

    private void showProgressDialog() {
        swipeContainer.setRefreshing(true);
    }

    private void hideProgressDialog() {

        if (swipeContainer != null)
            swipeContainer.setRefreshing(false);

        // Decided by blockArrayList, which is empty after an error or an empty result, e.g. size 0
        // shows the no-data view and size 3 hides it.
        if (blockArrayList.size() == 0) {
            linearLayoutNoData.setVisibility(View.VISIBLE);
        } else linearLayoutNoData.setVisibility(View.GONE);

    }


}
