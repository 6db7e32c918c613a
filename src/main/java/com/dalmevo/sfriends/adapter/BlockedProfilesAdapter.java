/*
 * Lists the profiles the user has blocked, with avatar, name and how long ago each block was made,
 * and lets the user unblock one. The Unblock button opens a confirmation dialog through the shared
 * ADAlert. On confirmation the row is dropped from the list at once, and then the unblock request
 * goes out through the WebApi that the adapter keeps. The reply handler only posts an empty task
 * to the BlockedProfilesActivity UI thread, so the server's answer doesn't change the list.
 */
package com.dalmevo.sfriends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.activity.BlockedProfilesActivity;
import com.dalmevo.sfriends.helper.ADAlert;
import com.dalmevo.sfriends.helper.ADDate;
import com.dalmevo.sfriends.model.Block;
import com.dalmevo.sfriends.request.ImageHandler;
import com.dalmevo.sfriends.request.WebApi;

import java.util.ArrayList;

public class BlockedProfilesAdapter extends RecyclerView.Adapter<BlockedProfilesAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<Block> blockArrayList;
    private ADAlert alert;
    /**
     * One WebApi serves every row, so each confirmation sets its reply handler again before its
     * request.
     */
    private WebApi webApi = new WebApi();
    private LayoutInflater inflater;

    public BlockedProfilesAdapter(Context context, ArrayList<Block> blockArrayList) {
        this.context = context;
        this.blockArrayList = blockArrayList;
        inflater = LayoutInflater.from(context);
        alert = new ADAlert(this.context);
    }

    /**
     * Keeps the held list object and swaps its contents, or adopts the given list when none is
     * held, then redraws all rows.
     */
    public void swapData(ArrayList<Block> blockArrayList) {
        if (this.blockArrayList != null) {
            this.blockArrayList.clear();
            this.blockArrayList.addAll(blockArrayList);
        } else {
            this.blockArrayList = blockArrayList;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.cell_blocked_profiles, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {

        final Block block = blockArrayList.get(position);

        // An empty image URL means the profile has no picture, so the bundled placeholder is shown
        // instead of a download.
        if (!block.getProfile().getImageUrl().equals("")) {
            ImageHandler.getInstance().loadSmall(context, block.getProfile().getImageUrl(), myViewHolder.imgProfile);
        } else {
            // Clears whatever a recycled row was showing before the placeholder goes in.
            myViewHolder.imgProfile.setImageDrawable(null);
            myViewHolder.imgProfile.setImageDrawable(context.getDrawable(R.drawable.no_profile_image));
        }

        myViewHolder.txtName.setText(block.getProfile().getName());
        // ADDate turns the block's creation time into a relative description for the row.
        myViewHolder.txtDate.setText(ADDate.getInstance().timeToDescription(context, block.getCreatedAt()));

        // The listener is set on the button, not the whole row, so only the button starts an
        // unblock.
        myViewHolder.btnUnblock.setOnClickListener(view -> {

            alert.setOnItemSelected(selected -> {
                // Any answer but the exact "Cancel" text counts as Unblock.
                if (selected.equals("Cancel")) {
                    //Cancel
                    return;
                }

                // The row goes away before the request is sent, so it disappears whatever the
                // server replies; removal is by object, not position.
                blockArrayList.remove(block);
                notifyDataSetChanged();

                // The cast needs the adapter's context to be a BlockedProfilesActivity when the
                // reply arrives.
                webApi.myInterfaces.setOnUnBlockProfile(success -> {
                    ((BlockedProfilesActivity) context).runOnUiThread(() -> {
                    });
                });

                webApi.unBlockProfile(context, block.getProfile().get_id());

            });

            // The profile's name goes into both the dialog title and its question.
            alert.showSelector("Unblock " + block.getProfile().getName(), "Do you want to unblock " + block.getProfile().getName() + "?", "Unblock", "Cancel");

        });

    }

    @Override
    public int getItemCount() {
        return blockArrayList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgProfile;
        TextView txtName;
        TextView txtDate;
        Button btnUnblock;

        MyViewHolder(View view) {
            super(view);
            // itemView is the view just passed to super, so these lookups search the same row
            // layout.
            imgProfile = itemView.findViewById(R.id.img_profile);
            txtName = itemView.findViewById(R.id.txt_name);
            txtDate = itemView.findViewById(R.id.txt_date);
            btnUnblock = itemView.findViewById(R.id.btn_unblock);
        }
    }

}
