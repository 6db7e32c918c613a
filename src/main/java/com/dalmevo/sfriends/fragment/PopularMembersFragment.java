/*
 * Shows a four-column grid of popular profiles, loaded page by page through this fragment's own
 * WebApi with the popular filter taken from HomeActivity, and supports pull-to-refresh and loading
 * more on scroll. onCreateView sets up the views and requests the first page. Reaching the last
 * grid cell asks for the next page, and a pull starts over from the first page. A QueryHelper
 * tracks the paging position and a loading flag so that one request runs at a time, because each
 * request replaces the single OnQueryProfiles callback. Pages are appended to popularProfileArray
 * on the UI thread, the adapter is given the whole list, and an empty result shows the no-data
 * panel.
 */
package com.dalmevo.sfriends.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.activity.HomeActivity;
import com.dalmevo.sfriends.adapter.MembersAdapter;
import com.dalmevo.sfriends.model.Profile;
import com.dalmevo.sfriends.model.ProfileFilter;
import com.dalmevo.sfriends.model.QueryHelper;
import com.dalmevo.sfriends.request.MyInterfaces;
import com.dalmevo.sfriends.request.WebApi;

import java.util.ArrayList;

public class PopularMembersFragment extends Fragment {

    /**
     * Set once in onCreateView and reused for the layout manager, the adapter and each request.
     */
    private Context context;
    private WebApi webApi;
    private QueryHelper queryHelper;
    private SwipeRefreshLayout swipeContainer;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayout linearLayoutNoData;
    private ImageView imgNoData;
    private TextView txtNoData, txtNoDataInfo;

    /**
     * Rows handed to the adapter. A refresh swaps in a new empty list, and the adapter sees it
     * only at the next swapData.
     */
    private ArrayList<Profile> popularProfileArray = new ArrayList<>();
    // Query
    private ProfileFilter popularProfileFilter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_members, container, false);

        webApi = new WebApi();
        context = getContext();

        swipeContainer = v.findViewById(R.id.swipe_refresh_members);
        mRecyclerView = v.findViewById(R.id.recycle_view_members);
        linearLayoutNoData = v.findViewById(R.id.linearLayout_no_data);
        imgNoData = v.findViewById(R.id.img_no_data);
        txtNoData = v.findViewById(R.id.txt_no_data);
        txtNoDataInfo = v.findViewById(R.id.txt_no_data_info);

        // Get filter from home activity.
        HomeActivity homeActivity = (HomeActivity) getActivity();
        // Needs HomeActivity as the host; another activity throws ClassCastException at the cast
        // above.
        popularProfileFilter = homeActivity.getPopularProfileFilter();

        queryHelper = new QueryHelper();

        initRecycleView();
        initSwipeView();

        // Called after the adapter and listeners exist, so the first reply can be shown at once.
        queryPopularProfiles(true);

        return v;
    }

    /**
     * true clears the list and restarts paging; false advances to the next page and appends.
     */
    private void queryPopularProfiles(final boolean isRefresh) {

        // While a request is running, further calls are ignored, since the scroll listener can
        // call this many times per gesture.
        if (queryHelper.isLoading()) return;

        if (isRefresh) {
            queryHelper.reset();
            popularProfileArray = new ArrayList<>();
        } else {
            queryHelper.next();
        }

        // Exits before startLoading, so an exhausted list shows no spinner and sends nothing.
        if (!queryHelper.hasMoreItems()) return;

        queryHelper.startLoading();
        showProgressDialog();

        // Installed before the request goes out; each later call to this method replaces it.
        webApi.myInterfaces.setOnQueryProfiles(new MyInterfaces.OnQueryProfiles() {
            @Override
            public void done(final ArrayList<Profile> profileArrayResult, final boolean hasMoreItems) {

                // If the fragment is detached, only the spinner and loading flag are reset, so
                // later loads are not blocked.
                if (getActivity() == null) {
                    hideProgressDialog();
                    queryHelper.doneLoading();
                    return;
                }

                // UI changes happen on the main thread, and doneLoading runs last so a scroll
                // during the update cannot start another page.
                getActivity().runOnUiThread(() -> {
                    popularProfileArray.addAll(profileArrayResult);
                    hideProgressDialog();
                    queryHelper.setHasMoreItems(hasMoreItems);
                    if (mAdapter instanceof MembersAdapter)
                        ((MembersAdapter) mAdapter).swapData(popularProfileArray);

                    if (popularProfileArray.size() == 0) showNoData();
                    else hideNoData();

                    queryHelper.doneLoading();
                });
            }

            // Errors keep the rows already shown and leave hasMoreItems unchanged. The skip steps
            // back, so the next scroll asks for the failed page again. The empty view shows only
            // when nothing has been loaded.
            @Override
            public void error() {
                queryHelper.previous();
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    hideProgressDialog();
                    queryHelper.doneLoading();
                    return;
                }

                activity.runOnUiThread(() -> {
                    hideProgressDialog();
                    queryHelper.doneLoading();
                    if (mAdapter instanceof MembersAdapter)
                        ((MembersAdapter) mAdapter).swapData(popularProfileArray);

                    if (popularProfileArray.size() == 0) showNoData();
                    else hideNoData();
                });
            }
        });

        // Skip and limit are taken after reset or next has moved the helper.
        webApi.queryProfiles(popularProfileFilter, queryHelper.getSkip(), queryHelper.getLimit(), context);
    }

    /**
     * Factory with no arguments; the filter is read from HomeActivity later, in onCreateView.
     */
    public static PopularMembersFragment instance() {
        return new PopularMembersFragment();
    }

    private void initRecycleView() {

        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 4);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // false for member; true for popular
        MembersAdapter adapter = new MembersAdapter(context, popularProfileArray, true);
        mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);

        // Load more when scrolling down
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 24 rows, last visible position 23 equals 24 - 1, so the next page
                // is requested. Layout passes also call onScrolled with dx and dy of zero, which
                // can trigger this check.
                GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
                int totalItemCount = layoutManager != null ? layoutManager.getItemCount() : 0;
                int lastItem = layoutManager != null ? layoutManager.findLastVisibleItemPosition() : 0;

                if (lastItem == totalItemCount - 1) {
                    queryPopularProfiles(false);
                }
            }
        });

    }

    private void initSwipeView() {

        // Pull to refresh
        swipeContainer.setOnRefreshListener(() -> {
            // Only the popular list is reloaded; this pull does not touch the cached own profile.
            queryPopularProfiles(true);
        });

        swipeContainer.setColorSchemeResources(
                R.color.colorSFriendsGreen,
                R.color.colorSFriendsGreen);

    }

    private void showProgressDialog() {
        // The swipe layout's spinner stands in for a progress dialog.
        swipeContainer.setRefreshing(true);
    }

    private void hideProgressDialog() {
        // Guarded because request callbacks also call it.
        if (swipeContainer != null)
            swipeContainer.setRefreshing(false);
    }

    // ==== Other ====
    private void showNoData() {
        linearLayoutNoData.setVisibility(View.VISIBLE);
        // The image and both texts are reapplied on every show.
        imgNoData.setImageDrawable(getResources().getDrawable(R.drawable.icon_no_data));
        txtNoData.setText("No Members");
        txtNoDataInfo.setText("Nothing to show, adjust your filters or check your Internet connection");
    }

    private void hideNoData() {
        // GONE frees the panel's layout space while rows are shown.
        linearLayoutNoData.setVisibility(View.GONE);
    }

}
