/*
 * Shows a list of Profile objects as cells with a photo, an age badge styled by gender, a featured
 * dot and a "new" marker for profiles created within a day. A tap opens UserActivity with the
 * profile. When the adapter is built for popular members, a tap opens the profile directly only
 * for subscribers. Other users get either a coin-access dialog or SubscriptionActivity, depending
 * on the app info flag. In the dialog, the coin path calls WebApi.chargeProfile, takes 100 off the
 * locally stored profile and then opens the profile. swapData refills the backing list in place
 * and rebinds every cell.
 */
package com.dalmevo.sfriends.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmevo.sfriends.Prefs;
import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.activity.BuyCoinsActivity;
import com.dalmevo.sfriends.activity.SubscriptionActivity;
import com.dalmevo.sfriends.activity.UserActivity;
import com.dalmevo.sfriends.helper.ADDate;
import com.dalmevo.sfriends.helper.ADText;
import com.dalmevo.sfriends.helper.Subscription;
import com.dalmevo.sfriends.model.Profile;
import com.dalmevo.sfriends.request.ImageHandler;
import com.dalmevo.sfriends.request.WebApi;

import java.util.ArrayList;

public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.MyViewHolder> {
    /**
     * Created once from the constructor's context and reused for every cell.
     */
    private LayoutInflater inflater;
    /**
     * When non-null, swapData clears and refills this same list object, so a caller that still
     * holds the list passed to the constructor sees the new contents too.
     */
    private ArrayList<Profile> profileArray;
    /**
     * True means taps are gated behind a subscription or coin access; false means every tap opens
     * the profile directly.
     */
    private boolean popularMembers;
    private Context _context;
    /**
     * Holds the most recently built access dialog; each showDialogGetAccess call replaces it, and
     * both button listeners read this field rather than a local.
     */
    private Dialog dialogTakeGetAccess;

    public MembersAdapter(Context context, ArrayList<Profile> profileArrayList, boolean popularMembers) {
        this._context = context;
        this.profileArray = profileArrayList;
        this.inflater = LayoutInflater.from(context);
        this.popularMembers = popularMembers;
    }

    /**
     * Pass a different list object than the one already held: clear runs before addAll, so passing
     * the same instance leaves it empty. A null argument is stored as-is only when no list is held
     * yet; otherwise addAll throws on it.
     */
    public void swapData(ArrayList<Profile> _profileArrayList) {
        if (profileArray != null) {
            profileArray.clear();
            profileArray.addAll(_profileArrayList);
        } else {
            profileArray = _profileArrayList;
        }
        // No per-item diff is computed, so every visible cell is rebound.
        notifyDataSetChanged();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgProfile, imgNew;
        TextView txtAge;
        View viewFeatured;

        MyViewHolder(View itemView) {
            super(itemView);
            imgProfile = itemView.findViewById(R.id.img_profile);
            txtAge = itemView.findViewById(R.id.txt_age);
            viewFeatured = itemView.findViewById(R.id.dot_featured);
            imgNew = itemView.findViewById(R.id.img_new);
        }
    }

    @NonNull
    @Override
    public MembersAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = inflater.inflate(R.layout.cell_profile, parent, false);
        return new MembersAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MembersAdapter.MyViewHolder holder, int position) {
        final Profile profile = profileArray.get(position);
        // getImageUrl must not return null, since equals is called on it; an empty URL selects the
        // placeholder branch.
        if (!profile.getImageUrl().equals("")) {
            ImageHandler.getInstance().loadSmall(_context, profile.getImageUrl(), holder.imgProfile);
        } else {
            // A recycled cell may still show the previous profile's photo, so the placeholder is
            // set explicitly.
            holder.imgProfile.setImageDrawable(null);
            holder.imgProfile.setImageDrawable(_context.getDrawable(R.drawable.no_profile_image));
        }

        // The empty-string concatenation passes text, not a number, to setText; an int would go to
        // the setText(int) overload, which expects a resource id.
        holder.txtAge.setText("" + ADDate.getInstance().milliSecondToAge(profile.getBirthday()));

        // Both branches set the visibility because a recycled holder keeps whatever the last
        // binding left.
        if (profile.isFeatured()) {
            holder.viewFeatured.setVisibility(View.VISIBLE);
        } else {
            holder.viewFeatured.setVisibility(View.GONE);
        }

        // Only an exact "Male" gets the male badge; any other value, including another casing,
        // gets the female style. getGender must not be null.
        if (profile.getGender().equals("Male")) {
            holder.txtAge.setBackground(_context.getResources().getDrawable(R.drawable.circle_male_age));
            holder.txtAge.setTextColor(_context.getResources().getColor(R.color.colorBlack));
        } else {
            holder.txtAge.setBackground(_context.getResources().getDrawable(R.drawable.circle_female_age));
            holder.txtAge.setTextColor(_context.getResources().getColor(R.color.colorWhite));
        }

        // Example: popularMembers true, not subscribed and the coins flag false leads to
        // SubscriptionActivity. With the flag true, the tap opens the access dialog instead.
        holder.itemView.setOnClickListener(v -> {
            if (popularMembers) {
                if (Subscription.subscribed(_context)) {
                    Intent intent = new Intent(_context, UserActivity.class);
                    // putExtra accepts the Profile, so Profile is Parcelable or Serializable;
                    // UserActivity reads it under the key "profile".
                    intent.putExtra("profile", profile);
                    _context.startActivity(intent);
                } else {
                    if (Prefs.getInstance().getAppInfo(_context).getPremiumAccessWithCoins()) {
                        showDialogGetAccess(profile);
                    } else {
                        Intent intent = new Intent(_context, SubscriptionActivity.class);
                        _context.startActivity(intent);
                    }
                }
            } else {
                Intent intent = new Intent(_context, UserActivity.class);
                intent.putExtra("profile", profile);
                _context.startActivity(intent);
            }
        });

        // ADDate decides whether createdAt lies within one day; the badge is cleared otherwise for
        // recycled cells.
        if (ADDate.getInstance().timeWithInOneDay(profile.getCreatedAt())) {
            holder.imgNew.setVisibility(View.VISIBLE);
        } else {
            holder.imgNew.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return profileArray.size();
    }

    private void showDialogGetAccess(Profile profile) {
        final float widthDp = 280;
        final float heightDp = 260;
        // The dialog size is converted from dp to pixels and rounded to nearest by adding 0.5
        // before truncation. At density 2.0 this gives 280*2+0.5 = 560 px wide and 520 px high.
        final float scale = _context.getResources().getDisplayMetrics().density;
        int widthPx = (int) (widthDp * scale + 0.5f);
        int heightPx = (int) (heightDp * scale + 0.5f);

        dialogTakeGetAccess = new Dialog(_context);
        dialogTakeGetAccess.getWindow().setBackgroundDrawableResource(R.drawable.dialog_get_access_background);
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of addContentView.
        dialogTakeGetAccess.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(_context);
        View v = inflater.inflate(R.layout.dialog_get_access, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPx, heightPx);
        dialogTakeGetAccess.addContentView(v, layoutParams);
        v.setBackgroundResource(R.drawable.dialog_get_access_background);

        TextView txtGetAccessInfo = v.findViewById(R.id.txt_get_access_info);
        // The text passes through ADText.bold before display.
        txtGetAccessInfo.setText(ADText.getInstance().bold("Get one time access for<100>Coins"));

        Button btnGetAccess = v.findViewById(R.id.btn_get_access);
        btnGetAccess.setOnClickListener(v1 -> {
            if (dialogTakeGetAccess.isShowing()) {
                if (dialogTakeGetAccess != null) {
                    dialogTakeGetAccess.cancel();
                    dialogTakeGetAccess.dismiss();
                }
            }
            // The balance check reads the locally stored profile and uses the same 100 that is
            // charged on the next lines.
            if (Prefs.getInstance().getProfile(_context.getApplicationContext()).getCoins() >= 100) {
                WebApi webApi = new WebApi();
                // updateLocalProfile runs as soon as this call returns; the profile is then opened
                // right away.
                webApi.chargeProfile(_context, 100);
                updateLocalProfile();
                Intent intent = new Intent(_context, UserActivity.class);
                intent.putExtra("profile", profile);
                _context.startActivity(intent);
            } else {
                Toast.makeText(_context, "Get Unlimited Access", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(_context, BuyCoinsActivity.class);
                // Tells BuyCoinsActivity it was reached under the extra key
                // "SubscriptionActivity".
                intent.putExtra("SubscriptionActivity", true);
                _context.startActivity(intent);
            }
        });

        Button btnUnlimitedAccess = v.findViewById(R.id.btn_unlimited_access);
        btnUnlimitedAccess.setOnClickListener(v1 -> {
            if (dialogTakeGetAccess.isShowing()) {
                if (dialogTakeGetAccess != null) {
                    dialogTakeGetAccess.cancel();
                    dialogTakeGetAccess.dismiss();
                }
            }
            Intent intent = new Intent(_context, SubscriptionActivity.class);
            _context.startActivity(intent);
        });


        if (!dialogTakeGetAccess.isShowing()) {
            dialogTakeGetAccess.show();
        }
    }

    /**
     * Rewrites the stored coin balance by subtracting 100 (for example, 250 becomes 150) and
     * confirms the change with a toast.
     */
    private void updateLocalProfile() {
        Profile profile = Prefs.getInstance().getProfile(_context.getApplicationContext());
        profile.setCoins(profile.getCoins() - 100);
        Prefs.getInstance().setProfile(_context.getApplicationContext(), profile);
        Toast.makeText(_context, "-100 Coins", Toast.LENGTH_LONG).show();
    }
}
