/*
 * Lets the user pick a country by name from the list ADCountry provides, with an optional leading
 * "Default" entry. A tap returns the chosen name to the calling activity as the "country" extra
 * with RESULT_OK and closes that activity.
 */
package com.dalmevo.sfriends.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.MyViewHolder> {

    /**
     * Taken from ADCountry when the adapter is created; the constructor may add one entry to this
     * same list.
     */
    private List<Country> countryList = ADCountry.getInstance().getCountries();
    private LayoutInflater inflater;
    private Activity activity;

    public CountryAdapter(Context context, Activity activity, boolean showDefault) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        // Inserts "Default" with an empty code at index 0, so every real country moves down one
        // row.
        if (showDefault)
            countryList.add(0, new Country("Default", ""));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.cell_country_code, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        // Only the name is shown; the code stays hidden in this picker.
        myViewHolder.txtCountry.setText(countryList.get(i).getName());

        myViewHolder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent();
            // Uses the index captured at bind time; picking the first row when showDefault was set
            // returns the text "Default".
            intent.putExtra("country", countryList.get(i).getName());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        });
    }

    @Override
    public int getItemCount() {
        return countryList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtCountry;

        MyViewHolder(View view) {
            super(view);
            txtCountry = view.findViewById(R.id.txt_country_cell);
        }
    }

}
