/*
 * Shows the user's linked social accounts as a list and lets the user remove one. Each row shows
 * the platform icon and name and the username; a tap opens a Remove/Cancel dialog through the
 * shared ADAlert. Choosing Remove sends a delete request through a new WebApi, and the row leaves
 * the list only after the reply reports success, on the UI thread of the hosting
 * MyAccountsActivity.
 */
package com.dalmevo.sfriends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmevo.sfriends.AccountsHelper;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.activity.MyAccountsActivity;
import com.dalmevo.sfriends.helper.ADAlert;
import com.dalmevo.sfriends.model.SocialAccount;
import com.dalmevo.sfriends.request.WebApi;

import java.util.ArrayList;

public class AccountsAdapter extends RecyclerView.Adapter<AccountsAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<SocialAccount> socialAccounts;
    /**
     * One dialog helper serves every row, so each tap replaces its listener before showing it.
     */
    private ADAlert alert;
    private LayoutInflater inflater;

    public AccountsAdapter(Context context, ArrayList<SocialAccount> socialAccounts) {
        this.context = context;
        this.socialAccounts = socialAccounts;
        inflater = LayoutInflater.from(context);
        alert = new ADAlert(this.context);
    }

    /**
     * When a list is already held, that same list object is kept and only its contents are
     * replaced, so any other holder of it also sees the new items; a null field just adopts the
     * given list.
     */
    public void swapData(ArrayList<SocialAccount> socialAccounts) {
        if (this.socialAccounts != null) {
            this.socialAccounts.clear();
            this.socialAccounts.addAll(socialAccounts);
        } else {
            this.socialAccounts = socialAccounts;
        }
        // Redraws every row, because the change isn't tracked item by item.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.cell_account, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {

        final SocialAccount account = socialAccounts.get(position);

        // AccountsHelper maps the platform text to a drawable resource id, which is then loaded
        // from the app's resources.
        myViewHolder.imgPlatform.setImageDrawable(context.getResources().getDrawable(AccountsHelper.getIcon(account.getPlatform())));
        myViewHolder.txtPlatform.setText(account.getPlatform());
        myViewHolder.txtUsername.setText("@" + account.getUsername());

        myViewHolder.itemView.setOnClickListener(view -> {

            // Set before showSelector so the choice made in this dialog reaches this row's account
            // rather than the row tapped before it.
            alert.setOnItemSelected(selected -> {
                // Any answer other than the exact "Cancel" text is treated as Remove.
                if (selected.equals("Cancel")) {
                    //Cancel
                    return;
                }

                // The handler is set before deleteAccount is called so the reply has somewhere to
                // go. The context must be a MyAccountsActivity, or the cast fails when the reply
                // arrives. Each removal has its own WebApi, so its reply removes its own row.
                WebApi webApi = new WebApi();
                webApi.myInterfaces.setOnDeleteAccount(success -> {
                    ((MyAccountsActivity) context).runOnUiThread(() -> {
                        if (success) {
                            // Removes by object, not by the bound position, so rows that shifted
                            // after binding don't send the wrong item away.
                            socialAccounts.remove(account);
                            notifyDataSetChanged();
                        }
                    });
                });

                webApi.deleteAccount(context, account.get_id());

            });

            alert.showSelector("Remove Username", "Do you want to remove this Username?", "Remove", "Cancel");

        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the held list, so removals and swaps change it directly.
        return socialAccounts.size();
    }

    /**
     * Looks up the three row views once, so a recycled row doesn't search its layout again on each
     * bind.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPlatform;
        TextView txtPlatform;
        TextView txtUsername;

        MyViewHolder(View view) {
            super(view);
            imgPlatform = view.findViewById(R.id.img_platform);
            txtPlatform = view.findViewById(R.id.txt_platform);
            txtUsername = view.findViewById(R.id.txt_username);
        }
    }

}
