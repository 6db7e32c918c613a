/*
 * Shows social account requests, with controls that depend on whether the request was received or
 * sent and on its status string: "Pending", "Accepted" or "Declined". For a received request,
 * Accept and Decline update the model and the row at once, then send the matching WebApi request.
 * A declined received row turns the shared btnAdd into a Delete button that removes the request
 * locally and on the server. For a sent request, only Accepted shows btnAdd as "+ Add", which
 * hands the platform and username to AccountsHelper. The button's current text acts as its mode,
 * and the click listeners check that text. Tapping the row elsewhere opens UserActivity with the
 * other profile.
 */
package com.dalmevo.sfriends.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmevo.sfriends.AccountsHelper;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.activity.UserActivity;
import com.dalmevo.sfriends.helper.ADDate;
import com.dalmevo.sfriends.helper.ADText;
import com.dalmevo.sfriends.model.SocialAccountRequest;
import com.dalmevo.sfriends.request.ImageHandler;
import com.dalmevo.sfriends.request.WebApi;

import java.util.ArrayList;

public class SocialAccountRequestAdapter extends RecyclerView.Adapter<SocialAccountRequestAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<SocialAccountRequest> socialAccountRequestArrayList;
    /**
     * One WebApi serves every row; each click registers a new callback on myInterfaces, replacing
     * the one set by an earlier click.
     */
    private WebApi webApi = new WebApi();
    private Context _context;

    public SocialAccountRequestAdapter(Context context, ArrayList<SocialAccountRequest> socialAccountRequestArrayList) {
        this._context = context;
        this.socialAccountRequestArrayList = socialAccountRequestArrayList;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Refills the held list in place; the argument must be a different list object, because clear
     * runs first.
     */
    public void swapData(ArrayList<SocialAccountRequest> _socialAccountRequestArrayList) {
        if (socialAccountRequestArrayList != null) {
            socialAccountRequestArrayList.clear();
            socialAccountRequestArrayList.addAll(_socialAccountRequestArrayList);
        } else {
            socialAccountRequestArrayList = _socialAccountRequestArrayList;
        }
        notifyDataSetChanged();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgProfile;
        TextView txtName, txtPlatform, txtUsernameStatus, txtDate;
        Button btnAdd, btnAccept, btnDecline;
        View viewPending;


        MyViewHolder(View itemView) {
            super(itemView);
            this.imgProfile = itemView.findViewById(R.id.img_profile);
            txtName = itemView.findViewById(R.id.txt_name);
            txtPlatform = itemView.findViewById(R.id.txt_platform);
            txtUsernameStatus = itemView.findViewById(R.id.txt_username_status);
            txtDate = itemView.findViewById(R.id.txt_date);
            viewPending = itemView.findViewById(R.id.view_pending);
            btnAdd = itemView.findViewById(R.id.btn_add);
            btnAccept = itemView.findViewById(R.id.btn_accept);
            btnDecline = itemView.findViewById(R.id.btn_decline);
        }
    }

    @NonNull
    @Override
    public SocialAccountRequestAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_social_account_request, parent, false);
        return new SocialAccountRequestAdapter.MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SocialAccountRequestAdapter.MyViewHolder holder, int position) {
        final SocialAccountRequest socialAccountRequest = socialAccountRequestArrayList.get(position);

        // getProfile and its image URL must be non-null; an empty URL shows the placeholder
        // instead of a stale photo.
        if (!socialAccountRequest.getProfile().getImageUrl().equals("")) {
            ImageHandler.getInstance().loadSmall(_context, socialAccountRequest.getProfile().getImageUrl(), holder.imgProfile);
        } else {
            holder.imgProfile.setImageDrawable(null);
            holder.imgProfile.setImageDrawable(_context.getDrawable(R.drawable.no_profile_image));
        }

        holder.txtName.setText(socialAccountRequest.getProfile().getName());
        holder.txtPlatform.setText(socialAccountRequest.getPlatform());
        // Reset on every bind because holders are recycled; only a received pending request shows
        // it again.
        holder.viewPending.setVisibility(View.GONE);

        // Received Or Sent
        if (socialAccountRequest.isReceived()) {
            // In received rows btnAdd appears only as the Delete button of a declined request.
            holder.btnAdd.setVisibility(View.GONE);

            // Status strings are matched exactly, and a null status throws in a String switch. Any
            // other value matches no case, so the text and Accept/Decline buttons keep what an
            // earlier binding set.
            switch (socialAccountRequest.getStatus()) {
                case "Pending":
                    holder.viewPending.setVisibility(View.VISIBLE);
                    holder.txtUsernameStatus.setText("@" + socialAccountRequest.getUsername());
                    holder.txtUsernameStatus.setTextColor(_context.getResources().getColor(R.color.colorBlue));

                    holder.btnAccept.setVisibility(View.VISIBLE);
                    holder.btnDecline.setVisibility(View.VISIBLE);
                    break;
                case "Accepted":
                    holder.txtUsernameStatus.setText("@" + socialAccountRequest.getUsername());
                    holder.txtUsernameStatus.setTextColor(_context.getResources().getColor(R.color.colorBlue));

                    holder.btnAccept.setVisibility(View.GONE);
                    holder.btnDecline.setVisibility(View.GONE);
                    break;
                case "Declined":
                    // ADText.colored gets two text pieces and one color for each, rendering
                    // "@username" in blue and ": Declined" in red.
                    holder.txtUsernameStatus.setText(ADText.getInstance().colored("@" + socialAccountRequest.getUsername(), ": Declined", _context.getResources().getColor(R.color.colorBlue), _context.getResources().getColor(R.color.colorRed)));
                    holder.btnAdd.setVisibility(View.VISIBLE);
                    // The click listener checks this exact label to decide whether a tap deletes.
                    holder.btnAdd.setText("Delete");
                    holder.btnAdd.setBackground(_context.getResources().getDrawable(R.drawable.btn_gray));
                    holder.btnAdd.setTextColor(_context.getResources().getColor(R.color.colorBlack));

                    holder.btnAccept.setVisibility(View.GONE);
                    holder.btnDecline.setVisibility(View.GONE);
                    break;
            }

            // Attached to every received row, but it acts only while the label reads "Delete".
            holder.btnAdd.setOnClickListener(v -> {
                if (holder.btnAdd.getText().equals("Delete")) {
                    // The request is removed from the list and all rows are rebound before the
                    // server call, so the row disappears at once.
                    socialAccountRequestArrayList.remove(socialAccountRequest);
                    notifyDataSetChanged();

                    // The registered callback is empty, so the server result is not acted on.
                    webApi.myInterfaces.setOnDeleteSocialAccountRequest(success -> {
                    });
                    webApi.deleteSocialAccountRequest(socialAccountRequest.get_id(), _context);

                }
            });

            holder.btnAccept.setOnClickListener(v -> {
                // Updating the model keeps a later rebind on the Accepted branch; the row views
                // are changed directly without notifying the adapter.
                socialAccountRequest.setStatus("Accepted");
                holder.txtUsernameStatus.setText("@" + socialAccountRequest.getUsername());
                holder.txtUsernameStatus.setTextColor(_context.getResources().getColor(R.color.colorBlue));

                holder.btnAccept.setVisibility(View.GONE);
                holder.btnDecline.setVisibility(View.GONE);
                holder.viewPending.setVisibility(View.GONE);
                webApi.myInterfaces.setOnAcceptSocialAccountRequest(success -> {
                });
                webApi.acceptSocialAccountRequest(socialAccountRequest.get_id(), _context);
            });

            holder.btnDecline.setOnClickListener(v -> {
                socialAccountRequest.setStatus("Declined");
                // This shows "Status: Declined" in gray and red, while a later rebind from the
                // stored status shows "@username: Declined" instead.
                holder.txtUsernameStatus.setText(ADText.getInstance().colored("Status: ", "Declined", _context.getResources().getColor(R.color.colorGray), _context.getResources().getColor(R.color.colorRed)));
                holder.btnAdd.setVisibility(View.VISIBLE);
                holder.btnAdd.setText("Delete");
                holder.btnAdd.setBackground(_context.getResources().getDrawable(R.drawable.btn_gray));
                holder.btnAdd.setTextColor(_context.getResources().getColor(R.color.colorBlack));

                holder.btnAccept.setVisibility(View.GONE);
                holder.btnDecline.setVisibility(View.GONE);
                holder.viewPending.setVisibility(View.GONE);

                webApi.myInterfaces.setOnDeclineSocialAccountRequest(success -> {
                });
                // The view and model change before the request; its callback is empty, so nothing
                // reverts them.
                webApi.declineSocialAccountRequest(socialAccountRequest.get_id(), _context);
            });


        } else {
            // Sent rows start with all three buttons hidden; only the Accepted case brings btnAdd
            // back.
            holder.btnAdd.setVisibility(View.GONE);
            holder.btnAccept.setVisibility(View.GONE);
            holder.btnDecline.setVisibility(View.GONE);

            switch (socialAccountRequest.getStatus()) {
                case "Pending":
                    // A pending sent request shows a status label instead of the username.
                    holder.txtUsernameStatus.setText(ADText.getInstance().colored("Status: ", "Pending", _context.getResources().getColor(R.color.colorGray), _context.getResources().getColor(R.color.colorBlack)));
                    break;
                case "Accepted":
                    holder.txtUsernameStatus.setText("@" + socialAccountRequest.getUsername());
                    holder.txtUsernameStatus.setTextColor(_context.getResources().getColor(R.color.colorBlue));

                    holder.btnAdd.setVisibility(View.VISIBLE);
                    // The listener below only acts while the label equals this exact text.
                    holder.btnAdd.setText("+ Add");
                    holder.btnAdd.setBackground(_context.getResources().getDrawable(R.drawable.btn_alpha));
                    holder.btnAdd.setTextColor(_context.getResources().getColor(R.color.colorBlack));
                    break;
                case "Declined":
                    holder.txtUsernameStatus.setText(ADText.getInstance().colored("Status: ", "Declined", _context.getResources().getColor(R.color.colorGray), _context.getResources().getColor(R.color.colorRed)));
                    break;
            }

            holder.btnAdd.setOnClickListener(v -> {
                if (holder.btnAdd.getText().equals("+ Add")) {
                    // Hands the platform and username of the accepted request to AccountsHelper.
                    AccountsHelper.add(_context, socialAccountRequest.getPlatform(), socialAccountRequest.getUsername());
                }
            });
        }

        // Shows updatedAt rather than createdAt, formatted by ADDate.
        holder.txtDate.setText(ADDate.getInstance().timeToDescription(_context, socialAccountRequest.getUpdatedAt()));

        // Set for both received and sent rows; the row's buttons take their own taps.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(_context, UserActivity.class);
            intent.putExtra("profile", socialAccountRequest.getProfile());
            _context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return socialAccountRequestArrayList.size();
    }
}
