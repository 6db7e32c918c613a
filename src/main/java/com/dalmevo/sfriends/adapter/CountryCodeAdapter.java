/*
 * Lets the user pick a dialling code from ADCountry's list. A row with an empty code is shown as a
 * bold name with no code and does nothing when tapped. Any other row shows its name and "+code",
 * and a tap returns both the code and the name to the calling activity with RESULT_OK and closes
 * that activity.
 */
package com.dalmevo.sfriends.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.helper.ADCountry;
import com.dalmevo.sfriends.helper.Country;

import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.MyViewHolder> {

    private List<Country> countryList = ADCountry.getInstance().getCountries();
    private LayoutInflater inflater;
    private Activity activity;

    public CountryCodeAdapter(Context context, Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.cell_country_code, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {

        // The bold version is built for every row but used only for a row with an empty code.
        SpannableString spannableString = new SpannableString(countryList.get(i).getName());
        // Covers the whole name, from index 0 to its length, with bold; flags 0 use the default
        // span behaviour.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);

        // An empty code marks an entry without a dialling code, so it gets the bold label and a
        // blank code field.
        if (countryList.get(i).getCode().equals("")) {
            myViewHolder.txtCountry.setText(spannableString);
            // Blanking the code field matters on a recycled row that last showed a real code.
            myViewHolder.txtCode.setText("");
        } else {
            myViewHolder.txtCountry.setText(countryList.get(i).getName());
            // A stored code such as "44" is shown as "+44".
            myViewHolder.txtCode.setText("+" + countryList.get(i).getCode());
        }

        myViewHolder.itemView.setOnClickListener(view -> {
            // Tapping an entry with an empty code returns nothing and leaves the picker open.
            if (countryList.get(i).getCode().equals("")) {
                //Default selection
            } else {
                Intent intent = new Intent();
                // The bare code, without the "+" added for display, goes into the result.
                intent.putExtra("country_code", countryList.get(i).getCode());
                intent.putExtra("country", countryList.get(i).getName());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return countryList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtCountry;
        TextView txtCode;

        MyViewHolder(View view) {
            super(view);
            txtCountry = view.findViewById(R.id.txt_country_cell);
            txtCode = view.findViewById(R.id.txt_code_cell);
        }
    }

}
