/*
 * Shows the signed-in user's social account requests in a paged list with pull-to-refresh and
 * load-more on scroll, and lets the user toggle auto-accept. onCreateView wires the views, takes
 * the filter from the host HomeActivity and starts the first query. querySocialAccountRequest uses
 * QueryHelper for skip, limit and a loading flag, registers a callback on WebApi and then fires
 * the request. The callback hops to the UI thread to grow the list and update the adapter and
 * empty state. onResume syncs the auto-accept toggle with the profile stored in Prefs.
 */
package com.dalmevo.sfriends.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.activity.HomeActivity;
import com.dalmevo.sfriends.activity.MyAccountsActivity;
import com.dalmevo.sfriends.adapter.SocialAccountRequestAdapter;
import com.dalmevo.sfriends.model.Profile;
import com.dalmevo.sfriends.model.QueryHelper;
import com.dalmevo.sfriends.model.SocialAccountRequest;
import com.dalmevo.sfriends.model.SocialAccountRequestFilter;
import com.dalmevo.sfriends.request.MyInterfaces;
import com.dalmevo.sfriends.request.WebApi;

import java.util.ArrayList;

public class SocialAccountRequestFragment extends Fragment {

    private SwipeRefreshLayout swipeContainer;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;

    private Context context;

    private LinearLayout linearLayoutNoData;
    private ImageView imgNoData;
    private TextView txtNoData;
    private TextView txtNoDataInfo;

    private SocialAccountRequestFilter socialAccountRequestFilter;
    /**
     * Accumulates every page loaded since the last refresh; a refresh swaps in a new list and the
     * adapter is handed the current one through swapData.
     */
    private ArrayList<SocialAccountRequest> socialAccountRequestArrayList;
    /**
     * Holds the skip, limit, has-more and loading state that stops overlapping queries and decides
     * which page is asked for next.
     */
    private QueryHelper queryHelper;

    private WebApi webApi;

    private TextView txtAutoAcceptStatus;
    private ImageView imgAutoAcceptRadio;


    /**
     * The list is created here so the adapter built in initRecycleView never receives null.
     */
    public SocialAccountRequestFragment() {
        socialAccountRequestArrayList = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_account_request, container, false);

        webApi = new WebApi();

        context = getContext();
        swipeContainer = view.findViewById(R.id.swipe_refresh_social_account_request);
        mRecyclerView = view.findViewById(R.id.recycle_view_social_account_request);

        LinearLayout linearLayoutAutoAccept = view.findViewById(R.id.linearLayout_auto_accept);
        // Flips the stored setting: sends the new value to the server, updates the toggle UI and
        // saves it locally straight away, without waiting for a server reply.
        linearLayoutAutoAccept.setOnClickListener((View v1) -> {
            // Without a stored profile there is nothing to toggle, and updateLocalProfile would
            // have no profile to change.
            if (Prefs.getInstance().getProfile(context) == null){
                return;
            }
            if (Prefs.getInstance().getProfile(context.getApplicationContext()).autoAcceptRequests()){
                webApi.autoAcceptRequests(context,false);
                turnOffAutoAcceptUi();
                updateLocalProfile(false);
            }else{
                // turn on
                webApi.autoAcceptRequests(context,true);
                turnOnAutoAcceptUi();
                updateLocalProfile(true);
            }
        });
        txtAutoAcceptStatus = view.findViewById(R.id.txt_auto_accept_status);
        imgAutoAcceptRadio = view.findViewById(R.id.img_auto_accept_radio);

        linearLayoutNoData = view.findViewById(R.id.linearLayout_no_data);
        imgNoData = view.findViewById(R.id.img_no_data);
        txtNoData = view.findViewById(R.id.txt_no_data);
        txtNoDataInfo = view.findViewById(R.id.txt_no_data_info);

        Button buttonAddAccount = view.findViewById(R.id.btn_add_account);
        buttonAddAccount.setOnClickListener((View v) -> {
            startActivity(new Intent(getContext(),MyAccountsActivity.class));
        });


        // The cast means the fragment only works inside HomeActivity; any other host throws
        // ClassCastException here.
        socialAccountRequestFilter = ((HomeActivity) getActivity()).getSocialAccountRequestFilter();

        queryHelper = new QueryHelper();

        initRecycleView();

        initSwipeView();

