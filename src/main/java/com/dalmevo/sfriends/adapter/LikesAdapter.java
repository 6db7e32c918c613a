/*
 * Shows the people who liked something, each row with avatar, name and relative time of the like.
 * Tapping any row opens UserActivity for that person's profile. The list comes in through the
 * constructor and can be refilled with swapData, which redraws every row.
 */
package com.dalmevo.sfriends.adapter;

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
import com.dalmevo.sfriends.model.Like;
import com.dalmevo.sfriends.request.ImageHandler;

import java.util.ArrayList;

public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<Like> likesArrayList;
    private LayoutInflater inflater;

    public LikesAdapter(Context context, ArrayList<Like> likesArrayList) {
        this.context = context;
        this.likesArrayList = likesArrayList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * When a list is already held its object is kept and refilled, so other holders of that list
     * see the new likes; a null field just adopts the given list.
     */
    public void swapData(ArrayList<Like> likesArrayList) {
        if (this.likesArrayList != null) {
            this.likesArrayList.clear();
            this.likesArrayList.addAll(likesArrayList);
        } else {
            this.likesArrayList = likesArrayList;
        }
        // Redraws all rows, because the change isn't tracked item by item.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.cell_like, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {

        final Like like = likesArrayList.get(position);

        // An empty image URL means no picture, so the bundled placeholder is shown and no download
        // is started.
        if (!like.getProfile().getImageUrl().equals("")) {
            ImageHandler.getInstance().loadSmall(context, like.getProfile().getImageUrl(), myViewHolder.imgProfile);
        } else {
            // Clears the image a recycled row may still show before setting the placeholder.
            myViewHolder.imgProfile.setImageDrawable(null);
            myViewHolder.imgProfile.setImageDrawable(context.getDrawable(R.drawable.no_profile_image));
        }

        myViewHolder.txtName.setText(like.getProfile().getName());
        // ADDate turns the like's creation time into a relative description for the row.
        myViewHolder.txtDate.setText(ADDate.getInstance().timeToDescription(context, like.getCreatedAt()));

        // Unlike the comment list, there is no check against the user's own profile, so every row
        // opens UserActivity, even the user's own like.
        myViewHolder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, UserActivity.class);
            // The liker's profile goes to UserActivity as the "profile" extra.
            intent.putExtra("profile", like.getProfile());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return likesArrayList.size();
    }

    /**
     * Looks up the row's avatar and text views once, so recycled rows reuse them on each bind.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgProfile;
        TextView txtName;
        TextView txtDate;

        MyViewHolder(View view) {
            super(view);
            imgProfile = view.findViewById(R.id.img_profile);
            txtName = view.findViewById(R.id.txt_name);
            txtDate = view.findViewById(R.id.txt_date);
        }
    }

}
