/*
 * Shows a four-column grid of member profiles, fetched page by page through WebApi with the filter
 * held by HomeActivity, and supports pull-to-refresh and loading more on scroll. onCreateView
 * wires the views and then asks queryProfiles for the first page. Reaching the last grid cell
 * requests the next page, and a pull starts again from the first page and also re-fetches and
 * caches the user's own profile. QueryHelper holds the paging position and a loading flag that
 * keeps one request in flight at a time, because each request replaces the single OnQueryProfiles
 * callback on this fragment's WebApi. Pages are appended to profileArray on the UI thread, the
 * adapter is given the whole list, and an empty list shows the no-data panel.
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

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.activity.HomeActivity;
import com.dalmevo.sfriends.adapter.MembersAdapter;
import com.dalmevo.sfriends.model.Profile;
import com.dalmevo.sfriends.model.ProfileFilter;
import com.dalmevo.sfriends.model.QueryHelper;
import com.dalmevo.sfriends.request.MyInterfaces;
import com.dalmevo.sfriends.request.WebApi;

import java.util.ArrayList;

public class MembersFragment extends Fragment {

    /**
     * Captured once in onCreateView and reused for the layout manager, the adapter and every web
     * request.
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
     * Rows shown in the grid: each page is appended here and the whole list is passed to the
     * adapter. A refresh replaces it with a new empty list, which the adapter only receives at the
     * next swapData.
     */
    private ArrayList<Profile> profileArray = new ArrayList<>();
    // Query
    private ProfileFilter profileFilter;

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
        // The cast requires the host to be HomeActivity; any other host throws ClassCastException
        // here.
        profileFilter = homeActivity.getProfileFilter();

        queryHelper = new QueryHelper();

        initRecycleView();
        initSwipeView();

        // Views, adapter and listeners are set up before the first load, so the reply has an
        // adapter to swap data into.
        queryProfiles(true);

        return v;
    }

    /**
     * With isRefresh true, paging restarts from the first page with an empty list; with false it
     * moves to the next page and appends to the current rows.
     */
    private void queryProfiles(final boolean isRefresh) {

        // Drops the call while a request is in flight. The scroll listener fires on every scroll
        // step, so without this guard the same page would be requested many times.
        if (queryHelper.isLoading()) return;

        if (isRefresh) {
            queryHelper.reset();
            profileArray = new ArrayList<>();
        } else {
            queryHelper.next();
        }

        // Returns before startLoading, so when paging is exhausted no spinner appears and no
        // request is sent.
        if (!queryHelper.hasMoreItems()) return;

        queryHelper.startLoading();
        showProgressDialog();

        // The callback is installed before the request is sent and is replaced by the next call to
        // this method.
        webApi.myInterfaces.setOnQueryProfiles(new MyInterfaces.OnQueryProfiles() {
            @Override
            public void done(final ArrayList<Profile> profileArrayResult, final boolean hasMoreItems) {

                // Even when the fragment is detached, the spinner and loading flag are cleared, so
                // the helper is not left in its loading state.
                if (getActivity() == null) {
                    hideProgressDialog();
                    queryHelper.doneLoading();
                    return;
                }

                // The list, adapter and empty view are changed only on the UI thread. doneLoading
                // comes last, so no new page request can start while this page is being applied.
                getActivity().runOnUiThread(() -> {
                    profileArray.addAll(profileArrayResult);
                    hideProgressDialog();
                    queryHelper.setHasMoreItems(hasMoreItems);
                    if (mAdapter instanceof MembersAdapter)
                        ((MembersAdapter) mAdapter).swapData(profileArray);

                    if (profileArray.size() == 0) showNoData();
                    else hideNoData();

                    queryHelper.doneLoading();
                });
            }

            // On failure the rows already loaded are kept and hasMoreItems is left unchanged. The
            // skip steps back, so the next scroll asks for the failed page again. The empty view
            // appears only if nothing was loaded before.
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
                        ((MembersAdapter) mAdapter).swapData(profileArray);

                    if (profileArray.size() == 0) showNoData();
                    else hideNoData();
                });
            }
        });

        // Skip and limit are read after reset or next has updated the helper.
        webApi.queryProfiles(profileFilter, queryHelper.getSkip(), queryHelper.getLimit(), context);
    }

    /**
     * Takes no arguments; the fragment reads the data it needs from HomeActivity when its view is
     * created.
     */
    public static MembersFragment instance() {
        return new MembersFragment();
    }

    private void initRecycleView() {

        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 4);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // false for member; true for popular
        MembersAdapter adapter = new MembersAdapter(context, profileArray, false);
        // Held as the base Adapter type, so the callbacks check for MembersAdapter before calling
        // swapData.
        mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);

        // Load more when scrolling down
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 40 rows, a bottom cell at position 39 equals 40 - 1 and triggers a
                // request for the next page. RecyclerView also calls onScrolled with zero deltas
                // after a layout pass, so this can fire without the user scrolling.
                GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
                int totalItemCount = layoutManager != null ? layoutManager.getItemCount() : 0;
                int lastItem = layoutManager != null ? layoutManager.findLastVisibleItemPosition() : 0;

                if (lastItem == totalItemCount - 1) {
                    queryProfiles(false);
                }
            }
        });

    }

    private void initSwipeView() {

        // Pull to refresh
        swipeContainer.setOnRefreshListener(() -> {
            // A pull both reloads from the first page and refreshes the cached own profile, and
            // the two requests use separate callbacks.
            queryProfiles(true);
            refreshMyProfile();
        });

        swipeContainer.setColorSchemeResources(
                R.color.colorSFriendsGreen,
                R.color.colorSFriendsGreen);

    }

    private void showProgressDialog() {
        // The swipe layout's own spinner serves as the progress indicator.
        swipeContainer.setRefreshing(true);
    }

    private void hideProgressDialog() {
        // Null check because request callbacks call this as well.
        if (swipeContainer != null)
            swipeContainer.setRefreshing(false);
    }

    // ==== Other ====

    private void refreshMyProfile() {

        // Callback
        webApi.myInterfaces.setOnGetProfile((success, exists, profile, appInfo) -> {

            // If the fragment is detached or the request failed, the returned profile is not cached.
            if (getActivity() == null || !success || profile == null) return;

            // The profile is written on the UI thread through Prefs, using the application
            // context.
            getActivity().runOnUiThread(() -> {

                // Cache this user profile
                Prefs.getInstance().setProfile(context.getApplicationContext(), profile);

            });
        });

        // Asks for the user's own profile by the literal id "me", and the callback set above
        // handles the reply.
        webApi.getProfile("me", context.getApplicationContext());
    }

    private void showNoData() {
        linearLayoutNoData.setVisibility(View.VISIBLE);
        // The panel's image and texts are set again each time it is shown.
        imgNoData.setImageDrawable(getResources().getDrawable(R.drawable.icon_no_data));
        txtNoData.setText("No Members");
        txtNoDataInfo.setText("Nothing to show, adjust your filters or check your Internet connection");
    }

    private void hideNoData() {
        // GONE rather than INVISIBLE, so the hidden panel takes no layout space.
        linearLayoutNoData.setVisibility(View.GONE);
    }

}