        // refresh=true resets the paging, so the first page starts from an empty list.
        querySocialAccountRequest(true);
        return view;
    }

    /**
     * Leaves the toggle as laid out when no profile is stored; otherwise it matches the saved
     * flag.
     */
    private void initData(){
        if (Prefs.getInstance().getProfile(context.getApplicationContext()) == null){
            return;
        }
        if (Prefs.getInstance().getProfile(context.getApplicationContext()).autoAcceptRequests()){
            turnOnAutoAcceptUi();
        }else{
            turnOffAutoAcceptUi();
        }
    }
    private void turnOnAutoAcceptUi(){
        txtAutoAcceptStatus.setText("ON");
        txtAutoAcceptStatus.setTextColor(getResources().getColor(R.color.colorSFriendsGreen));
        imgAutoAcceptRadio.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_filter_on));
    }
    private void turnOffAutoAcceptUi(){
        txtAutoAcceptStatus.setText("OFF");
        txtAutoAcceptStatus.setTextColor(getResources().getColor(R.color.colorRed));
        imgAutoAcceptRadio.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_off));
    }
    /**
     * Reads the stored profile, sets the flag and writes it back; the click listener has already
     * checked that a profile exists.
     */
    private void updateLocalProfile(boolean autoAccept){
        Profile profile = Prefs.getInstance().getProfile(context.getApplicationContext());
        profile.setAutoAcceptRequests(autoAccept);
        Prefs.getInstance().setProfile(context.getApplicationContext(),profile);
        if (autoAccept){
            Toast.makeText(context.getApplicationContext(),"Your username is public",Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(context.getApplicationContext(),"Your username is private",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Runs on refresh (reset and new list) or on scroll (advance to the next page); returns early
     * while a load is running or once the last page is known.
     */
    private void querySocialAccountRequest(boolean refresh) {

        // Scrolling fires this many times per second, so a running load makes later calls no-ops.
        if (queryHelper.isLoading()) {
            return;
        }
        if (refresh) {
            queryHelper.reset();
            socialAccountRequestArrayList = new ArrayList<>();
        } else {
            queryHelper.next();
        }
        if (!queryHelper.hasMoreItems()) {
            return;
        }
        // Marked as loading before the call, and doneLoading runs on every callback path so the
        // flag is always released.
        queryHelper.startLoading();
        showProgressDialog();

        // The callback is set before the request on the shared WebApi instance, so each query
        // replaces the previous listener.
        webApi.myInterfaces.setOnQuerySocialAccountRequest(new MyInterfaces.OnQuerySocialAccountRequest() {
            @Override
            public void done(ArrayList<SocialAccountRequest> requests) {
                // the fragment may have been detached while the request was running
                if (SocialAccountRequestFragment.this.getActivity() == null) {
                    // When detached, the loading flag is still cleared so the helper does not stay
                    // locked.
                    hideProgressDialog();
                    queryHelper.doneLoading();
                    return;
                }
                SocialAccountRequestFragment.this.getActivity().runOnUiThread(() -> {
                    socialAccountRequestArrayList.addAll(requests);

                    hideProgressDialog();

                    // A page shorter than the limit is the last one; for example, with limit 20 a
                    // reply of 7 stops further scroll loads.
                    if (requests.size() < queryHelper.getLimit()) {
                        queryHelper.setHasMoreItems(false);
                    }else{
                        if (socialAccountRequestArrayList.size() == 0){
                            queryHelper.doneLoading();
                            querySocialAccountRequest(false);
                            return;
                        }
                    }

                    if (mAdapter instanceof SocialAccountRequestAdapter) {
                        ((SocialAccountRequestAdapter) mAdapter).swapData(socialAccountRequestArrayList);
                    }

                    if (socialAccountRequestArrayList.size() == 0) {
                        showNoData();
                    } else {
                        hideNoData();
                    }

                    // Cleared last, so a scroll event can't start the next page while this one is
                    // still being applied.
                    queryHelper.doneLoading();
                });
            }

            @Override
            public void error() {
                // The skip steps back, so the next scroll asks for the failed page again.
                queryHelper.previous();
                // Read once, so the null check and the runOnUiThread call see the same activity.
                FragmentActivity activity = SocialAccountRequestFragment.this.getActivity();
                if (activity == null) {
                    hideProgressDialog();
                    queryHelper.doneLoading();
                    return;
                }
                activity.runOnUiThread(() -> {
                    hideProgressDialog();
                    queryHelper.doneLoading();

                    if (mAdapter instanceof SocialAccountRequestAdapter) {
                        ((SocialAccountRequestAdapter) mAdapter).swapData(socialAccountRequestArrayList);
                    }

                    if (socialAccountRequestArrayList.size() == 0) {
                        showNoData();
                    } else {
                        hideNoData();
                    }
                });
            }
        });

        webApi.querySocialAccountRequest(socialAccountRequestFilter, queryHelper.getSkip(), queryHelper.getLimit(), context);
    }

    public static SocialAccountRequestFragment instance() {
        return new SocialAccountRequestFragment();
    }

    private void initRecycleView() {
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts on the list made in the constructor; later pages reach it through
        // swapData.
        mAdapter = new SocialAccountRequestAdapter(context, socialAccountRequestArrayList);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                int totalItemCount = (layoutManager != null) ? layoutManager.getItemCount() : 0;
                // Turns the count into the last index; with 20 items, reaching position 19 loads
                // the next page.
                totalItemCount--;
                // With an empty list the count becomes -1 and RecyclerView reports NO_POSITION
                // (-1), so the two match and a load is attempted; with no layout manager, -1 never
                // equals 0.
                final int lastVisibleItem = (layoutManager != null) ? layoutManager.findLastVisibleItemPosition() : 0;

                if (lastVisibleItem == totalItemCount) {
                    querySocialAccountRequest(false);
                }
            }
        });
    }

    private void initSwipeView() {
        // Pull-to-refresh reloads from the first page.
        swipeContainer.setOnRefreshListener(() -> querySocialAccountRequest(true));
        swipeContainer.setColorSchemeResources(R.color.colorSFriendsGreen, R.color.colorSFriendsGreen);
    }

    private void showProgressDialog() {
        // The swipe spinner also serves as the progress indicator for every query.
        swipeContainer.setRefreshing(true);
    }

    private void hideProgressDialog() {
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
        }
    }

    private void showNoData() {
        linearLayoutNoData.setVisibility(View.VISIBLE);
        imgNoData.setImageDrawable(getResources().getDrawable(R.drawable.icon_no_data));
        txtNoData.setText("No Requests");
        txtNoDataInfo.setText("You have no requests, add your Snapchat, Kik and Instagram usernames to get more friends and followers");
    }

    private void hideNoData() {
        linearLayoutNoData.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the screen, so a change made elsewhere shows up on the toggle.
        initData();
    }
}
