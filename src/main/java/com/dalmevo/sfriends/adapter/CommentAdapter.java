/*
 * Shows a post's comments, each with author avatar, name, text and relative time. The current
 * user's profile id, read from Prefs, decides what each row allows: a tap on another author's
 * avatar opens that author in UserActivity, while a tap on the row deletes the user's own comment
 * or reports someone else's, each after a confirmation from the shared ADAlert. Deletion takes the
 * row out of the list at once and then sends the request through the adapter's single WebApi,
 * whose reply handler does nothing. A report sends its request and thanks the user straight away.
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

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.activity.UserActivity;
import com.dalmevo.sfriends.helper.ADAlert;
import com.dalmevo.sfriends.helper.ADDate;
import com.dalmevo.sfriends.model.Comment;
import com.dalmevo.sfriends.request.ImageHandler;
import com.dalmevo.sfriends.request.WebApi;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<Comment> commentArrayList;
    private ADAlert alert;
    private LayoutInflater inflater;
    /**
     * Shared by every row for both delete and report requests.
     */
    private WebApi webApi = new WebApi();

    public CommentAdapter(Context context, ArrayList<Comment> commentArrayList) {
        this.context = context;
        this.commentArrayList = commentArrayList;
        inflater = LayoutInflater.from(context);
        alert = new ADAlert(context);
    }

    /**
     * Keeps the held list object and replaces its contents, or adopts the given list when none is
     * held, then redraws everything.
     */
    public void swapData(ArrayList<Comment> commentArrayList) {
        if (this.commentArrayList != null) {
            this.commentArrayList.clear();
            this.commentArrayList.addAll(commentArrayList);
        } else {
            this.commentArrayList = commentArrayList;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.cell_comment, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        final Comment comment = commentArrayList.get(position);

        // An empty URL means no picture, so the placeholder is used and nothing is downloaded.
        if (!comment.getProfile().getImageUrl().equals("")) {
            ImageHandler.getInstance().loadSmall(context, comment.getProfile().getImageUrl(), myViewHolder.imgProfile);
        } else {
            // Drops the image a recycled row may still show before setting the placeholder.
            myViewHolder.imgProfile.setImageDrawable(null);
            myViewHolder.imgProfile.setImageDrawable(context.getDrawable(R.drawable.no_profile_image));
        }

        myViewHolder.txtName.setText(comment.getProfile().getName());
        myViewHolder.txtComment.setText(comment.getComment());
        myViewHolder.txtDate.setText(ADDate.getInstance().timeToDescription(context, comment.getCreatedAt()));

        // Compares the comment author's id with the id of the profile stored in Prefs to tell the
        // user's own comments from others'.
        if (!comment.getProfile().get_id().equals(Prefs.getInstance().getProfile(context).get_id())) {
            myViewHolder.imgProfile.setOnClickListener(view -> {
                Intent intent = new Intent(context, UserActivity.class);
                // The profile is handed over as an intent extra for UserActivity to read.
                intent.putExtra("profile", comment.getProfile());
                context.startActivity(intent);
            });
        } else {
            // An empty listener replaces any listener left by a recycled row that showed someone
            // else's comment, so tapping your own avatar does nothing.
            myViewHolder.imgProfile.setOnClickListener(view -> {

            });
        }

        myViewHolder.itemView.setOnClickListener(view -> {
            // The same id check is made again at tap time, which chooses the delete dialog for the
            // user's own comment and the report dialog for any other.
            if (comment.getProfile().get_id().equals(Prefs.getInstance().getProfile(context).get_id())) {
                //Delete Comment
                alert.setOnItemSelected(selected -> {
                    // Any answer but the exact "Cancel" text confirms the deletion.
                    if (selected.equals("Cancel")) {
                        //Cancel
                        return;
                    }

                    // Removed before the request goes out, by object rather than position, so the
                    // row vanishes whatever the server answers.
                    commentArrayList.remove(comment);
                    notifyDataSetChanged();

                    // The reply handler is set to an empty one before the request, so the result
                    // is ignored.
                    webApi.myInterfaces.setOnUnComment(success -> {
                    });

                    webApi.unComment(context, comment.get_id());

                });
                // An empty title leaves the dialog with just the question.
                alert.showSelector("", "Delete comment?", "Yes, Delete", "Cancel");
            } else {
                //Report Comment
                alert.setOnItemSelected(selected -> {
                    if (selected.equals("Cancel")) {
                        //Cancel
                        return;
                    }

                    // The thank-you appears right after the request is sent, without waiting for
                    // its reply.
                    webApi.reportComment(context, comment.get_id());
                    alert.show("Thanks", "We have received your report.");
                });
                alert.showSelector("", "Report comment?", "Yes, Report", "Cancel");
            }
        });
    }

    @Override
    public int getItemCount() {
        return commentArrayList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imgProfile;
        TextView txtName;
        TextView txtComment;
        TextView txtDate;

        MyViewHolder(View view) {
            super(view);
            imgProfile = view.findViewById(R.id.img_profile);
            txtName = view.findViewById(R.id.txt_name);
            txtComment = view.findViewById(R.id.txt_comment);
            txtDate = view.findViewById(R.id.txt_date);
        }
    }

}
