/*
 * Shows a list of SFView records as cells holding the related profile's photo and name, plus a
 * readable description of when the record was created. A tap on a cell opens UserActivity with
 * that profile. swapData replaces the list contents in place and rebinds all cells.
 */
package com.dalmevo.sfriends.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.activity.UserActivity;
import com.dalmevo.sfriends.helper.ADDate;
import com.dalmevo.sfriends.model.SFView;
import com.dalmevo.sfriends.request.ImageHandler;

import java.util.ArrayList;

public class SFViewAdapter extends RecyclerView.Adapter<SFViewAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    /**
     * When non-null, swapData mutates this same list object.
     */
    private ArrayList<SFView> sfViewArrayList;
    private Context context;

    public SFViewAdapter(Context context, ArrayList<SFView> sfViewArrayList) {
        this.context = context;
        this.sfViewArrayList = sfViewArrayList;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Clear runs before addAll, so the argument must be a different list than the one held, or the
     * result is empty.
     */
    public void swapData(ArrayList<SFView> _sfViewArrayList) {
        if (sfViewArrayList != null) {
            sfViewArrayList.clear();
            sfViewArrayList.addAll(_sfViewArrayList);
        } else {
            sfViewArrayList = _sfViewArrayList;
        }
        notifyDataSetChanged();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgProfile;
        TextView txtName, txtDate;

        MyViewHolder(View itemView) {
            super(itemView);
            this.imgProfile = itemView.findViewById(R.id.img_profile);
            this.txtName = itemView.findViewById(R.id.txt_name);
            this.txtDate = itemView.findViewById(R.id.txt_date);
        }
    }

    @NonNull
    @Override
    public SFViewAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_sfview, parent, false);
        return new SFViewAdapter.MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SFViewAdapter.MyViewHolder holder, int position) {
        final SFView view = sfViewArrayList.get(position);

        // Both getProfile and its image URL must be non-null; an empty URL selects the
        // placeholder.
        if (!view.getProfile().getImageUrl().equals("")) {
            ImageHandler.getInstance().loadSmall(context, view.getProfile().getImageUrl(), holder.imgProfile);
        } else {
            // Setting the placeholder explicitly replaces any photo left from a recycled cell.
            holder.imgProfile.setImageDrawable(null);
            holder.imgProfile.setImageDrawable(context.getDrawable(R.drawable.no_profile_image));
        }
        holder.txtName.setText(view.getProfile().getName());
        // Uses the record's createdAt, turned into text by ADDate.
        holder.txtDate.setText(ADDate.getInstance().timeToDescription(context, view.getCreatedAt()));

        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, UserActivity.class);
            // Passes the viewed record's profile, not the record itself, under the key "profile".
            intent.putExtra("profile", view.getProfile());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return sfViewArrayList.size();
    }
}
