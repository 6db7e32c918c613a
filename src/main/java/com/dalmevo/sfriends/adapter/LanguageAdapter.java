/*
 * Lets the user pick a language from ADCountry's fixed language array. Row 0 always reads
 * "Default", whatever the array holds at index 0, and each other row shows the array entry at the
 * same index. A tap returns the row's text as the "language" extra with RESULT_OK and closes the
 * calling activity.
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

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private Activity activity;

    public LanguageAdapter(Context context, Activity activity) {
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
        String language;
        // The first array slot is never shown; "Default" takes its row, so an array of 5 entries
        // gives "Default" plus entries 1 to 4.
        if (i == 0) {
            language = "Default";
        } else {
            language = ADCountry.LANGUAGE_ARRAY_LIST[i];
        }
        myViewHolder.txtCountry.setText(language);

        myViewHolder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent();
            // The first row sends back the literal text "Default", not an array value.
            intent.putExtra("language", language);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        });
    }

    @Override
    public int getItemCount() {
        // The row count equals the array length because row 0 takes the place of entry 0 rather
        // than adding a row.
        return ADCountry.LANGUAGE_ARRAY_LIST.length;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtCountry;

        MyViewHolder(View view) {
            super(view);
            txtCountry = view.findViewById(R.id.txt_country_cell);
        }
    }

}
